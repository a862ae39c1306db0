/*
 * Feeds a ListView with service-station rows but exposes only the first pageSize × currentPage
 * shops, so callers can reveal more by raising the page number. getView inflates or reuses a
 * merchant_list_item row, then fills in the rating, name, order count, prices, distance, a remote
 * image and an open/closed badge worked out from the business hours. Images go through Universal
 * Image Loader with one options object built in the constructor. The page counter and the shop
 * list are set from outside, and neither setter refreshes the list by itself.
 */
package com.galvirel.kuanterauto.adapter;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.galvirel.kuanterauto.GalvirelAutoApplication;
import com.galvirel.kuanterauto.R;
import com.galvirel.kuanterauto.api.BaseApi;
import com.galvirel.kuanterauto.model.ShopInfo;
import com.galvirel.kuanterauto.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务站列表数据适配器
 */
public class SitesAdapter extends BaseAdapter {

	/**
	 * 适配器的数据源,也就是每一项的对象列表
	 */
	List<ShopInfo> sites = new ArrayList<ShopInfo>();

	/**
	 * 视图生成器,这里加载的视图是一样的,但是绑定的数据是不一样的
	 */
	LayoutInflater factory;

	/**
	 * Page window: rows past pageSize × currentPage are neither counted nor bound, so with 10 per
	 * page and page 2 at most 20 rows show.
	 */
	int currentPage = 1;
	int pageSize = 10;

	// 图片显示配置
	private DisplayImageOptions options;

	public SitesAdapter(LayoutInflater factory) {
		this.factory = factory;
        // Built once and reused for every row, so all shop images share the same placeholder,
        // memory and disk caching, and RGB_565 decoding.
        options = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.merchant_default) // 设置图片下载期间显示的图片
		.showImageForEmptyUri(R.drawable.merchant_default) // 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.merchant_default) // 设置图片加载/解码过程中错误时候显示的图片
		.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
		.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
		.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
		.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
		.build(); // 构建完成
	}

	@Override
	public int getCount() {
		// Takes the smaller of the list size and the page window; e.g. 25 shops on page 2 gives
		// 20, and on page 3 gives 25.
		return (sites.size() > pageSize * currentPage) ? (pageSize * currentPage) : sites.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions past the end of the list return null instead of throwing.
		return (sites.size() > position) ? sites.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Positions past the end of the list report id 0.
		return (sites.size() > position) ? sites.get(position).getId() : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Positions outside the page window skip all binding and hand back the convertView that
		// was passed in, which may be null.
		if (position < pageSize * currentPage) {
			if (convertView == null) { // 这里写if语句,只有convertView为空时才重新加载layout,可以提高流畅度
				convertView = factory.inflate(R.layout.merchant_list_item, null);
			}

			// 获取页面中所有的数据并绑定
			TextView site_name = (TextView) convertView.findViewById(R.id.site_name);
			ImageView merchantImage = (ImageView) convertView.findViewById(R.id.merchantImage);
			TextView site_distance = (TextView) convertView.findViewById(R.id.site_distance);
			TextView site_id = (TextView) convertView.findViewById(R.id.site_id);
			
			RatingBar rateBar = (RatingBar) convertView.findViewById(R.id.rate_bar);
			
			TextView orderQuantity = (TextView) convertView.findViewById(R.id.orderQuantity);
			TextView serviceFacePrice = (TextView) convertView.findViewById(R.id.serviceFacePrice);
			TextView serviceCashPrice = (TextView) convertView.findViewById(R.id.serviceCashPrice);
			TextView scoreTv = (TextView) convertView.findViewById(R.id.scoreTv);
			
			TextView siteWorkState = (TextView) convertView.findViewById(R.id.siteWorkState);

			// Makes the stars display-only, so touching a row cannot change the rating.
			rateBar.setIsIndicator(true);
			// 更新数据
			if (position < sites.size()) {
				ShopInfo shopInfo = sites.get(position);
				// 服务评分
				float score = 5.0f;
				// An empty score shows a full 5 stars; a non-numeric score makes Float.valueOf
				// throw.
				if (StringUtils.isNotEmpty(shopInfo.getScore())) {
					score = Float.valueOf(shopInfo.getScore());
				}
				rateBar.setRating(score);
				scoreTv.setText(score + "分");
				// 店铺名称
				site_name.setText(shopInfo.getName());
				// 订单数量
				orderQuantity.setText("最近" + shopInfo.getOrderCount() + "单");
				// 最低面值价
				serviceFacePrice.setText("￥" + shopInfo.getMinFacePrice());
				// 最低现金价
				serviceCashPrice.setText("￥" + shopInfo.getMinCashPrice());
				// 中划线
				serviceCashPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 设置中划线
				// 距离
				double dis = getDoublePoint2(shopInfo.getDistance());

				// 店铺图片
				String relativeUrl = shopInfo.getImg();
				if (relativeUrl != null) {
					// Backslashes in the stored path become forward slashes before the path is
					// appended to the image base URL.
					relativeUrl = relativeUrl.replace("\\", "/");
				}
				ImageLoader.getInstance().displayImage(BaseApi.image_url + relativeUrl, merchantImage, options, GalvirelAutoApplication.animateFirstListener);

				// Distance comes from getDoublePoint2, in km with at most two decimals.
				site_distance.setText(dis + "km");
				site_id.setText(shopInfo.getId() + "");

				// 营业时间限定
				// 营业开始时间
				String startTimeStr = null;
				if (StringUtils.isNotEmpty(shopInfo.getBeginBusinessHours())) {
					startTimeStr = StringUtils.formatBusinessTime(shopInfo.getBeginBusinessHours());
				} else {
					// Missing opening or closing hours fall back to an 08:00–20:00 day before the
					// open/closed check.
					startTimeStr = "08:00";
				}
				// 营业结束时间
				String endTimeStr = null;
				if (StringUtils.isNotEmpty(shopInfo.getEndBusinessHours())) {
					endTimeStr = StringUtils.formatBusinessTime(shopInfo.getEndBusinessHours());
				} else {
					endTimeStr = "20:00";
				}
				// Text and colour are set in both branches, so a recycled row never keeps the
				// previous shop's badge.
				if (!StringUtils.isBusinessTime(startTimeStr, endTimeStr)) {
					siteWorkState.setText("   休息中   ");
					siteWorkState.setBackgroundColor(0xFFB3B2B2);
				}else{
					siteWorkState.setText("   营业中   ");
					siteWorkState.setBackgroundColor(0xFF20C983);
				}
				

			} else {
				// A position inside the page window but past the end of the list returns null.
				convertView = null;
			}

		}
		return convertView;
	}

	// 米转换为公里，保留两位小数
	public double getDoublePoint2(String distance) {
		double d = 0.0;
		if (distance != null && !distance.trim().equals("")) {
			// Input is in metres; e.g. "1234" gives 1.234, then round(123.4) = 123, then 1.23 km.
			// Null or blank input gives 0.0, and a non-numeric string makes Double.valueOf throw.
			d = Double.valueOf(distance) / 1000;
			return (double) Math.round(d * 100) / 100;
		}
		return d;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	/**
	 * Only stores the page number; the list changes size after notifyDataSetChanged.
	 */
	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public int getDatasSize() {
		return sites.size();
	}

	public List<ShopInfo> getSites() {
		return sites;
	}

	/**
	 * Keeps the caller's list itself, so later changes to that list show up in the adapter.
	 */
	public void setSites(List<ShopInfo> sites) {
		this.sites = sites;
	}
}
