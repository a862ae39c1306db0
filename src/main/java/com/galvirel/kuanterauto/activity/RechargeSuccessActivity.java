/*
 * Shows a completed recharge order passed in the launching Intent, logs a "recharge" analytics
 * event, and offers to share a web page through the WeChat SDK. onCreate fills the text views from
 * the RechargeOrderDetail extra. It reads the app-wide share config in
 * GalvirelAutoApplication.mReachargeShareConfigInfo to set the share title and to hide the share
 * row when sharing is disabled. onCreate must run first because it creates wxapi. onClick handles
 * the back button, the share row and the two buttons inside the share popup, and each popup button
 * calls wechatShare and then dismisses the popup. wechatShare builds the message from the same
 * share config, or from fixed fallback text when the config or its URL is null.
 */
package com.galvirel.kuanterauto.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvirel.kuanterauto.GalvirelAutoApplication;
import com.galvirel.kuanterauto.R;
import com.galvirel.kuanterauto.model.RechargeOrderDetail;
import com.galvirel.kuanterauto.model.ShareInfo;
import com.galvirel.kuanterauto.utils.DataLoader;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 充值成功之后的结果详情页面
 */
public class RechargeSuccessActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton backToHomeBtn;
   
	private TextView orderPrice,productName,rechargeMethod;
	private TextView dealType,createTime,orderNo;
	private TextView shareTextValTv;
	private RelativeLayout payShareLayout;
	

	public DataLoader mDataLoader;
	//分享弹出框
	private PopupWindow shareMethodChoosePopupWindow;
	/**
	 * Created and registered in onCreate; wechatShare calls sendReq on it, so sharing depends on
	 * onCreate having run.
	 */
	private IWXAPI wxapi;// 微信分享

	public AlertDialog activityDialog = null;//显示活动信息的dialog

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.recharge_result_detail_activity);
		
		mDataLoader=new DataLoader(mContext);
		
		//返回按钮
		backToHomeBtn=(ImageButton)findViewById(R.id.backToHomeBtn);
		backToHomeBtn.setOnClickListener(this);
		
		orderPrice=(TextView)findViewById(R.id.orderPrice);
		productName=(TextView)findViewById(R.id.productName);
		rechargeMethod=(TextView)findViewById(R.id.rechargeMethod);
		dealType=(TextView)findViewById(R.id.dealType);
		createTime=(TextView)findViewById(R.id.createTime);
		orderNo=(TextView)findViewById(R.id.orderNo);
		shareTextValTv=(TextView)findViewById(R.id.shareTextValTv);
		payShareLayout=(RelativeLayout) findViewById(R.id.payShareLayout);
		Intent intent=getIntent();
		// Without this extra the views keep their layout defaults, no analytics event is sent, and
		// the share row stays visible whatever the config says.
		Serializable serializable=intent.getSerializableExtra("rechargeOrderDetail");
		if(serializable!=null){
			RechargeOrderDetail rechargeOrderDetail=(RechargeOrderDetail) serializable;
			// The amount string gets the yuan unit appended, so an order amount of "50" shows as
			// "50元".
			orderPrice.setText(rechargeOrderDetail.getOrderAmount()+"元");
			productName.setText(rechargeOrderDetail.getProductName());
			rechargeMethod.setText(rechargeOrderDetail.getRechargeMethod());
			dealType.setText(rechargeOrderDetail.getTradeType());
			createTime.setText(rechargeOrderDetail.getOrderTime());
			orderNo.setText(rechargeOrderDetail.getOrderNo());
			
			// When no share config has been loaded, the share title keeps its layout text and the
			// row stays visible.
			if(GalvirelAutoApplication.mReachargeShareConfigInfo!=null){
				shareTextValTv.setText(GalvirelAutoApplication.mReachargeShareConfigInfo.getTitle());
				// The enabled branch is empty, so an enabled config leaves the row visible; only a
				// disabled one hides it.
				if(GalvirelAutoApplication.mReachargeShareConfigInfo.isEnable()){
					
				}else{
					payShareLayout.setVisibility(View.GONE);
				}
			}
			//充值埋点
			Map<String, String> eventParams=new HashMap<String, String>();
			// The city comes from the application singleton's current location name, not from the
			// order.
			eventParams.put("city", GalvirelAutoApplication.getInstance().locationCityName);
			eventParams.put("amount", rechargeOrderDetail.getOrderAmount());
			eventParams.put("type", rechargeOrderDetail.getRechargeMethod());//充值方式
			
			// The event id "recharge" and these three keys go to the analytics service together,
			// one event per screen creation that carried an order.
			MobclickAgent.onEvent(mContext, "recharge", eventParams);//充值成功统计
		}//if
		// Set outside the order check, so the share row responds to clicks even when no order was
		// passed in.
		payShareLayout.setOnClickListener(this);
		// 创建IWXAPI的实例 
   	    wxapi = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID", true); 
   	    //将该app注册到微信 
   	    wxapi.registerApp("YOUR_WECHAT_APP_ID");
		
	}

	@Override
	protected void onResume() {
		super.onResume();
	
		// This call and the one in onPause form a pair that the analytics library uses to time the
		// session.
		MobclickAgent.onResume(this);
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
		
			case R.id.backToHomeBtn://点击返回到充值页面
				// finish() runs before the new screen starts, so this result page is not left on
				// the back stack behind RechargeActivity.
				finish();
				Intent toRechargeIntent=new Intent();
				toRechargeIntent.setClass(RechargeSuccessActivity.this, RechargeActivity.class);
				startActivity(toRechargeIntent);
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
				break;
			case R.id.payShareLayout://点击分享布局
				/**
				 * 打开分享popWindow
				 */
				// 实例化分享方式布局
				View contentView = getLayoutInflater().inflate(
						R.layout.share_method_choice_layout, null);

				if (shareMethodChoosePopupWindow == null) {
					// The window is built only on the first click and reused afterwards, while
					// contentView is inflated again on every click.
					shareMethodChoosePopupWindow = new PopupWindow(contentView,
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
				}

				// 设置背景颜色
				ColorDrawable cd = new ColorDrawable(0);
				// A non-null background, here fully transparent, lets setOutsideTouchable dismiss
				// the popup when the user touches outside it.
				shareMethodChoosePopupWindow.setBackgroundDrawable(cd);
				// 设置背景颜色变暗
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				// Fades the whole activity window to 40% opacity while the popup is open; the
				// dismiss listener puts alpha back to 1 and dim to 0.
				lp.alpha = 0.4f;
				lp.dimAmount = 0.5f;
				getWindow().setAttributes(lp);
				shareMethodChoosePopupWindow
						.setOutsideTouchable(true);
				shareMethodChoosePopupWindow.setFocusable(true);
				// 从底部显示
				shareMethodChoosePopupWindow.showAtLocation(v,
						Gravity.BOTTOM, 0, 2);
				shareMethodChoosePopupWindow
						.setAnimationStyle(R.style.pay_dialog_animation);
				shareMethodChoosePopupWindow.update();
				shareMethodChoosePopupWindow
						.setOnDismissListener(new PopupWindow.OnDismissListener() {

							@Override
							public void onDismiss() {
								WindowManager.LayoutParams lp = getWindow()
										.getAttributes();
								lp.alpha = 1f;
								lp.dimAmount = 0.0f;
								getWindow().setAttributes(lp);

							}
						});

				// 分享方式布局监听
				View share_weixin = contentView
						.findViewById(R.id.share_weixin);
				View share_friends = contentView
						.findViewById(R.id.share_friends);
		
				// Both buttons route back into this same onClick, where their ids select the share
				// target.
				share_weixin.setOnClickListener(this);
				share_friends.setOnClickListener(this);
			
				break;
				
			case R.id.share_weixin://微信
				wechatShare(0);
				// Dismissing fires the listener above, which restores the window's alpha and dim.
				shareMethodChoosePopupWindow.dismiss();

				break;
			case R.id.share_friends://朋友圈
				wechatShare(1);

				shareMethodChoosePopupWindow.dismiss();
				break;
			
			default:
				break;
		
		}//switch
	}
	/**
	 * 微信分享
	 * 
	 * @param flag
	 *            (0:分享到微信好友，1：分享到微信朋友圈)
	 */
	private void wechatShare(int flag) {

		ShareInfo shareInfo = GalvirelAutoApplication.mReachargeShareConfigInfo;
		
		WXMediaMessage msg ;
		// Only the URL is checked; a config with a URL but a null title or content is still used
		// as it is.
		if(shareInfo!=null&&shareInfo.getHtml5Url()!=null){
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = shareInfo.getHtml5Url();
			
			 msg = new WXMediaMessage(webpage);
			msg.title =  shareInfo.getTitle();
			msg.description =  shareInfo.getContent();
			
		}else{
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = "http://www.carwash.example/app";
			msg = new WXMediaMessage(webpage);
			msg.title = "优洁洗车App洗车优惠多多";
			msg.description = "优洁洗车真正实惠~~~";
		}// if
	
	
		// The thumbnail is decoded from the share_ic drawable each time. A failed close is only
		// logged and the share continues.
		InputStream imageStream = this.getResources().openRawResource(
				R.drawable.share_ic);

		final Bitmap mBitmap = BitmapFactory.decodeStream(imageStream);
		try {
			imageStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	
		msg.setThumbImage(mBitmap);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Using the current time in milliseconds gives each request a distinct transaction id.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// A flag of 0 sends to a single chat; every other value sends to the timeline.
		req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession
				: SendMessageToWX.Req.WXSceneTimeline;

		wxapi.sendReq(req);

	}
}
