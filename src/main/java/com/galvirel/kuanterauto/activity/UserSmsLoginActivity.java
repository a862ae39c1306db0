/*
 * Runs a login screen that signs in with a phone number and an SMS code. Tapping the code button
 * sends a code request, and a successful reply starts a 120-second countdown on the button.
 * Tapping login sends the number and code for verification. A successful check returns a password,
 * which is then used to request an access token. The token is saved and the main screen opens.
 * account_number is set in onClick and read later in mLoginVerifyHandler, and remaindSeconds is
 * shared across every run of the countdown runnable.
 */
package com.galvirel.kuanterauto.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.galvirel.kuanterauto.GalvirelAutoApplication;
import com.galvirel.kuanterauto.R;
import com.galvirel.kuanterauto.api.LoginApi;
import com.galvirel.kuanterauto.model.AccessToken;
import com.galvirel.kuanterauto.model.BaseResponse;
import com.galvirel.kuanterauto.model.ResponseCodeConstants;
import com.galvirel.kuanterauto.utils.AccessTokenUtil;
import com.galvirel.kuanterauto.utils.DataLoader;
import com.galvirel.kuanterauto.utils.SharePrefenceUtil;
import com.galvirel.kuanterauto.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

@SuppressLint("HandlerLeak")
public class UserSmsLoginActivity extends BaseActivity implements View.OnClickListener {
	private EditText userPhoneNo;
	private EditText validateCode;
	private Button login_btn, getValidCodeBtn;
	private DataLoader dataLoader;
	/**
	 * Set only when login is tapped, then read by mLoginVerifyHandler for the token request, so it
	 * holds the number from the most recent login tap.
	 */
	private String account_number;
	public GalvirelAutoApplication mApplication;
	InputMethodManager inputMethodManager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_smslogin_activity);
		// This one loader is passed to every LoginApi call on this screen.
		dataLoader = new DataLoader(this);
		mApplication = GalvirelAutoApplication.getInstance();
		mApplication.addActivity(this);
		userPhoneNo = (EditText) findViewById(R.id.userPhoneNo);
		validateCode = (EditText) findViewById(R.id.validateCode);
		getValidCodeBtn = (Button) findViewById(R.id.getValidCodeBtn);
		getValidCodeBtn.setOnClickListener(this);
		login_btn = (Button) findViewById(R.id.login_btn);
		inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		login_btn.setOnClickListener(this);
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
		// Removing the countdown stops countTimePlay from posting itself again after the screen is
		// destroyed.
		mHandler.removeCallbacks(countTimePlay);
		mApplication.finishActivity(this);
	}

	/**
	 * 回到前页
	 * @param view
	 */
	public void backHome(View view) {
		Intent intent = new Intent();
		intent.setClass(this, UserLoginActivity.class);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	/**
	 * Receives the code request result: what 1 carries a response string or the network-error
	 * text, and what -1 means the server failed. Both failure paths stop the countdown and restore
	 * the button label.
	 */
	Handler mGetValidCodeHander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 关闭进度条显示
			finishProgress();
			switch (msg.what) {
			case 1:
				String msgStr = (String) msg.obj;
				// The network-error text is matched literally, so any other string is parsed as
				// JSON.
				if (msgStr.equals("网络连接错误")) {
					mHandler.removeCallbacks(countTimePlay);
					getValidCodeBtn.setText("获取验证码");
					getValidCodeBtn.setEnabled(true);
				} else {
					try {
						BaseResponse<Object> validCodeResp = JSON.parseObject(
								msgStr, new TypeReference<BaseResponse<Object>>() {
								});
						if (validCodeResp.getCode() == ResponseCodeConstants.success) {
							// A zero delay starts the countdown at once, and each run then
							// schedules the next one.
							mHandler.postDelayed(countTimePlay, 0);
							getValidCodeBtn.setEnabled(false);
						} else {
							getValidCodeBtn.setEnabled(true);
							showToast(validCodeResp.getMsg());
						}
					} catch (Exception e) {
						getValidCodeBtn.setEnabled(true);
						showToast("获取验证码失败");
						e.printStackTrace();
					}
				}

				break;
			case -1:
				showToast("服务器异常,或已断开与服务器的连接,请稍后再试!");
				mHandler.removeCallbacks(countTimePlay);
				getValidCodeBtn.setText("获取验证码");
				getValidCodeBtn.setEnabled(true);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Handles the first login step. On success it keeps the progress dialog open, because
	 * mLoginHandler closes it after the token request.
	 */
	Handler mLoginVerifyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String resultMsg = (String) msg.obj;
				if (resultMsg != null && !resultMsg.equals("网络连接错误")) {
					try {
						BaseResponse<JSONObject> retJsonObj = JSON.parseObject(resultMsg,
								new TypeReference<BaseResponse<JSONObject>>(){});
						if (retJsonObj.getCode() == ResponseCodeConstants.success) {
							// The password from the verify response is lowercased and becomes the
							// credential for the token request, along with the stored
							// account_number.
							String password = retJsonObj.getData().getString("password");
							LoginApi.getUserAccessToken(account_number, password.toLowerCase(), dataLoader,
									mLoginHandler, mContext);
						} else if (retJsonObj.getCode() == ResponseCodeConstants.login_password_error) {
							finishProgress();
							getValidCodeBtn.setEnabled(true);
							showToast(retJsonObj.getMsg());
						} else {
							finishProgress();
							showToast(retJsonObj.getMsg());
						}
					} catch (Exception e) {
						finishProgress();
						showToast("登录失败");
						e.printStackTrace();
					}
				} else {
					finishProgress();
					showToast("登录失败,验证密码错误!");
				}
				break;
			case -1:
				finishProgress();
				showToast("服务器异常,或已断开与服务器的连接,请稍后再试!");
			default:
				break;
			}

		}
	};

	/**
	 * Handles the token request. It closes the progress dialog first, for every result with what 1
	 * or -1.
	 */
	Handler mLoginHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					finishProgress();
					String resultMsg = (String) msg.obj;
					if (resultMsg != null && !resultMsg.equals("网络连接错误")) {
						try {
							JSONObject retJsonObj = JSON.parseObject(resultMsg);
							// Keys are checked in order: "error" means bad credentials, "msg"
							// means a server message, and anything else is parsed as an
							// AccessToken.
							if (retJsonObj.containsKey("error")) {
								showToast("登录失败,用户名或者密码错误!");
							} else if(retJsonObj.containsKey("msg")){
								Integer code = retJsonObj.getInteger("code");
								String errorMsg = retJsonObj.getString("msg");
								// The message is shown only when a code is present and is not
								// success. Otherwise nothing is shown and the user stays here.
								if(code != null && code != ResponseCodeConstants.success){
									showToast(errorMsg);
								}
							} else {
								AccessToken rAccessToken = JSON.parseObject(resultMsg,
										AccessToken.class);
								// The token is saved before the main screen is started, so that
								// screen can read it.
								SharePrefenceUtil.saveAccessToken(rAccessToken, mContext);
								Intent toMainActIntent = new Intent();
								toMainActIntent.setClass(mContext, MainSlidingActivity.class);
								startActivity(toMainActIntent);
								overridePendingTransition(R.anim.in_from_right,
										R.anim.out_to_left);
								finish();
							}
						} catch (Exception e) {
							showToast("登录失败");
							e.printStackTrace();
						}
					} else {
						showToast("登录失败,用户名或者密码错误!");
					}
					break;
				case -1:
					finishProgress();
					showToast("服务器异常,或已断开与服务器的连接,请稍后再试!");
				default:
					break;
			}
		}

	};

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {

		int id = v.getId();
		switch (id) {
		case R.id.login_btn:
			// Kept in a field because the verify handler needs the same number for the token
			// request.
			account_number = userPhoneNo.getText().toString();
			String validCodeStr = validateCode.getText().toString();
			if (StringUtils.isNotEmpty(account_number)
					&& StringUtils.isPhoneNum(account_number)) {
				// The code is checked for emptiness only after the phone number passes both
				// checks.
				if (!StringUtils.isNotEmpty(validCodeStr)) {
					showToast("请输入验证码");
					return;
				}
				if (isNetworkEnable()) {
					showProgress("登录验证中...");
					LoginApi.userLoginVerify(AccessTokenUtil.getAccessToken(mContext), account_number,
							validCodeStr, dataLoader, mLoginVerifyHandler,
							mContext);
				} else {
					showToast("网络不可用,请先检查您的网络!");
				}
			} else {
				showToast("请输入正确的手机号");
			}

			break;
		case R.id.getValidCodeBtn:
			String userPhoneNoStr = userPhoneNo.getText().toString();
			if (!StringUtils.isNotEmpty(userPhoneNoStr)) {
				showToast("手机号不许为空");
				break;
			}
			if (!StringUtils.isPhoneNum(userPhoneNoStr)) {
				showToast("手机号输入格式不正确");
				break;
			}
			LoginApi.userLoginValidCode(AccessTokenUtil.getAccessToken(mContext), userPhoneNoStr, dataLoader,
					mGetValidCodeHander, mContext);
			// The button is disabled right after the request is sent, which blocks repeat taps.
			// The result handler enables it again on failure.
			getValidCodeBtn.setEnabled(false);
			break;
		default:
			break;
		}

	}

	private Handler mHandler = new Handler();
	/**
	 * The countdown starts at 120 and is set back to 120 when it reaches zero, ready for the next
	 * request.
	 */
	private int remaindSeconds = 120;
	Runnable countTimePlay = new Runnable() {
		@Override
		public void run() {
			// Example: the first run sees 120, schedules the next run, and shows 119. The 120th
			// run shows 0. The 121st run, about 120 seconds after the first, restores the label
			// and enables the button.
			if (remaindSeconds > 0) {
				mHandler.postDelayed(countTimePlay, 1000);
				--remaindSeconds;
				getValidCodeBtn.setText(remaindSeconds + "秒后重新获取");
			} else {
				getValidCodeBtn.setText("获取验证码");
				getValidCodeBtn.setEnabled(true);
				remaindSeconds = 120;
			}
		}
	};
}
