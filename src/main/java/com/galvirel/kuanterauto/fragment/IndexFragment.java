/*
 * Builds a single ImageView in code. It starts from a bundled placeholder, which stays whenever
 * the banner data or its picture path is missing. A present picture is loaded over the
 * placeholder, and a clickable banner gets a listener that opens its page in WebViewActivity.
 */
package com.galvirel.kuanterauto.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galvirel.kuanterauto.GalvirelAutoApplication;
import com.galvirel.kuanterauto.R;
import com.galvirel.kuanterauto.activity.WebViewActivity;
import com.galvirel.kuanterauto.api.BaseApi;
import com.galvirel.kuanterauto.model.BannerInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 首页轮播的一页: 显示参数"data"中的banner图片, 可点击的banner打开它的活动页面
 */
public class IndexFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ImageView imageView = new ImageView(getActivity());
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setImageResource(R.drawable.home_image);
		// Missing arguments and a missing "data" entry both give null. In either case the plain
		// placeholder is returned with no click listener.
		final BannerInfo bannerInfo = getArguments() == null ? null : (BannerInfo) getArguments().getSerializable("data");
		if (bannerInfo == null)
			return imageView;
		if (bannerInfo.getPicUrl() != null) {
			// The placeholder is also used while loading, for an empty URI and on failure, so the
			// view keeps showing it until a picture arrives. Images are cached in memory and on
			// disk.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.home_image)
					.showImageForEmptyUri(R.drawable.home_image)
					.showImageOnFail(R.drawable.home_image)
					.cacheInMemory(true).cacheOnDisk(true)
					.considerExifParams(true).build();
			// Backslashes in the path become forward slashes before the path is appended to
			// image_url, which ends in a slash. For example, ad\top.jpg is loaded as image_url
			// plus ad/top.jpg.
			ImageLoader.getInstance().displayImage(BaseApi.image_url + bannerInfo.getPicUrl().replace("\\", "/"),
					imageView, options, GalvirelAutoApplication.animateFirstListener);
		}
		if (bannerInfo.isClickAble()) {
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), WebViewActivity.class);
					intent.putExtra("title", "快洁优惠活动");
					// html5Url is passed as is; the title extra is fixed text.
					intent.putExtra("url", bannerInfo.getHtml5Url());
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}
			});
		}
		return imageView;
	}
}
