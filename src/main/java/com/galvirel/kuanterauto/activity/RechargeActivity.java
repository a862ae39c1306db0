/*
 * Lets the user pick a preset or typed top-up amount, choose Alipay, WeChat Pay or UnionPay in a
 * bottom popup, and run the payment through that channel's SDK. Each server call goes through
 * RechargeApi or UserInfoApi with the DataLoader, and its reply comes back as a Message to one of
 * the Handler fields. That handler parses a BaseResponse JSON and starts the next step: launching
 * an SDK, querying the order state or cancelling the order. The static retTradeNo carries the
 * current order number from the order handlers to the SDK result callbacks (onActivityResult,
 * mAlipayResultHandler, PayOrderResultListener), so it must be set before those run. When a
 * location config object is present, its recharge option can require or prompt for GPS before the
 * channel popup appears.
 */
package com.galvirel.kuanterauto.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.baidu.location.BDLocation;
import com.chinaums.pppay.quickpay.service.IUmsQuickPayResultListener;
import com.galvirel.kuanterauto.GalvirelAutoApplication;
import com.galvirel.kuanterauto.R;
import com.galvirel.kuanterauto.alipay.AlipayCenter;
import com.galvirel.kuanterauto.api.RechargeApi;
import com.galvirel.kuanterauto.api.UserInfoApi;
import com.galvirel.kuanterauto.model.AccessToken;
import com.galvirel.kuanterauto.model.AppLocationConfigInfo;
import com.galvirel.kuanterauto.model.BaseResponse;
import com.galvirel.kuanterauto.model.RechargeOrderDetail;
import com.galvirel.kuanterauto.model.ResponseCodeConstants;
import com.galvirel.kuanterauto.model.WalletSumary;
import com.galvirel.kuanterauto.model.WeiXinPayInfo;
import com.galvirel.kuanterauto.ums.ServiceManager;
import com.galvirel.kuanterauto.utils.AccessTokenUtil;
import com.galvirel.kuanterauto.utils.AppInfoCollectUtil;
import com.galvirel.kuanterauto.utils.CommonSettingDialogUtils;
import com.galvirel.kuanterauto.utils.DataLoader;
import com.galvirel.kuanterauto.utils.SharePrefenceUtil;
import com.galvirel.kuanterauto.utils.StringUtils;
import com.galvirel.kuanterauto.view.OnSettingRefuseInterface;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.unionpay.UPPayAssistEx;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

/**
 * Also acts as the single click listener for the page buttons, the preset amounts, the custom
 * amount field and the rows of the channel popup.
 */
public class RechargeActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Return codes of UPPayAssistEx.startPay; unipayOrderHandler shows the plugin-install dialog
	 * when the result equals either of the last two.
	 */
	private static final int PLUGIN_VALID = 0;
	private static final int PLUGIN_NOT_INSTALLED = -1;
	private static final int PLUGIN_NEED_UPGRADE = 2;
	
	private GalvirelAutoApplication application;
	private DataLoader dataLoader;
	private ImageButton backToHomeBtn;
	private View moneyAmount;
	private TextView accountRemaindText;
	private TextView recharge4FriendBtn;
	private TextView rechargeChoice1;
	private TextView rechargeChoice2;
	private TextView rechargeChoice3;
	private TextView rechargeChoice4;
	private TextView rechargeChoice5;
	private TextView rechargeChoice6;
	private EditText inputRechargeAccount;
	private Button comfireChargeBtn;
	private String remainMoney;
	
	private PopupWindow payMethodChoosePopupWindow;
	
	/**
	 * Intent extra key read in onResume; when it holds a non-empty balance, the balance is shown
	 * directly and the wallet query is skipped.
	 */
	public static final String REMAIN_MONEY_KEY = "remain_money";
	/**
	 * Static order number of the payment in progress, shared by the order handlers, the SDK result
	 * callbacks and the state and cancel requests; cancleRechargeHandler clears it.
	 */
	public static String retTradeNo = null;
    /**
     * Transaction number from the UnionPay order reply, passed to UPPayAssistEx.startPay.
     */
    public static String tn = null;//交易流水号
    //银联控件的运行环境模式
    private String mMode = "00";
	private AlipayCenter alipayCenter;
	
	private WeiXinPayInfo weixinPayInfo;
	private IWXAPI wxapi;
	/**
	 * Screen size in pixels, sent by submitLocation as imageWidth and imageHeight.
	 */
	private int width;
	private int height;
	
	/**
	 * One or more digits, an optional dot, then at most two decimals: "12", "12." and "12.34"
	 * match, while ".5" and "12.345" do not.
	 */
	private final String regEx = "^[0-9]+\\.{0,1}[0-9]{0,2}$";
	
	/**
	 * -1:未定义
	 */
	private int payMethod = -1;
	/**
	 * Values for payMethod, set when a popup row is tapped; comfirmPay resets payMethod to -1
	 * before each order request, so a repeated call without a new tap starts nothing.
	 */
	private final int aliPay = 1;
	private final int wechatpay = 2;
	private final int unionPay = 3;
	
	
	/**
	 * Preset two starts selected, so getMoneyInput yields "100" without any tap. The quick-pay
	 * service is bound here and unbound in onDestroy.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recharge_activity);
		application = (GalvirelAutoApplication)getApplication();
		dataLoader = new DataLoader(this);
		width = getResources().getDisplayMetrics().widthPixels;
		height = getResources().getDisplayMetrics().heightPixels;
		backToHomeBtn = (ImageButton)findViewById(R.id.backToHomeBtn);
		backToHomeBtn.setOnClickListener(this);
		
		moneyAmount = findViewById(R.id.moneyAmount);
		accountRemaindText = (TextView)findViewById(R.id.accountRemaindText);
		rechargeChoice1 = (TextView)findViewById(R.id.rechargeChoice1);
		rechargeChoice2 = (TextView)findViewById(R.id.rechargeChoice2);
		rechargeChoice3 = (TextView)findViewById(R.id.rechargeChoice3);
		rechargeChoice4 = (TextView)findViewById(R.id.rechargeChoice4);
		rechargeChoice5 = (TextView)findViewById(R.id.rechargeChoice5);
		rechargeChoice6 = (TextView)findViewById(R.id.rechargeChoice6);
		recharge4FriendBtn = (TextView)findViewById(R.id.recharge4FriendBtn);
		
		rechargeChoice1.setSelected(false);
		rechargeChoice2.setSelected(true);
		rechargeChoice3.setSelected(false);
		rechargeChoice4.setSelected(false);
		rechargeChoice5.setSelected(false);
		rechargeChoice6.setSelected(false);
		
		rechargeChoice1.setOnClickListener(this);
		rechargeChoice2.setOnClickListener(this);
		rechargeChoice3.setOnClickListener(this);
		rechargeChoice4.setOnClickListener(this);
		rechargeChoice5.setOnClickListener(this);
		rechargeChoice6.setOnClickListener(this);
		
		moneyAmount.setOnClickListener(this);
		recharge4FriendBtn.setOnClickListener(this);
		
		inputRechargeAccount = (EditText)findViewById(R.id.inputRechargeAccount);
		// Rejects input by dropping the last character: typing "12.345" fails the pattern, the
		// text becomes "12.34" and the cursor moves to the end. The setText call fires the watcher
		// again, but the shorter text matches, so the loop stops.
		inputRechargeAccount.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				final String inputText = inputRechargeAccount.getText().toString().trim();

				if(".".equals(inputText) || !Pattern.matches(regEx, inputText)){
					if(inputText.length() >= 1){
						inputRechargeAccount.setText(inputText.substring(0, inputText.length()-1));
						inputRechargeAccount.setSelection(inputRechargeAccount.getText().length());
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any non-empty text routes to the inputRechargeAccount case of onClick, which
				// deselects every preset so the typed amount is used. The length check keeps a
				// preset click, whose setText("") fires this watcher, from selecting the field
				// again and undoing that preset.
				if(inputRechargeAccount.getText().length() >= 1){
					onClick(inputRechargeAccount);
				}
			}
		});
		inputRechargeAccount.setOnClickListener(this);
		comfireChargeBtn = (Button)findViewById(R.id.comfire_charge_btn);
		comfireChargeBtn.setOnClickListener(this);
		application.addActivity(this);

		ServiceManager.getInstance().bindQuickPayService(getApplicationContext());
    }

	

	@Override
	protected void onResume() {
		super.onResume();
		// Read on every resume; when the extra is missing or empty, the balance comes from the
		// server through userWalletSummaryHandler instead.
		remainMoney = getIntent().getStringExtra(REMAIN_MONEY_KEY);
		if(StringUtils.isNotEmpty(remainMoney)){
			accountRemaindText.setText("￥"+remainMoney);
		}
		if(!StringUtils.isNotEmpty(remainMoney)){
			queryUserWalletSumary();
		}
		
		MobclickAgent.onResume(this);
	}
	
	
	/**
	 * Used only by submitLocation; every other request goes through the DataLoader.
	 */
	private OkHttpClient client = new OkHttpClient();
	
	
	/**
	 * Posts the application's GCJ-02 location, the device id and the screen size as a form.
	 * Failures are ignored. On any response it records the submit time in the application static
	 * and in preferences, and stores the raw body through setBannerData. The callback runs on the
	 * OkHttp worker thread, not the UI thread.
	 */
	private void submitLocation(){
		BDLocation mGCJ02Location = GalvirelAutoApplication.mGCJ02Location;
		if(mGCJ02Location != null){
			String timestamp = System.currentTimeMillis()+"";
			RequestBody formBody = new FormEncodingBuilder()
			.add("timestamp", timestamp)
			.add("deviceId", AppInfoCollectUtil.getDeviceId(mContext))
			.add("uLon", mGCJ02Location.getLongitude()+"")
			.add("uLat", mGCJ02Location.getLatitude()+"")
			.add("province", mGCJ02Location.getProvince())
			.add("city", mGCJ02Location.getCity())
			.add("district", mGCJ02Location.getDistrict())
			.add("address", mGCJ02Location.getAddrStr())
			.add("imageWidth", width+"")
			.add("imageHeight", height+"")
			.build();
			Request request = new Request.Builder()
			.url("http://api.placeholder.example/v3/activity/submitLocation")
			.post(formBody)
			.build();
			client.newCall(request).enqueue(new Callback() {

				@Override
				public void onFailure(Request request, IOException e) {
				}

				@Override
				public void onResponse(Response response) throws IOException {

					GalvirelAutoApplication.submitTime = System.currentTimeMillis();
					SharePrefenceUtil.setLocationSubmitTime(mContext,GalvirelAutoApplication.submitTime);
					String result = response.body().string();
					SharePrefenceUtil.setBannerData(mContext,result);
				}
			});
		}
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Unbinds only when ServiceManager holds a service reference.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(ServiceManager.getInstance().mUmsQuickPayService != null) {
            ServiceManager.getInstance().unbindQuickPayService(getApplicationContext());
        }
	}

	/**
	 * Handles the UnionPay control's "pay_result" extra. On "success" the order state is queried
	 * through getUnionRechargeOrderState; on "fail" or "cancel" the order in retTradeNo is
	 * cancelled. A null intent or any other string does nothing, and requestCode is not checked.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		/**
		 *支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
		 */
		if (data != null) {
			String str = data.getExtras().getString("pay_result");
			if (str.equalsIgnoreCase("success")) {
				showProgress("获取支付状态...");
				RechargeApi.getRechargeOrderState(AccessTokenUtil.getAccessToken(mContext), retTradeNo, dataLoader, getUnionRechargeOrderState);
			} else if (str.equalsIgnoreCase("fail")) {
				showProgress("支付失败,取消支付订单...");
				RechargeApi.cancleRecharge(AccessTokenUtil.getAccessToken(mContext), retTradeNo, dataLoader, cancleRechargeHandler);
			} else if (str.equalsIgnoreCase("cancel")) {
				showProgress("支付取消,取消支付订单...");
				RechargeApi.cancleRecharge(AccessTokenUtil.getAccessToken(mContext), retTradeNo, dataLoader, cancleRechargeHandler);
			}
		}
	}
	
	/**
	 * Reads the token from preferences and requests the wallet summary; userWalletSummaryHandler
	 * closes the progress shown here.
	 */
	private void queryUserWalletSumary(){
		AccessToken accessToken = SharePrefenceUtil.getAccessToken(this);
		String accessTokenStr = accessToken.getAccess_token();
		UserInfoApi.userWalletSummary(accessTokenStr, dataLoader, userWalletSummaryHandler);
		showProgress("正在加载数据...");
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backToHomeBtn:
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;
		// These three ids belong to rows of the popup built in doRechargeRequest; each row sets
		// the channel and goes straight to comfirmPay.
		case R.id.rechargeAlipayApp:
			payMethod = aliPay;
			comfirmPay();
			break;
		case R.id.rechargeWechatApp:
			payMethod = wechatpay;
			comfirmPay();
			break;
		case R.id.rechargeUnionPay:
			payMethod = unionPay;
			comfirmPay();
			break;
		case R.id.recharge4FriendBtn:
			Intent recharge4FriendIntent = new Intent();
			recharge4FriendIntent.setClass(this, Recharge4FriendActivity.class);
			startActivity(recharge4FriendIntent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.moneyAmount:
			Intent intent1 = new Intent();
			intent1.setClass(this, BalanceChangeRecordActivity.class);
			startActivity(intent1);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		// Each preset case selects one amount and clears the other presets and the custom field.
		// The setText("") below fires the text watcher, whose length check leaves the preset
		// selected.
		case R.id.rechargeChoice1:
			rechargeChoice1.setSelected(true);
			rechargeChoice1.requestFocus();
			rechargeChoice2.setSelected(false);
			rechargeChoice3.setSelected(false);
			rechargeChoice4.setSelected(false);
			rechargeChoice5.setSelected(false);
			rechargeChoice6.setSelected(false);
			inputRechargeAccount.setSelected(false);
			inputRechargeAccount.setText("");
			inputRechargeAccount.clearFocus();
			hideKeyBoard(rechargeChoice1);
			break;
		case R.id.rechargeChoice2:
			rechargeChoice1.setSelected(false);
			rechargeChoice2.setSelected(true);
			rechargeChoice2.requestFocus();
			rechargeChoice3.setSelected(false);
			rechargeChoice4.setSelected(false);
			rechargeChoice5.setSelected(false);
			rechargeChoice6.setSelected(false);
			inputRechargeAccount.setSelected(false);
			inputRechargeAccount.setText("");
			inputRechargeAccount.clearFocus();
			hideKeyBoard(rechargeChoice2);
			break;
		case R.id.rechargeChoice3:
			rechargeChoice1.setSelected(false);
			rechargeChoice2.setSelected(false);
			rechargeChoice3.setSelected(true);
			rechargeChoice3.requestFocus();
			rechargeChoice4.setSelected(false);
			rechargeChoice5.setSelected(false);
			rechargeChoice6.setSelected(false);
			inputRechargeAccount.setSelected(false);
			inputRechargeAccount.setText("");
			inputRechargeAccount.clearFocus();
			hideKeyBoard(rechargeChoice3);
			break;
		case R.id.rechargeChoice4:
			rechargeChoice1.setSelected(false);
			rechargeChoice2.setSelected(false);
			rechargeChoice3.setSelected(false);
			rechargeChoice4.setSelected(true);
			rechargeChoice5.setSelected(false);
			rechargeChoice6.setSelected(false);
			rechargeChoice4.requestFocus();
			inputRechargeAccount.setSelected(false);
			inputRechargeAccount.setText("");
			inputRechargeAccount.clearFocus();
			hideKeyBoard(rechargeChoice3);
			break;
		case R.id.rechargeChoice5:
			rechargeChoice1.setSelected(false);
			rechargeChoice2.setSelected(false);
			rechargeChoice3.setSelected(false);
			rechargeChoice4.setSelected(false);
			rechargeChoice5.setSelected(true);
			rechargeChoice5.requestFocus();
			rechargeChoice6.setSelected(false);
			inputRechargeAccount.setSelected(false);
			inputRechargeAccount.setText("");
			inputRechargeAccount.clearFocus();
			hideKeyBoard(rechargeChoice3);
			break;
		case R.id.rechargeChoice6:
			rechargeChoice1.setSelected(false);
			rechargeChoice2.setSelected(false);
			rechargeChoice3.setSelected(false);
			rechargeChoice4.setSelected(false);
			rechargeChoice5.setSelected(false);
			rechargeChoice6.setSelected(true);
			rechargeChoice6.requestFocus();
			inputRechargeAccount.setSelected(false);
			inputRechargeAccount.setText("");
			inputRechargeAccount.clearFocus();
			hideKeyBoard(rechargeChoice3);
			break;
		// Clearing all presets here is what makes getMoneyInput fall back to the typed text.
		case R.id.inputRechargeAccount:
			rechargeChoice1.setSelected(false);
			rechargeChoice2.setSelected(false);
			rechargeChoice3.setSelected(false);
			rechargeChoice4.setSelected(false);
			rechargeChoice5.setSelected(false);
			rechargeChoice6.setSelected(false);
			inputRechargeAccount.setSelected(true);
			inputRechargeAccount.requestFocus();
			break;
		// Before the popup, the amount must be non-empty, and the location option decides the next
		// step. With the block option, the popup opens only if isGpsEnable returns true. With the
		// warning option, the user is prompted until they refuse once in this process, and the
		// refusal callback proceeds. Any other option, or no config at all, proceeds directly. The
		// location started here is reported to mLocationHandler.
		case R.id.comfire_charge_btn:
			hideKeyBoard(comfireChargeBtn);
			final String inputAmountVal = getMoneyInput();
			if(StringUtils.isNotEmpty(inputAmountVal)){
				if(GalvirelAutoApplication.mAppLocationConfigInfo != null){
					if(AppLocationConfigInfo.location_option_block.equals(GalvirelAutoApplication.mAppLocationConfigInfo.getRechargeLocationOption())){
						GalvirelAutoApplication.locationType = 4;
						GalvirelAutoApplication.getInstance().startRequest(mLocationHandler);
						if(CommonSettingDialogUtils.isGpsEnable(this, true, GalvirelAutoApplication.mAppLocationConfigInfo.getRechargeLocationTips(), null)){
							doRechargeRequest(inputAmountVal);
						}
					}else if(AppLocationConfigInfo.location_option_warning.equals(GalvirelAutoApplication.mAppLocationConfigInfo.getRechargeLocationOption())){
						if(!GalvirelAutoApplication.recharge_refuse){
							// Sets the static refusal flag, so later confirms in this process skip
							// the GPS prompt and go to the else branch.
							OnSettingRefuseInterface onRefuse = new OnSettingRefuseInterface() {
								
								@Override
								public void onRefuse() {
									GalvirelAutoApplication.recharge_refuse = true;
									doRechargeRequest(inputAmountVal);
								}
							};
							if(CommonSettingDialogUtils.isGpsEnable(this, !GalvirelAutoApplication.recharge_refuse, GalvirelAutoApplication.mAppLocationConfigInfo.getRechargeLocationTips(), onRefuse)){
								doRechargeRequest(inputAmountVal);
							}
						}else{
							doRechargeRequest(inputAmountVal);
						}
					}else{
						doRechargeRequest(inputAmountVal);
					}
				}else{
					GalvirelAutoApplication.getInstance().startRequest(mLocationHandler);
					doRechargeRequest(inputAmountVal);
				}
			}else{
				Toast.makeText(this, "请输入充值金额!",Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Shows the channel popup anchored to the bottom of the screen and dims the activity window
	 * until it is dismissed. The PopupWindow object is created once and reused on later calls. The
	 * amount is read again in comfirmPay and not taken from the parameter.
	 */
	private void doRechargeRequest(final String inputAmountVal) {
		View contentView1 = LayoutInflater.from(this).inflate(R.layout.pay_method_choice_layout,null);
		if(payMethodChoosePopupWindow == null){
			payMethodChoosePopupWindow = new PopupWindow(contentView1,WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		}
		//实例化一个透明的ColorDrawable
		ColorDrawable cd = new ColorDrawable(0x000000);
		payMethodChoosePopupWindow.setBackgroundDrawable(cd);
		
		//设置背景颜色变暗
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// The dismiss listener below restores alpha 1.0 and dimAmount 0.0.
		lp.alpha = 0.4f;
		lp.dimAmount = 0.5f;
		getWindow().setAttributes(lp);
		
		// Outside touches and focus let a tap outside close the popup, which triggers the dismiss
		// listener.
		payMethodChoosePopupWindow.setOutsideTouchable(true);  
		payMethodChoosePopupWindow.setFocusable(true);
		payMethodChoosePopupWindow.showAtLocation(comfireChargeBtn, Gravity.BOTTOM, 0, 2);
		payMethodChoosePopupWindow.setAnimationStyle(R.style.pay_dialog_animation);
		payMethodChoosePopupWindow.update();
		
		payMethodChoosePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1.0f;
				lp.dimAmount = 0.0f;
				getWindow().setAttributes(lp);
			}
		});
		// Row clicks reach onClick, which sets payMethod and calls comfirmPay.
		final View rechargeAlipayApp = contentView1.findViewById(R.id.rechargeAlipayApp);
		final View rechargeWechatApp = contentView1.findViewById(R.id.rechargeWechatApp);
		final View rechargeUnionPay = contentView1.findViewById(R.id.rechargeUnionPay);
		rechargeAlipayApp.setOnClickListener(this);
		rechargeWechatApp.setOnClickListener(this);
		rechargeUnionPay.setOnClickListener(this);
	}


	/**
	 * Presets override the typed text, and a later check wins if more than one is selected, though
	 * onClick keeps only one selected. For example, preset three yields "200"; no preset and the
	 * field "12.5" yields "12.5"; no preset and an empty field yields null.
	 */
	private String getMoneyInput() {
		String inuptAmount = inputRechargeAccount.getText().toString();
		if(rechargeChoice1.isSelected()){
			inuptAmount = "50";
		}
		if(rechargeChoice2.isSelected()){
			inuptAmount = "100";
		}
		if(rechargeChoice3.isSelected()){
			inuptAmount = "200";
		}
		if(rechargeChoice4.isSelected()){
			inuptAmount = "300";
		}
		if(rechargeChoice5.isSelected()){
			inuptAmount = "500";
		}
		if(rechargeChoice6.isSelected()){
			inuptAmount = "800";
		}
		inuptAmount = StringUtils.isNotEmpty(inuptAmount) ? inuptAmount : null;
		return inuptAmount;
	}
	
	/**
	 * Dismisses the popup, so it is only reached after doRechargeRequest has created it. The
	 * channel code sent with the order request is "2" for Alipay, "3" for WeChat and "1" for
	 * UnionPay. Each branch disables the confirm button, and the reply handler enables it again.
	 */
	private void comfirmPay() {
		String inuptAmount = getMoneyInput();
		payMethodChoosePopupWindow.dismiss();
		String accessTokenStr = AccessTokenUtil.getAccessToken(mContext);
			if(StringUtils.isNotEmpty(inuptAmount)){			
				if(payMethod == aliPay){
					payMethod = -1;
					retTradeNo = null;
					// Created before the request because alipayOrderHandler uses it to start the
					// payment.
					alipayCenter = new AlipayCenter(this);
					comfireChargeBtn.setEnabled(false);
					showProgress("获取订单中,请稍候...");
					RechargeApi.generateRechargeOrderNo(accessTokenStr, inuptAmount, "2", dataLoader, alipayOrderHandler);
				}else if(payMethod == wechatpay){
					payMethod = -1;
					retTradeNo = null;
					comfireChargeBtn.setEnabled(false);
					showProgress("获取订单中,请稍候...");
					// Clears the same static on the plan-choose activity, so the recharge order is
					// the only pending trade number.
					PaymentPlanChooseActivity.retTradeNo = null;
					RechargeApi.generateRechargeOrderNo(accessTokenStr, inuptAmount, "3", dataLoader, wechatPayHandler);
				}else if(payMethod == unionPay) {
					
					// UnionPay first needs the quick-pay app package; if it is missing, the user
					// is offered an install from the APK bundled in assets, and no order is
					// requested. The install action is on the negative button and the dismiss
					// action on the positive one.
					if(!GalvirelAutoApplication.isAppInstalled(getApplicationContext(), "com.chinaums.pppay")){
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
						builder.setTitle("提示");
						builder.setMessage("完成购买需要安装全民付支付控件，是否安装？");
						builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// Streams the asset into the cache directory in 1024-byte chunks.
								// Any IOException shows a toast and returns before the installer
								// intent is sent.
								File cacheDir = mContext.getCacheDir();
								String cachePath = cacheDir.getAbsolutePath()+"/pppay_temp.apk";
								//将assets中的apk复制到cache目录下
								InputStream in = null ;
								FileOutputStream fileOutputStream = null ;
								try {
								    int length = -1 ;
								    in = getResources().getAssets().open("com.chinaums.pppay_1.1.9.apk" );
								    byte [] buffer = new byte [1024];
								    fileOutputStream = new FileOutputStream(cachePath);
								    while ((length = in .read(buffer)) != -1 ) {
								    	fileOutputStream.write(buffer, 0, length);
								    }
								    //读取完毕后，赋予644权限
								    in .close();
								    String command = "chmod 644 " + cachePath;
								    Runtime runtime = Runtime.getRuntime();
								    runtime.exec(command);
								} catch (IOException e) {
								    e.printStackTrace();
								    showToast("安全支付插件安装失败");
								    return;
								} finally {
								    try {
								        if (in != null) {
								            in .close();
								        }
								        if (fileOutputStream != null) {
								            fileOutputStream.close();
								        }
								    } catch (IOException e) {
								        e.printStackTrace();
								    }
								}
								// Opens the copied file with the package-archive MIME type in a
								// new task.
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.setDataAndType(Uri.parse("file://" +cachePath), "application/vnd.android.package-archive");
								startActivity(intent);
							}
						});
						builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.create().show();
					}else{
						//获取流水号
						payMethod = -1;
						retTradeNo = null;
						comfireChargeBtn.setEnabled(false);
						showProgress("正在获取交易流水号,请稍候...");
						RechargeApi.generateRechargeOrderNo(accessTokenStr, inuptAmount, "1", dataLoader, unipayOrderHandler);
					}
				}
			}else{
				Toast.makeText(this, "请输入充值金额!",Toast.LENGTH_LONG).show();
			}
	}
	
	
	/**
	 * Hides the soft keyboard 20 ms later on a one-shot Timer. run() cancels the timer, so its
	 * thread ends after this single task.
	 */
	public void hideKeyBoard(final View v){
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				timer.cancel();
				InputMethodManager imm = (InputMethodManager) 
						mContext.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
			}
		}, 20);
	}
	
	/**
	 * Handles the Alipay order reply. what -1 shows a server error. what 1 with a success code
	 * stores orderNo in retTradeNo and hands payInfo to AlipayCenter, whose result goes to
	 * mAlipayResultHandler. A failure code shows the server message, and a parse error shows a
	 * generic failure. Other what values do nothing.
	 */
	private Handler alipayOrderHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			
			finishProgress();
			comfireChargeBtn.setEnabled(true);
			switch (msg.what) {
			case -1:
				showToast("服务器异常,或已断开与服务器的连接,请稍后再试!");
				break;
			case 1:
				String result = (String)msg.obj;
				// The body equals this network-error marker text when the connection failed, so it
				// is not parsed as JSON.
				if(!result.equals("网络连接错误")){
					try {
						BaseResponse<Object> jsonObjectResult = JSON.parseObject(result,new TypeReference<BaseResponse<Object>>(){});
						if(jsonObjectResult.getCode() == ResponseCodeConstants.success){
							JSONObject retJson = (JSONObject)jsonObjectResult.getData();
							String orderNo = retJson.getString("orderNo");
							String payInfo = retJson.getString("payInfo");
							retTradeNo = orderNo;
							alipayCenter.startPayInfoPay(payInfo, mAlipayResultHandler);	
						}else{
							showToast(jsonObjectResult.getMsg());
						}
					} catch (Exception e) {
						showToast("充值失败");
						e.printStackTrace();
					}
					
				}else{
					showToast("充值失败,网络错误!");
				}
				break;
			}
		}
	};
	
	
	/**
	 * Parses the Alipay result string. For "resultStatus={9000};memo=...", the start index moves
	 * past the 14 characters of "resultStatus={" and the end is at "};memo=", giving "9000".
	 * Status 9000 takes the order number between out_trade_no=" (14 characters) and the next "&,
	 * stores it in retTradeNo and queries getRechargeOrderState. Any other status cancels the
	 * order. Parse errors are swallowed, so neither request is sent.
	 */
	private Handler mAlipayResultHandler = new Handler() {
		
		public void handleMessage(Message msg) {
			comfireChargeBtn.setEnabled(true);
			AccessToken accessToken = SharePrefenceUtil.getAccessToken(mContext);
			String accessTokenStr = accessToken.getAccess_token();
			try {
				String strRet = (String) msg.obj;
				switch (msg.what) {
				case 1: {
					alipayCenter.closeProgress();
					remainMoney = null;
					try {
						String tradeStatus = "resultStatus={";
						int imemoStart = strRet.indexOf("resultStatus=");
						imemoStart += tradeStatus.length();
						int imemoEnd = strRet.indexOf("};memo=");
						
						tradeStatus = strRet.substring(imemoStart,imemoEnd);
						if (tradeStatus.equals("9000")) {
							String outTradeNoSplit = "out_trade_no=\"";
							int tLe = strRet.indexOf(outTradeNoSplit);
							String tSubString = strRet.substring(tLe);
							int tEndIndex = tSubString.indexOf("\"&");
							retTradeNo = tSubString.substring(outTradeNoSplit.length(), tEndIndex);
							RechargeApi.getRechargeOrderState(accessTokenStr,retTradeNo,dataLoader,getRechargeOrderState);
						} else if(tradeStatus.equals("6001")){
							RechargeApi.cancleRecharge(accessTokenStr, retTradeNo,
									dataLoader, cancleRechargeHandler);
						}else if(tradeStatus.equals("6002")){
							RechargeApi.cancleRecharge(accessTokenStr, retTradeNo,
									dataLoader, cancleRechargeHandler);
						}
						else{
							RechargeApi.cancleRecharge(accessTokenStr, retTradeNo,
									dataLoader, cancleRechargeHandler);
						}
					} catch (Exception e) {
					}
					break;
				}
				default:
					break;
				}

				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};
	
	
	/**
	 * Handles the UnionPay order reply. A success code sets retTradeNo and tn, and a non-empty
	 * order number launches the UnionPay control, whose result arrives in onActivityResult. If the
	 * plugin is missing or too old, a dialog offers the download page or cancels the order. An
	 * empty order number shows an error dialog.
	 */
	private Handler unipayOrderHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			finishProgress();
			comfireChargeBtn.setEnabled(true);
			String result = (String)msg.obj;
			if(result != null && !result.equals("网络连接错误")){
				String orderNo = null;
				try {
					BaseResponse<Object> jsonObjectResult = JSON.parseObject(result,new TypeReference<BaseResponse<Object>>(){});
					if(jsonObjectResult.getCode() == ResponseCodeConstants.success){
						JSONObject jsonObj = (JSONObject)jsonObjectResult.getData();
						orderNo = jsonObj.getString("orderNo");
						tn = jsonObj.getString("tn");
						retTradeNo = orderNo;
					}else{
						showToast(jsonObjectResult.getMsg());
						return;
					}
				} catch (Exception e) {
					finishProgress();
					showToast("充值失败");
					e.printStackTrace();
					return;
				}
				if (retTradeNo != null && retTradeNo.length() != 0) {
					int ret = UPPayAssistEx.startPay(RechargeActivity.this,null, null, tn, mMode);
					// Captures the order number now, so the cancel button targets this order even
					// if the static is cleared or replaced before the button is pressed.
					final String tradeNoTemp = retTradeNo;
					remainMoney = null;
					if (ret == PLUGIN_NEED_UPGRADE
							|| (ret == PLUGIN_NOT_INSTALLED)) {
						// 未安装银联全额支付控件或者支付控件版本过低
						AlertDialog.Builder builder = new AlertDialog.Builder(RechargeActivity.this);
						builder.setTitle("提示");
						builder.setMessage("完成购买需要安装银联支付控件，是否安装？");
						builder.setNegativeButton("确定",new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int which) {
										dialog.dismiss();
										Intent intentPlug = new Intent(Intent.ACTION_VIEW);
										Uri url = Uri.parse("http://mobile.unionpay.com/getclient?platform=android&type=securepayplugin");
										intentPlug.setData(url);
										startActivity(intentPlug);
									}
								});
						builder.setPositiveButton("取消",new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int which) {
                                        RechargeApi.cancleRecharge(AccessTokenUtil.getAccessToken(mContext), tradeNoTemp,dataLoader,cancleRechargeHandler);
                                        dialog.dismiss();
                                    }
                                });
						builder.create().show();
					}
				}else{
					AlertDialog.Builder builder = new AlertDialog.Builder(RechargeActivity.this);
					builder.setTitle("错误提示");
					builder.setMessage("获取充值订单错误,请稍后再试!");
					builder.setNegativeButton("确定",new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				}
			}else{
				finishProgress();
				showToast("充值失败,网络错误!");
			}
		}
	};
	
	//全民付支付结果回调
	class PayOrderResultListener extends IUmsQuickPayResultListener.Stub {
    	/**
    	 * The service calls back on a binder thread, so the work is posted to the UI thread. On
    	 * "success" the order state is queried; any other status shows resultInfo and cancels the
    	 * order held in retTradeNo.
    	 */
    	@Override
        public void umsServiceResult(final Bundle result) throws RemoteException {
    		runOnUiThread(new Runnable() {
                public void run() {
                	AccessToken accessToken = SharePrefenceUtil.getAccessToken(mContext);
        			String accessTokenStr = accessToken.getAccess_token();
                    String resultStatus = result.getString("resultStatus");
                    String resultInfo = result.getString("resultInfo");
                    if(resultStatus.equalsIgnoreCase("success")){
                    	showProgress("获取支付状态...");
						RechargeApi.getRechargeOrderState(accessTokenStr,retTradeNo,dataLoader,getUnionRechargeOrderState);
                    }else{
                    	showToast(resultInfo);
                    	showProgress("获取支付状态...");
						RechargeApi.cancleRecharge(accessTokenStr, retTradeNo,
								dataLoader, cancleRechargeHandler);
                    }
                }
            });
        }
    }
	
	/**
	 * Handles a quick-pay order reply. Fields of the payInfo object are copied into a Bundle for
	 * payOrder, and merOrderId becomes retTradeNo. If the service is not yet bound, this call only
	 * starts the binding and does not pay, so the user must confirm again.
	 */
	private Handler umsUnipayOrderHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			finishProgress();
			comfireChargeBtn.setEnabled(true);
			String result = (String)msg.obj;
			if(result != null && !result.equals("网络连接错误")){
				String orderNo = null;
				try {
					BaseResponse<Object> jsonObjectResult = JSON.parseObject(result,new TypeReference<BaseResponse<Object>>(){});
					if(jsonObjectResult.getCode() == ResponseCodeConstants.success){
						JSONObject jsonObj = (JSONObject)jsonObjectResult.getData();
						JSONObject jsonObj1 = jsonObj.getJSONObject("payInfo");
						orderNo = jsonObj1.getString("merOrderId");
						retTradeNo = orderNo;
						Bundle args = new Bundle();
						args.putString("merchantId", jsonObj1.getString("merchantId"));
						args.putString("merchantUserId", jsonObj1.getString("merchantUserId"));
						args.putString("merOrderId", jsonObj1.getString("merOrderId"));
						args.putString("amount", jsonObj1.getString("amount"));
						args.putString("mobile", jsonObj1.getString("mobile"));
						args.putString("sign", jsonObj1.getString("sign"));
						args.putString("mode", jsonObj1.getString("mode"));
						args.putString("notifyUrl", jsonObj1.getString("notifyUrl"));
						args.putBoolean("isProductEnv", true);
						try {
	                        if(ServiceManager.getInstance().mUmsQuickPayService == null) {
	                            ServiceManager.getInstance().bindQuickPayService(getApplicationContext());
	                        }else{
	                            ServiceManager.getInstance().mUmsQuickPayService.payOrder(args, new PayOrderResultListener());
	                        }
	                    } catch (RemoteException e) {
	                        e.printStackTrace();
	                    }
					}else{
						showToast(jsonObjectResult.getMsg());
					}
				} catch (Exception e) {
					finishProgress();
					showToast("充值失败");
					e.printStackTrace();
				}
			}else{
				finishProgress();
				showToast("充值失败,服务器异常,或已断开与服务器的连接,请稍后再试!");
			}
		}
	};
	
	/**
	 * Handles the WeChat order reply. A success code stores orderNo in retTradeNo and reads
	 * payInfo as a WeiXinPayInfo, and any failure resets retTradeNo to null. With both present,
	 * the handler registers the appId and sends a PayReq built from those fields; nothing in this
	 * class reads the WeChat result.
	 */
	private Handler wechatPayHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {

			finishProgress();
			comfireChargeBtn.setEnabled(true);
			String result = (String)msg.obj;
			if(result != null && !result.equals("网络连接错误")){
				try {
					BaseResponse<Object> jsonObjectResult = JSON.parseObject(result,new TypeReference<BaseResponse<Object>>(){});
					if(jsonObjectResult.getCode() == ResponseCodeConstants.success){
						JSONObject jsonObj = (JSONObject)jsonObjectResult.getData();
						String orderNo = jsonObj.getString("orderNo");
						retTradeNo = orderNo;
						PaymentPlanChooseActivity.retTradeNo = null;
						weixinPayInfo = jsonObj.getObject("payInfo", WeiXinPayInfo.class);
					}else{
						showToast(jsonObjectResult.getMsg());
						retTradeNo = null;
						return;
					}
				} catch (Exception e) {
					finishProgress();
					showToast("充值失败");
					retTradeNo = null;
					return;
				}
				
				if (retTradeNo != null && retTradeNo.length() != 0 && weixinPayInfo != null) {
					if(weixinPayInfo != null){
						wxapi = WXAPIFactory.createWXAPI(mContext, null);
						wxapi.registerApp(weixinPayInfo.getAppId());
						PayReq req = new PayReq();
						req.appId = weixinPayInfo.getAppId();
						req.partnerId = weixinPayInfo.getPartnerId();
						req.prepayId = weixinPayInfo.getPrepayId();
						req.nonceStr = weixinPayInfo.getNonceStr();
						req.timeStamp = weixinPayInfo.getTimeStamp();
						req.packageValue = weixinPayInfo.getPkg();
						req.sign = weixinPayInfo.getSign();
						wxapi.sendReq(req);
					}
				}else{
					//显示获取订单提示框
					AlertDialog.Builder builder = new AlertDialog.Builder(RechargeActivity.this);
					builder.setTitle("错误提示");
					builder.setMessage("获取充值订单错误,请稍后再试!");
					builder.setNegativeButton("确定",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				}
			}else{
				finishProgress();
				showToast("充值失败,服务器异常,或已断开与服务器的连接,请稍后再试!");
			}
		
		}
		
	};
	
	/**
	 * Closes the progress and clears retTradeNo whatever the server replied.
	 */
	Handler cancleRechargeHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			finishProgress();
			retTradeNo = null;
			super.handleMessage(msg);
		}
		
	};
	
	/**
	 * Checks the order state on the Alipay path. State 8 fills the display fields, passes the
	 * detail to RechargeSuccessActivity and finishes this page; any other state shows a "not
	 * credited" toast. Parse errors are swallowed.
	 */
	Handler getRechargeOrderState = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case 1:
				String result = (String)msg.obj;
				try {
					if(!result.equals("网络连接错误")){
						BaseResponse<RechargeOrderDetail> roDetailResp = JSON.parseObject(result,new TypeReference<BaseResponse<RechargeOrderDetail>>(){});
						if(roDetailResp.getCode() == ResponseCodeConstants.success){
							RechargeOrderDetail roDetail = roDetailResp.getData();
							if(roDetail.getOrderState()==8){
								Intent successIntent = new Intent();
								successIntent.setClass(mContext, RechargeSuccessActivity.class);
								roDetail.setProductName("示例账户充值");
								roDetail.setRechargeMethod("支付宝支付");
								roDetail.setTradeType("即时到账");
								roDetail.setOrderNo(retTradeNo);
								successIntent.putExtra("rechargeOrderDetail", roDetail);
								startActivity(successIntent);
								finish();
							}else{
								showToast("充值未到账");
							}
						}
					}
				} catch (Exception e) {
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Checks the order state on the UnionPay and quick-pay paths; it is called from
	 * onActivityResult and PayOrderResultListener. State 8 opens the success page with UnionPay
	 * labels. A state other than 8 shows no message, while parse errors show a toast.
	 */
	Handler getUnionRechargeOrderState = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			finishProgress();
			switch (msg.what) {
			case 1:
				String result = (String)msg.obj;
				try {
					if(!result.equals("网络连接错误")){
						BaseResponse<RechargeOrderDetail> roDetailResp = JSON.parseObject(result,new TypeReference<BaseResponse<RechargeOrderDetail>>(){});
						if(roDetailResp.getCode() == ResponseCodeConstants.success){
							RechargeOrderDetail roDetail = roDetailResp.getData();
							if(roDetail.getOrderState()==8){
								Intent successIntent = new Intent();
								successIntent.setClass(mContext, RechargeSuccessActivity.class);
								roDetail.setProductName("示例账户充值");
								roDetail.setRechargeMethod("银联支付");
								roDetail.setTradeType("即时到账");
								roDetail.setOrderNo(retTradeNo);
								successIntent.putExtra("rechargeOrderDetail", roDetail);
								startActivity(successIntent);
								finish();
							}
						}
					}
				} catch (Exception e) {
					showToast("获取支付状态失败");
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	
	
	/**
	 * Shows the balance from the wallet summary, formatted by StringUtils.formatFloat2Str with a ¥
	 * prefix. A failure code shows the server message, and the marker text or what -1 shows a
	 * connection error.
	 */
	private Handler userWalletSummaryHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			finishProgress();
			switch (msg.what) {
			case -1:
				showToast("服务器异常,或已断开与服务器的连接,请稍后再试!");
				break;
			case 1:
				String result = (String) msg.obj;
				if (!result.equals("网络连接错误")) {
					BaseResponse<WalletSumary> userWalletSumaryResp = JSON
							.parseObject(result,
									new TypeReference<BaseResponse<WalletSumary>>() {
									});
					if (userWalletSumaryResp.getCode() == ResponseCodeConstants.success) {
						WalletSumary mWalletSumary = userWalletSumaryResp.getData();
						accountRemaindText.setText("￥"
								+ StringUtils.formatFloat2Str(mWalletSumary.getBalance()));
					} else {
						showToast("获取账户信息失败:" + userWalletSumaryResp.getMsg());
					}
				} else {
					showToast("服务器异常,或已断开与服务器的连接,请稍后再试!");
				}
				break;
			}
		}
	};
	
	/**
	 * Receives results of the location request started on confirm; a success with a location
	 * triggers submitLocation, and a failure is ignored.
	 */
	private Handler mLocationHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(msg.what == GalvirelAutoApplication.location_success){
				if(GalvirelAutoApplication.mGCJ02Location != null){
					submitLocation();
				}
			}else if(msg.what == GalvirelAutoApplication.location_fail){
			}
		};
	};
}
