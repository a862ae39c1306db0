/*
 * Receives the WeChat payment result and routes it by the flow that started it, told apart by
 * static trade numbers in RechargeActivity, PaymentPlanChooseActivity and
 * PaymentSchemeChooseActivity. onCreate hands the launching intent to the SDK, which calls onResp,
 * and then finishes. Failures show a toast and close, and a cancelled recharge sends a cancel
 * request. Success asks the server for the order or payment state through DataLoader. Each reply
 * reaches one of four Handlers, which opens a result screen or, while the state is 4, asks again.
 */
package com.galvirel.kuanterauto.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.galvirel.kuanterauto.R;
import com.galvirel.kuanterauto.activity.BaseActivity;
import com.galvirel.kuanterauto.activity.PaymentPlanChooseActivity;
import com.galvirel.kuanterauto.activity.PaymentResultActivity;
import com.galvirel.kuanterauto.activity.PaymentResultDetailActivity;
import com.galvirel.kuanterauto.activity.PaymentSchemeChooseActivity;
import com.galvirel.kuanterauto.activity.RechargeActivity;
import com.galvirel.kuanterauto.activity.RechargeSuccessActivity;
import com.galvirel.kuanterauto.api.PaymentApi;
import com.galvirel.kuanterauto.api.RechargeApi;
import com.galvirel.kuanterauto.model.BaseResponse;
import com.galvirel.kuanterauto.model.PaymentPlan;
import com.galvirel.kuanterauto.model.PaymentScheme;
import com.galvirel.kuanterauto.model.RechargeOrderDetail;
import com.galvirel.kuanterauto.model.ResponseCodeConstants;
import com.galvirel.kuanterauto.utils.AccessTokenUtil;
import com.galvirel.kuanterauto.utils.DataLoader;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付回调activity
 */
public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler{
	/**
	 * Created in onCreate and reused by onNewIntent, which needs onCreate to have run first.
	 */
	private IWXAPI mIWXAPI;
	
    private DataLoader mDataLoader;
	private static final String TAG = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mIWXAPI = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        mIWXAPI.handleIntent(getIntent(), this);
        finish();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// setIntent makes getIntent return the newest intent rather than the one that first
		// started the activity.
		setIntent(intent);
        mIWXAPI.handleIntent(intent, this);
	}
	
	@Override
	public void onReq(BaseReq req) {
		
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);

		// 5 为微信支付回调类型
		if (resp.getType() == 5) {
			// 0 is handled as success, -2 as a user cancel, and -1, -3 and any other code as
			// failure.
			int code = resp.errCode;
			mDataLoader = new DataLoader(this);
			switch(code){
				case -1:
					showToast("微信支付失败!");
					finish();
					break;
				case -2:
					showToast("已成功取消微信支付!");
					//查询充值流水号是否为空
					String tradeNo = RechargeActivity.retTradeNo;	
					if(tradeNo != null){//存在充值流水号则为充值
						RechargeApi.cancleRecharge(AccessTokenUtil.getAccessToken(mContext), tradeNo, mDataLoader, cancleRechargeHandler);
					}else{//不存在则为缴费
						finish();
					}
					
					
					break;
				case -3:
					showToast("微信支付失败!");
					finish();
					break;
				case 0:
					//不为空时为充值	
					String rechargeTradeNo = RechargeActivity.retTradeNo;
					//不为空时为缴费
					String paymentTradeNo = PaymentPlanChooseActivity.retTradeNo;
					// Recharge is checked first, so if both a recharge and a payment trade number
					// are set, the recharge path is taken.
					if(rechargeTradeNo != null){//存在充值流水号则为充值
						RechargeApi.getRechargeOrderState(AccessTokenUtil.getAccessToken(mContext),rechargeTradeNo, mDataLoader, rechargeStateHandler);
					}else if(paymentTradeNo != null){//存在缴费流水号则为缴费
						// The state is looked up by the plan's serial number, not by
						// paymentTradeNo, with type "4".
						PaymentApi.getPayCodeState(AccessTokenUtil.getAccessToken(mContext),
								PaymentPlanChooseActivity.mPaymentPlan.getSerialNumber(),"4", mDataLoader, consumptionConfirmHandler);
					}else if(PaymentSchemeChooseActivity.retTradeNo != null){//存在旧版缴费方案流水号
						PaymentApi.getPayCodeState(AccessTokenUtil.getAccessToken(mContext),
								PaymentSchemeChooseActivity.mPaymentScheme.getSerialNumber(),"4", mDataLoader, schemeStateHandler);
					}else{
						// No stored trade number means there is no order to check.
						finish();
					}
					break;
				default:
					showToast("微信支付失败!");
					finish();
					break;
			}
		}
	}
	
	/**
	 * 充值状态查询Handler
	 */
	Handler rechargeStateHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Only what == 1 carries a reply body here; other messages are passed on to the
			// superclass only.
			switch (msg.what) {
			case 1:
				String result = (String) msg.obj;
				try{
					// This string is the loader's network-error text, not JSON.
					if (!result.equals("网络连接错误")){
						BaseResponse<RechargeOrderDetail> roDetailResp = JSON.parseObject(result, new TypeReference<BaseResponse<RechargeOrderDetail>>(){});
						if(roDetailResp.getCode() == ResponseCodeConstants.success){
							RechargeOrderDetail roDetail = roDetailResp.getData();
							if(roDetail.getOrderState() == 8){//充值流水状态如果已到账
								Intent intent1 = new Intent();
								intent1.setClass(mContext, RechargeSuccessActivity.class);
								roDetail.setProductName("宽途账户充值");
								roDetail.setRechargeMethod("微信支付");
								roDetail.setTradeType("即时到账");
								roDetail.setOrderNo(RechargeActivity.retTradeNo);
								intent1.putExtra("rechargeOrderDetail", roDetail);
								startActivity(intent1);
								finish();
							}else{
								showToast("充值未及时到账,请稍等.");
								finish();
							}
						}
					}else{
						showToast("微信支付未到账");
						finish();
					}	
				}catch(Exception e){
					finish();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * 充值取消请求Handler
	 */
	Handler cancleRechargeHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Both trade numbers are cleared whatever the reply, so that a later callback in
			// onResp is not routed to this finished recharge.
			RechargeActivity.retTradeNo = null;
			PaymentPlanChooseActivity.retTradeNo = null;
			finish();
			super.handleMessage(msg);
		}
	};
	
	/**
	 * 支付状态查询Handler
	 */
	Handler consumptionConfirmHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			// The progress indicator is closed before each reply is handled, including the
			// network-error one.
			finishProgress();
			switch(msg.what){
				case 1:
					String result = (String) msg.obj;
					if (result.equals("网络连接错误")){
						break;
					}else{
						try{
							BaseResponse<Object> jsonObjectResult = JSON.parseObject(result, new TypeReference<BaseResponse<Object>>(){});
							if(jsonObjectResult.getCode()==ResponseCodeConstants.success){
								final  Intent intent = new Intent();   
								JSONObject jsonObj = (JSONObject) jsonObjectResult.getData();
								//得到最新的缴费方案
								PaymentPlan paymentPlan = JSON.parseObject(jsonObj.toJSONString(), PaymentPlan.class);
								// State 4 means the WeChat payment is still in progress; the same
								// handler is passed again, so it keeps polling with a new request
								// right away until the state changes.
								if(paymentPlan.getState()==4){
									//微信支付状态中，重新查询
									PaymentApi.getPayCodeState(AccessTokenUtil.getAccessToken(mContext),PaymentPlanChooseActivity.mPaymentPlan.getSerialNumber(),
											"4", mDataLoader, consumptionConfirmHandler);
								}else{
									intent.putExtra("ChoosePayScheme", paymentPlan);
									intent.setClass(mContext, PaymentResultDetailActivity.class);
									startActivity(intent);
									finish();
									overridePendingTransition(R.anim.in_from_right,
											R.anim.out_to_left);
								}
							}else{
								showToast(jsonObjectResult.getMsg());	
								Intent intent = new Intent();
								intent.setClass(mContext, PaymentResultDetailActivity.class);
								intent.putExtra("payResultMsg", jsonObjectResult.getMsg());
								startActivity(intent);
								finish();
								overridePendingTransition(R.anim.in_from_right,
										R.anim.out_to_left);
								// On a failed confirmation the confirm button on the plan screen
								// is enabled again so the user can retry.
								PaymentPlanChooseActivity.confirmPayScheme.setEnabled(true);
							}
						}catch(Exception e){
							e.printStackTrace();
							PaymentPlanChooseActivity.confirmPayScheme.setEnabled(true);
							showToast("服务器异常,或已断开与服务器的连接,请稍后再试!.");
							Intent intent = new Intent();
							intent.setClass(mContext, PaymentResultDetailActivity.class);
							intent.putExtra("payResultMsg", "服务器出错了.");
							startActivity(intent);
							finish();
							overridePendingTransition(R.anim.in_from_right,
									R.anim.out_to_left);
						}
					}
					break;

				// -1 is the loader's error signal; unlike the other paths it opens
				// PaymentResultActivity, not the detail screen.
				case -1://错误
					PaymentPlanChooseActivity.confirmPayScheme.setEnabled(true);
					showToast("服务器异常,或已断开与服务器的连接,请稍后再试!.");
					Intent intent = new Intent();
					intent.setClass(mContext, PaymentResultActivity.class);
					intent.putExtra("payResultMsg", "网络连接,请求超时.");
					startActivity(intent);
					finish();
					overridePendingTransition(R.anim.in_from_right,
							R.anim.out_to_left);
					break;
					
				default:
					break;
				}
			super.handleMessage(msg);
			}
	};

	/**
	 * 旧版缴费方案的支付状态查询Handler: the result opens PaymentResultActivity as
	 * PaymentSchemeChooseActivity's own confirm handler does.
	 */
	Handler schemeStateHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			Intent intent = new Intent();
			intent.setClass(mContext, PaymentResultActivity.class);
			try{
				// A cast or parse failure, or a null result, falls to the catch, which picks the
				// message text from msg.what.
				BaseResponse<Object> jsonObjectResult = JSON.parseObject((String) msg.obj, new TypeReference<BaseResponse<Object>>(){});
				if(jsonObjectResult.getCode()==ResponseCodeConstants.success){
					PaymentScheme payScheme = JSON.parseObject(((JSONObject) jsonObjectResult.getData()).toJSONString(), PaymentScheme.class);
					if(payScheme.getState()==4){
						//微信支付状态中，重新查询
						PaymentApi.getPayCodeState(AccessTokenUtil.getAccessToken(mContext),PaymentSchemeChooseActivity.mPaymentScheme.getSerialNumber(),
								"4", mDataLoader, schemeStateHandler);
						// Returning here skips the clearing and navigation below, so the trade
						// number stays set while polling goes on.
						return;
					}
					intent.putExtra("ChoosePayScheme", payScheme);
				}else{
					showToast(jsonObjectResult.getMsg());
					intent.putExtra("payResultMsg", jsonObjectResult.getMsg());
				}
			}catch(Exception e){
				intent.putExtra("payResultMsg", msg.what == -1 ? "网络连接,请求超时." : "服务器出错了.");
			}
			// The scheme trade number is cleared before leaving, so that a later onResp success
			// does not route here again.
			PaymentSchemeChooseActivity.retTradeNo = null;
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	};
}
