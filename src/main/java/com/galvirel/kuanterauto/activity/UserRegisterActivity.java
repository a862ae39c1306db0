/*
 * Runs the first step of phone registration: it checks the entered phone number and then requests
 * a verification code before opening UserNextRegisterActivity. Before the code request, it may
 * fetch the app's location config from the server and cache it in a static field. It may then
 * require or suggest a location fix, depending on the registration location option in that config.
 * The network steps use OkHttp callbacks that switch back to the UI thread. Each one ends in
 * validCodeLogin, whose handler opens the next screen with the phone number.
 */
package com.galvirel.kuanterauto.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.baidu.location.BDLocation;
import com.galvirel.kuanterauto.GalvirelAutoApplication;
import com.galvirel.kuanterauto.R;
import com.galvirel.kuanterauto.api.LoginApi;
import com.galvirel.kuanterauto.model.AppCommonConfigInfo;
import com.galvirel.kuanterauto.model.AppLocationConfigInfo;
import com.galvirel.kuanterauto.model.BaseResponse;
import com.galvirel.kuanterauto.model.ResponseCodeConstants;
import com.galvirel.kuanterauto.model.UserInfo;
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
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

public class UserRegisterActivity extends BaseActivity implements
		View.OnClickListener {

	private DataLoader dataLoader;
	public GalvirelAutoApplication mApplication;
	
	private ImageButton backToHomeBtn;
	private TextView agreement_textview;
	private EditText userPhoneNo;
	private Button nextr_btn;
	/**
	 * Kept in a field because validCodeLogin may run later from an async callback and reads the
	 * number from here.
	 */
	private String userPhoneNoStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_register_activity);
		mApplication = GalvirelAutoApplication.getInstance();
		mApplication.addActivity(this);
		dataLoader = new DataLoader(this);
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		// Screen size in pixels; submitLocation sends it as imageWidth and imageHeight.
		width = metric.widthPixels;
		height = metric.heightPixels;
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mApplication.finishActivity(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.backToHomeBtn:
	            Intent intent = new Intent();
	            intent.setClass(this, UserLoginActivity.class);
	            startActivity(intent);
	            finish();
	            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
				break;
			case R.id.agreement_textview:
				Intent agreementIntent = new Intent(this, WebViewActivity.class);
				agreementIntent.putExtra("title", "服务协议");
				agreementIntent.putExtra("url", "file:///android_asset/www/privacy.html");
				startActivity(agreementIntent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				break;
			case R.id.nextr_btn:
				userPhoneNoStr = userPhoneNo.getText().toString();
				// An empty or invalid number stops here with a toast, before any network call.
				if(!StringUtils.isNotEmpty(userPhoneNoStr) || !StringUtils.isPhoneNum(userPhoneNoStr)){
					showToast("请输入正确的手机号");
					return;
				}
				// The config is cached in a static field on the application, so it is fetched at
				// most until one successful response sets it.
				if(GalvirelAutoApplication.mAppLocationConfigInfo==null){
					Request request = new Request.Builder().url("http://api.carservice.example/v3/config/get").build();
					// OkHttp runs these callbacks on a background thread, so any work that touches
					// views or starts the code request is posted back with runOnUiThread.
					client.newCall(request).enqueue(new Callback() {
						@Override
						public void onFailure(Request request, IOException e) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									validCodeLogin();
								}
							});
						}
						@Override
						public void onResponse(Response response) throws IOException {
							// The body is read on the background thread, because the stream must
							// not be read on the UI thread.
							final String responStr = response.body().string();
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (responStr != null && !responStr.equals("网络连接错误")) {
										try {
											BaseResponse<AppCommonConfigInfo> appConfigInfoResp =JSON.parseObject(responStr, 
													new TypeReference<BaseResponse<AppCommonConfigInfo>>() {});
											if(appConfigInfoResp.getCode()==ResponseCodeConstants.success){
												// Only a success code stores the config; any other
												// code or a parse error falls back to requesting the
												// code without the location step.
												GalvirelAutoApplication.mAppLocationConfigInfo=appConfigInfoResp.getData().getLocationConfig();
												submitLocationOption();
											}else{
												validCodeLogin();
											}
										} catch (Exception e) {
											validCodeLogin();
											e.printStackTrace();
										}
									} else {
										showToast("");
									}
								}
							});
						}
					});
				}else{
					submitLocationOption();
				}
				break;
			default:
				break;
		}
	}
	/**
	 * One client is shared by the config fetch and submitLocation.
	 */
	private OkHttpClient client = new OkHttpClient();
	private int width;
	private int height;
	/**
	 * 初始化布局
	 */
	private void initView() {
		backToHomeBtn = (ImageButton) findViewById(R.id.backToHomeBtn);
		backToHomeBtn.setOnClickListener(this);
		agreement_textview = (TextView) findViewById(R.id.agreement_textview);
		agreement_textview.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );
		agreement_textview.setOnClickListener(this);
		userPhoneNo = (EditText) findViewById(R.id.userPhoneNo);
		nextr_btn = (Button) findViewById(R.id.nextr_btn);
		nextr_btn.setOnClickListener(this);
	}

	/**
	 * 按注册定位配置决定是否先定位再获取验证码
	 */
	private void submitLocationOption(){
		// In blocking mode a location is required: without a cached fix, a location request is
		// started; with one, the code is requested only if the GPS check passes.
		if (AppLocationConfigInfo.location_option_block.equals(GalvirelAutoApplication.mAppLocationConfigInfo.getRegistLocationOption())) {
			if (GalvirelAutoApplication.mGCJ02Location==null) {
				// Receives the result of the location request; a location is submitted only when
				// the request succeeds and a fix is actually cached.
				Handler mLocationRequstHandler = new Handler() {
					public void handleMessage(android.os.Message msg) {
						if (msg.what == GalvirelAutoApplication.location_success) {
							if (GalvirelAutoApplication.mGCJ02Location != null) {
								submitLocation();
							}
						} else if (msg.what == GalvirelAutoApplication.location_fail) {
							showToast("定位信息失败,无法注册/登录.."); 
						}
					}
				};
				// The location request starts only when isGpsEnable returns true; otherwise this
				// call does nothing further.
				if(CommonSettingDialogUtils.isGpsEnable(this, true, GalvirelAutoApplication.mAppLocationConfigInfo.getRegistLocationTips(), null)){
					GalvirelAutoApplication.locationType=7;
					GalvirelAutoApplication.getInstance().startRequest(mLocationRequstHandler);
				}
			}else{
				if(CommonSettingDialogUtils.isGpsEnable(this, true, GalvirelAutoApplication.mAppLocationConfigInfo.getRegistLocationTips(), null)){
					validCodeLogin();
				}
			}
		}else if (AppLocationConfigInfo.location_option_warning.equals(GalvirelAutoApplication.mAppLocationConfigInfo.getRegistLocationOption()) && !GalvirelAutoApplication.regist_refuse) {
			OnSettingRefuseInterface onRefuse=new OnSettingRefuseInterface() {
				@Override
				public void onRefuse() {
					// Recording the refusal in a static flag means the warning is not shown again
					// while the application's state lasts, and registration continues without
					// location.
					GalvirelAutoApplication.regist_refuse=true;
					validCodeLogin();
				}
			};
			if(CommonSettingDialogUtils.isGpsEnable(this, !GalvirelAutoApplication.regist_refuse, GalvirelAutoApplication.mAppLocationConfigInfo.getRegistLocationTips(), onRefuse)){
				validCodeLogin();
			}
		}else{
			// Any other option value, or warning mode after a refusal, goes straight to the code
			// request.
			validCodeLogin();
		}
	}
	
	private void submitLocation() {
		BDLocation mLocation = GalvirelAutoApplication.mGCJ02Location;
		if (mLocation!=null) {
			// Milliseconds since the epoch, sent as a string with the device ID, coordinates,
			// address parts and screen size.
			String timestamp = String.valueOf(System.currentTimeMillis());
			RequestBody formBody = new FormEncodingBuilder()
					.add("timestamp", timestamp)
					.add("deviceId", AppInfoCollectUtil.getDeviceId(mContext))
					.add("uLon", String.valueOf(mLocation.getLongitude()))
					.add("uLat", String.valueOf(mLocation.getLatitude()))
					.add("province", mLocation.getProvince())
					.add("city", mLocation.getCity())
					.add("district", mLocation.getDistrict())
					.add("address", mLocation.getAddrStr())
					.add("imageWidth", String.valueOf(width))
					.add("imageHeight", String.valueOf(height)).build();
			Request request = new Request.Builder().url("http://api.carservice.example/v3/activity/submitLocation").post(formBody).build();
			// Both callbacks end in validCodeLogin, so a failed location upload never blocks
			// registration.
			client.newCall(request).enqueue(new Callback() {
				@Override
				public void onFailure(Request request, IOException e) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							validCodeLogin();
						}
					});
				}
				@Override
				public void onResponse(Response response) throws IOException {
					final String result = response.body().string();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Any response, whatever its HTTP status, records the submit time in
							// memory and in preferences and stores the raw body as banner data.
							GalvirelAutoApplication.submitTime = System.currentTimeMillis();
							SharePrefenceUtil.setLocationSubmitTime(mContext, GalvirelAutoApplication.submitTime);
							SharePrefenceUtil.setBannerData(mContext, result);
							validCodeLogin();
						}
					});
				}
			});
		}else{
			validCodeLogin();
		}
	}
	
	/**
	 * Shows progress, which mGetRegisterVerifyCodeHandler removes when the reply arrives.
	 */
	private void validCodeLogin(){
		showProgress("获取数据中...");
		LoginApi.userRegisterVerifyCode(AccessTokenUtil.getAccessToken(mContext), userPhoneNoStr, dataLoader,
				mGetRegisterVerifyCodeHandler, mContext);
	}
	
	Handler mGetRegisterVerifyCodeHandler = new Handler() {
		public void handleMessage(android.os.Message registerMsg) {
			finishProgress();
			switch (registerMsg.what) {
			case -1:
				showToast("服务器异常,或已断开与服务器的连接,请稍后再试!");
				// A failed request closes this screen instead of letting the user retry in place.
				finish();
				break;
			case 1:
				String registerResponseStr = (String) registerMsg.obj;
				if (!registerResponseStr.equals("网络连接错误")) {
					try {
						BaseResponse<UserInfo> registerResponse = JSON.parseObject(registerResponseStr,
								new TypeReference<BaseResponse<UserInfo>>() {});
						if (registerResponse.getCode() == ResponseCodeConstants.success) {
				            Intent intent = new Intent();
				            // UserNextRegisterActivity reads the number under this key, so the two
				            // names must stay the same.
				            intent.putExtra("phoneCode", userPhoneNoStr);
				            intent.setClass(mContext, UserNextRegisterActivity.class);
				            startActivity(intent);
				            finish();
						} else {
							showToast(registerResponse.getMsg());
						}
					} catch (Exception e) {
						showToast("验证失败");
						e.printStackTrace();
					}
				} else {
					showToast("验证失败,网络错误!");
				}
				break;
			}
		};
	};
}
