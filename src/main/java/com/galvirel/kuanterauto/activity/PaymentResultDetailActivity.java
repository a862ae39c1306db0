/*
 * Shows the outcome of a payment and offers sharing to WeChat. onCreate reads the PaymentPlan from
 * the intent. State 8 shows success, fills the order fields, logs a "payment" analytics event and
 * applies the app-wide share config. Any other state shows the plan's failure message in red and
 * hides the order and share sections. With no plan, a non-empty "payResultMsg" extra does the
 * same. onClick routes four kinds of view: back, cost detail, the share popup, and the popup's two
 * share options. The options call wechatShare, which uses the WeChat API registered at the end of
 * onCreate.
 */
package com.galvirel.kuanterauto.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.navisdk.util.common.StringUtils;
import com.galvirel.kuanterauto.GalvirelAutoApplication;
import com.galvirel.kuanterauto.R;
import com.galvirel.kuanterauto.model.PaymentPlan;
import com.galvirel.kuanterauto.model.ShareInfo;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class PaymentResultDetailActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton backToHomeBtn;
	private ImageView payStateImage;
	private TextView payResultDesc;
	private RelativeLayout payFaildReasonLayout;
	private TextView payFaildReasonDesc;
	private TextView merchantNameValTv;
	private TextView serviceNameValTv;
	private TextView orderAmountValTv;
	private TextView orderTimeValTv;
	private TextView shareTextValTv;
	private RelativeLayout paymentDetailLayout;// 查看支付详情按钮
	private RelativeLayout orderDetailLayout;// 是否显示订单详情信息
	private RelativeLayout payShareLayout;// 是否显示分享布局

	private PaymentPlan mChoosePayScheme;
	private boolean isPaymentFailed = false;
	/**
	 * Built lazily on the first share tap and reused for later taps.
	 */
	private PopupWindow shareMethodChoosePopupWindow;
	/**
	 * Created and registered at the end of onCreate; wechatShare depends on it.
	 */
	private IWXAPI wxapi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment_result_detail_activity);
		backToHomeBtn = (ImageButton) findViewById(R.id.backToHomeBtn);
		payStateImage = (ImageView) findViewById(R.id.payStateImage);
		payResultDesc = (TextView) findViewById(R.id.payResultDesc);
		payFaildReasonLayout = (RelativeLayout) findViewById(R.id.payFaildReasonLayout);
		payFaildReasonDesc = (TextView) findViewById(R.id.payFaildReasonDesc);
		merchantNameValTv = (TextView) findViewById(R.id.merchantNameValTv);
		serviceNameValTv = (TextView) findViewById(R.id.serviceNameValTv);
		orderAmountValTv = (TextView) findViewById(R.id.orderAmountValTv);
		orderTimeValTv = (TextView) findViewById(R.id.orderTimeValTv);
		shareTextValTv = (TextView) findViewById(R.id.shareTextValTv);
		paymentDetailLayout = (RelativeLayout) findViewById(R.id.paymentDetailLayout);
		orderDetailLayout = (RelativeLayout) findViewById(R.id.orderDetailLayout);
		payShareLayout = (RelativeLayout) findViewById(R.id.payShareLayout);

		backToHomeBtn.setOnClickListener(this);
		paymentDetailLayout.setOnClickListener(this);
		payShareLayout.setOnClickListener(this);

		Intent intent = getIntent();
		if (intent != null) {
			mChoosePayScheme = (PaymentPlan) intent.getSerializableExtra("ChoosePayScheme");
			if (mChoosePayScheme != null) {
				// Only state 8 counts as success; every other state takes the failure path.
				if (mChoosePayScheme.getState() == 8) {
					payResultDesc.setText("支付成功");
					serviceNameValTv.setText(mChoosePayScheme.getServiceName());
					merchantNameValTv.setText(mChoosePayScheme.getShopName());
					orderTimeValTv.setText(mChoosePayScheme.getFinishTime());
					orderAmountValTv.setText(mChoosePayScheme.getTotalFee() + "元");
					// Analytics attributes are the city held at application level, the amount as a
					// string, and the service name.
					Map<String, String> map_ekv = new HashMap<String, String>();
					map_ekv.put("city", GalvirelAutoApplication.locationCityName);
					map_ekv.put("amount", mChoosePayScheme.getTotalFee() + "");
					map_ekv.put("service", mChoosePayScheme.getServiceName());
					MobclickAgent.onEvent(mContext, "payment", map_ekv);
					payFaildReasonLayout.setVisibility(View.GONE);

					// When a share config exists, its title is shown, and the share layout is
					// hidden if the config is disabled. Without a config the layout stays visible,
					// and wechatShare falls back to its built-in content.
					if (GalvirelAutoApplication.mPaymentShareConfigInfo != null) {
						shareTextValTv.setText(GalvirelAutoApplication.mPaymentShareConfigInfo.getTitle());
						if (!GalvirelAutoApplication.mPaymentShareConfigInfo.isEnable()) {
							payShareLayout.setVisibility(View.GONE);
						}
					}
				}
				else {
					// A null failure message becomes an empty string, so the reason line shows
					// blank text.
					String s = mChoosePayScheme.getFailMsg() != null ? mChoosePayScheme.getFailMsg() : "";
					isPaymentFailed = true;
					payStateImage.setImageResource(R.drawable.pay_state_error);
					orderDetailLayout.setVisibility(View.GONE);
					payShareLayout.setVisibility(View.GONE);
					payResultDesc.setText("交易失败");
					payResultDesc.setTextColor(Color.parseColor("#FF0000"));
					payFaildReasonLayout.setVisibility(View.VISIBLE);
					payFaildReasonDesc.setText(s);
					payFaildReasonDesc.setTextColor(Color.parseColor("#FF0000"));
				}
			}
			else {
				// With no plan, a missing or empty message leaves the layout in its default state.
				String msg = intent.getStringExtra("payResultMsg");
				if (StringUtils.isNotEmpty(msg)) {
					isPaymentFailed = true;
					payStateImage.setImageResource(R.drawable.pay_state_error);
					orderDetailLayout.setVisibility(View.GONE);
					payShareLayout.setVisibility(View.GONE);
					payResultDesc.setText("交易失败");
					payResultDesc.setTextColor(Color.parseColor("#FF0000"));
					payFaildReasonLayout.setVisibility(View.VISIBLE);
					payFaildReasonDesc.setText(msg);
					payFaildReasonDesc.setTextColor(Color.parseColor("#FF0000"));
				}
			}
		}

		// Registration happens before any share tap can reach wechatShare.
		wxapi = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID", true);
		wxapi.registerApp("YOUR_WECHAT_APP_ID");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The Umeng page statistics call here pairs with MobclickAgent.onPause below.
		MobclickAgent.onResume(this); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.backToHomeBtn:
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;
		case R.id.paymentDetailLayout:
			Intent intent = new Intent();
			intent.setClass(PaymentResultDetailActivity.this, PaymentCostDetailActivity.class);
			intent.putExtra("PaymentResultScheme", mChoosePayScheme);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.payShareLayout:
			View contentView1 = getLayoutInflater().inflate(R.layout.share_method_choice_layout, null);
			// The popup is created only on the first share tap; later taps reuse that instance.
			if (shareMethodChoosePopupWindow == null) {
				shareMethodChoosePopupWindow = new PopupWindow(contentView1, LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);
			}

			// 透明背景
			ColorDrawable cd = new ColorDrawable(0x00000000);
			// A background plus setOutsideTouchable and setFocusable let a touch outside, or the
			// back key, dismiss the popup.
			shareMethodChoosePopupWindow.setBackgroundDrawable(cd);
			WindowManager.LayoutParams lp = this.getWindow().getAttributes();
			// Fades and dims the activity window while the popup is up; the dismiss listener
			// restores alpha 1 and dim 0.
			lp.alpha = 0.4f;
			lp.dimAmount = 0.5f;
			this.getWindow().setAttributes(lp);
			shareMethodChoosePopupWindow.setOutsideTouchable(true);
			shareMethodChoosePopupWindow.setFocusable(true);
			// Shows the popup at the bottom of the clicked view's window, offset 2 pixels
			// vertically.
			shareMethodChoosePopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 2);
			shareMethodChoosePopupWindow.setAnimationStyle(R.style.pay_dialog_animation);
			shareMethodChoosePopupWindow.update();
			shareMethodChoosePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					WindowManager.LayoutParams lp = PaymentResultDetailActivity.this.getWindow().getAttributes();
					lp.alpha = 1f;
					lp.dimAmount = 0.0f;
					PaymentResultDetailActivity.this.getWindow().setAttributes(lp);
				}
			});
			View share_weixin = contentView1.findViewById(R.id.share_weixin);
			View share_friends = contentView1.findViewById(R.id.share_friends);

			// The share options send clicks back into this method, where the share_weixin and
			// share_friends cases handle them.
			share_weixin.setOnClickListener(this);
			share_friends.setOnClickListener(this);
			break;
		case R.id.share_weixin:
			wechatShare(0);
			// Dismissing after the send fires the onDismiss listener, which undims the window.
			shareMethodChoosePopupWindow.dismiss();
			break;
		case R.id.share_friends:
			wechatShare(1);
			shareMethodChoosePopupWindow.dismiss();
			break;
		}
	}

	/**
	 * 微信分享
	 * 
	 * @param flag
	 *            (0:分享到微信好友，1：分享到微信朋友圈)
	 */
	private void wechatShare(int flag) {
		// Builds a webpage message from the share config when it has a URL, and uses fixed
		// defaults otherwise. In both cases it attaches the share_ic thumbnail and sends the
		// request to the chat or timeline scene chosen by flag.
		WXMediaMessage msg = null;
		ShareInfo shareInfo = GalvirelAutoApplication.mPaymentShareConfigInfo;
		if (shareInfo != null && shareInfo.getHtml5Url() != null) {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = shareInfo.getHtml5Url();
			msg = new WXMediaMessage(webpage);
			msg.title = shareInfo.getTitle();
			msg.description = shareInfo.getContent();
		}
		else {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = "http://www.carwash-app.example/app";
			msg = new WXMediaMessage(webpage);
			msg.title = "快洁洗车App洗车优惠多多";
			msg.description = "快洁洗车真正实惠~~~";
		}

		// The resource stream is decoded to a bitmap and then closed; a failed close is only
		// logged.
		InputStream is = getResources().openRawResource(R.drawable.share_ic);
		Bitmap mBitmap = BitmapFactory.decodeStream(is);
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		msg.setThumbImage(mBitmap);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds, as a string, serves as the request's transaction tag.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// flag 0 targets a chat session; any other value, not just 1, posts to the timeline.
		req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
		wxapi.sendReq(req);
	}
}
