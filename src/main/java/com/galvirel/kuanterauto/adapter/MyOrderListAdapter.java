/*
 * Shows the user's consumption orders in a ListView and handles taps on rows and on the share
 * chooser through a single onClick. getView inflates a fresh row on each call, tags its root with
 * the order, and wires the merchant name, share and complaint views to this adapter; the comment
 * view is wired only for orders not yet remarked. onClick reads the order back from the clicked
 * view's parent tag. Merchant, comment and complaint taps start activities that carry the shop id
 * or the order. Share opens a bottom popup and dims the window; its two targets send a web-page
 * message through the WeChat API that the constructor registers.
 */
package com.galvirel.kuanterauto.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galvirel.kuanterauto.GalvirelAutoApplication;
import com.galvirel.kuanterauto.R;
import com.galvirel.kuanterauto.activity.ComplaintActivity;
import com.galvirel.kuanterauto.activity.MerchantDetailActivity;
import com.galvirel.kuanterauto.activity.MyOrderCommentActivity;
import com.galvirel.kuanterauto.model.ConsumptionOrderRecord;
import com.galvirel.kuanterauto.model.ShareInfo;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;

@SuppressLint("InflateParams")
public class MyOrderListAdapter extends BaseAdapter implements View.OnClickListener {

	// 消费记录列表
	private LinkedList<ConsumptionOrderRecord> mTradeOrderList;

	// 布局图
	private LayoutInflater mLayoutInflater;

	/**
	 * Created on the first share tap and kept for later taps; the share_weixin and share_friends
	 * cases dismiss it.
	 */
	private PopupWindow shareMethodChoosePopupWindow; // 分享方式选择弹出框

	/**
	 * Created and registered once per adapter; wechatShare sends each request through it.
	 */
	private IWXAPI wxapi; // 微信api

	/**
	 * The host activity starts the next screens, supplies resources and has its window dimmed
	 * behind the popup.
	 */
	private Activity mActivity;

	/**
	 * 构造函数
	 * 
	 * @param layoutInflater
	 * @param consumerLogList
	 * @param act
	 */
	public MyOrderListAdapter(LayoutInflater layoutInflater,
			LinkedList<ConsumptionOrderRecord> consumerLogList, Activity act) {
		mLayoutInflater = layoutInflater;
		mTradeOrderList = consumerLogList;
		// The activity is assigned before the WeChat API is created, because createWXAPI uses it
		// as the context.
		this.mActivity = act;

		// 向微信平台注册信息
		wxapi = WXAPIFactory.createWXAPI(mActivity, "YOUR_WECHAT_APP_ID", true);
		// 将应用的appId注册到微信
		wxapi.registerApp("YOUR_WECHAT_APP_ID");
	}

	@Override
	public int getCount() {
		return mTradeOrderList.size();
	}

	@Override
	public Object getItem(int position) {
		return mTradeOrderList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 获取消费记录
		ConsumptionOrderRecord mTradeOrder = mTradeOrderList.get(position);

		// A new row is inflated on every call and convertView is ignored, so no view state carries
		// over between orders.
		View view = mLayoutInflater.inflate(R.layout.my_order_list_item, null);

		// onClick finds the order through this tag by reading it from the clicked view's parent,
		// so the clickable views must sit directly under this root.
		view.setTag(mTradeOrder);

		// 商户名称文本框
		TextView merchatName = (TextView) view.findViewById(R.id.merchatName);
		merchatName.setText(mTradeOrder.getShopName());

		// 消费项目
		TextView consumeServiceNameTv = (TextView) view
				.findViewById(R.id.consumeServiceNameTv);
		consumeServiceNameTv.setText(mTradeOrder.getServiceName());

		// 消费时间文本框
		TextView consumeTimeTv = (TextView) view
				.findViewById(R.id.consumeTimeTv);
		consumeTimeTv.setText(mTradeOrder.getTradeTime());

		// 消费总价
		TextView consumePriceTv = (TextView) view
				.findViewById(R.id.totalConsumePriceTv);
		// The price is shown as ￥, then the amount, then 元; an amount of 25 gives "￥25元".
		consumePriceTv.setText("￥" + mTradeOrder.getAmount() + "元");

		TextView shareTv = (TextView) view.findViewById(R.id.shareTv);

		TextView complaintTv = (TextView) view.findViewById(R.id.complaintTv);

		TextView markTv = (TextView) view.findViewById(R.id.markTv);
		
		TextView orderStateVal = (TextView) view.findViewById(R.id.orderStateVal);
		orderStateVal.setText(mTradeOrder.getStatusDesc());
		
		
		// All handlers share this adapter as their listener, and onClick tells them apart by view
		// id.
		merchatName.setOnClickListener(this);
		shareTv.setOnClickListener(this);
		complaintTv.setOnClickListener(this);

		// 如果已经评论了，评论按钮不再响应点击
		if (mTradeOrder.isRemarked() == true) {
			// A remarked order gets gray "已评论" text and no click listener, so it cannot be
			// commented on again.
			markTv.setText("已评论");
			markTv.setTextColor(0xff888888);
		} else {
			markTv.setOnClickListener(this);
		}

		return view;
	}

	/**
	 * 获取消费记录列表
	 * 
	 * @return mConsumerLogList
	 */
	public LinkedList<ConsumptionOrderRecord> getmConsumerLogList() {
		return mTradeOrderList;
	}

	/**
	 * 设置消费记录列表
	 * 
	 * @param mConsumerLogList
	 */
	public void setmConsumerLogList(
			LinkedList<ConsumptionOrderRecord> mConsumerLogList) {
		this.mTradeOrderList = mConsumerLogList;
	}

	// ---------------下面是监听事件--------------------//

	@Override
	public void onClick(View v) {
		// 获取相应视图
		View l = (View) v.getParent();

		// 获取视图绑定的数据
		final ConsumptionOrderRecord tradeOrder = (ConsumptionOrderRecord) l
				.getTag();

		// 根据id改变界面显示
		switch (v.getId()) {
		// 点击商户名称
		case R.id.merchatName:
			gotoMerchantActvity(tradeOrder);
			break;

		// markTv评论按钮点击事件
		case R.id.markTv:
			Intent markIntent = new Intent();
			markIntent.setClass(mActivity, MyOrderCommentActivity.class);
			// The whole order record goes to the comment screen under the key "orderRecorde"; the
			// complaint case uses the same key.
			markIntent.putExtra("orderRecorde", tradeOrder);
			(MyOrderListAdapter.this.mActivity).startActivity(markIntent);
			(MyOrderListAdapter.this.mActivity).overridePendingTransition(
					R.anim.in_from_right, R.anim.out_to_left);
			break;
		// shareTv的点击事件
		case R.id.shareTv:
			// 加载分享方式选择视图
			View contentView1 = mLayoutInflater.inflate(
					R.layout.share_method_choice_layout, null);

			// 初始化分享popupwindow
			if (shareMethodChoosePopupWindow == null)
				shareMethodChoosePopupWindow = new PopupWindow(contentView1,
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

			// 采用透明背景的方式
			ColorDrawable cd = new ColorDrawable(0x000000);
			// The int 0x000000 has zero alpha, so the popup's background is fully transparent.
			shareMethodChoosePopupWindow.setBackgroundDrawable(cd);
			// 设置背景
			WindowManager.LayoutParams lp = mActivity.getWindow()
					.getAttributes();
			// The whole activity window drops to 40% opacity while the popup shows; onDismiss
			// restores alpha 1 and dim 0.
			lp.alpha = 0.4f;
			lp.dimAmount = 0.5f;

			mActivity.getWindow().setAttributes(lp);

			shareMethodChoosePopupWindow.setOutsideTouchable(true);
			shareMethodChoosePopupWindow.setFocusable(true);
			// The popup is placed at the bottom of the tapped view's window, offset 2 px up from
			// the bottom edge.
			shareMethodChoosePopupWindow.showAtLocation(v, Gravity.BOTTOM, 0,
					2);

			shareMethodChoosePopupWindow
					.setAnimationStyle(R.style.pay_dialog_animation);
			// update() applies the animation style, which is set after the popup is already
			// showing.
			shareMethodChoosePopupWindow.update();

			// popWindow消失时恢复窗口背景
			shareMethodChoosePopupWindow
					.setOnDismissListener(new PopupWindow.OnDismissListener() {

						@Override
						public void onDismiss() {
							WindowManager.LayoutParams lp = mActivity
									.getWindow().getAttributes();
							lp.alpha = 1f;
							lp.dimAmount = 0.0f;

							mActivity.getWindow().setAttributes(lp);
						}
					});

			// Both share targets route back into onClick, whose last two cases send the message
			// and dismiss the popup.
			View share_weixin = contentView1.findViewById(R.id.share_weixin);

			View share_friends = contentView1.findViewById(R.id.share_friends);
			share_weixin.setOnClickListener(this);
			share_friends.setOnClickListener(this);
			break;
		case R.id.complaintTv:
			Intent complaintIntent = new Intent();
			complaintIntent.setClass(mActivity, ComplaintActivity.class);
			complaintIntent.putExtra("orderRecorde", tradeOrder);
			(MyOrderListAdapter.this.mActivity).startActivity(complaintIntent);
			(MyOrderListAdapter.this.mActivity).overridePendingTransition(
					R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.share_weixin:
			// 0 sends to a single chat; dismissing afterwards triggers onDismiss, which restores
			// the window.
			wechatShare(0);
			shareMethodChoosePopupWindow.dismiss();
			break;
		case R.id.share_friends:
			wechatShare(1);
			shareMethodChoosePopupWindow.dismiss();
			break;
		}
	}

	/**
	 * 分享到微信
	 * 
	 * @param flag
	 *            0:表示分享到微信好友；1：表示分享到微信朋友圈
	 * 
	 */
	private void wechatShare(int flag) {
		// The application-wide share config may be null or may lack a URL, and either case falls
		// back to fixed default content.
		ShareInfo shareInfo = GalvirelAutoApplication.mConsumptionShareConfigInfo;

		WXMediaMessage msg = null;

		// 没有分享配置时，使用默认的分享内容
		if (shareInfo == null || shareInfo.getHtml5Url() == null) {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = "http://www.carwash.example/app";
			msg = new WXMediaMessage(webpage);
			msg.title = "快洁洗车App洗车优惠多多";
			msg.description = "快洁洗车真正实惠~~~";
		} else {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = shareInfo.getHtml5Url();
			msg = new WXMediaMessage(webpage);
			msg.title = shareInfo.getTitle();
			msg.description = shareInfo.getContent();
		}

		// 获取通过打开输入流获得Bitmap的系统默认图片
		InputStream is = mActivity.getResources().openRawResource(R.drawable.share_ic);
		// The thumbnail comes from the bundled share_ic drawable; the stream is closed once
		// decoded, and a failed close is only logged.
		Bitmap mBitmap = BitmapFactory.decodeStream(is);
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		msg.setThumbImage(mBitmap); // 设置缩略图
		// 发送消息体
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds serves as the transaction tag for this request.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession
				: SendMessageToWX.Req.WXSceneTimeline;
		// The scene was chosen from the flag: 0 picks WXSceneSession, and any other value picks
		// WXSceneTimeline.
		wxapi.sendReq(req);
	}

	/**
	 * 点击商户名称，进入商户详细界面
	 */
	private void gotoMerchantActvity(ConsumptionOrderRecord tradeOrder) {
		// The shop id is converted to a String for the "siteID" extra, and "who_in" always carries
		// the fixed value -400.
		String shopId = tradeOrder.getShopId() + "";
		Intent intent = new Intent(mActivity, MerchantDetailActivity.class);
		intent.putExtra("siteID", shopId);
		intent.putExtra("who_in", -400);
		(MyOrderListAdapter.this.mActivity).startActivity(intent);
		(MyOrderListAdapter.this.mActivity).overridePendingTransition(
				R.anim.in_from_right, R.anim.out_to_left);
	}
}
