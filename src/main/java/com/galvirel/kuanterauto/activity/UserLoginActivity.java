/*
 * Signs a member in with a phone number and a numeric password, and links to the SMS-login and
 * registration screens. The login button checks the input and network, then hands the account and
 * the MD5 of the password to LoginApi along with mLoginHandler. mLoginHandler gets back either a
 * raw response string (what 1) or a failure (what -1). On a token response it stores the
 * AccessToken in preferences, opens MainSlidingActivity and closes this screen. Every other
 * outcome shows a toast and leaves the form in place.
 */
package com.galvirel.kuanterauto.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galvirel.kuanterauto.GalvirelAutoApplication;
import com.galvirel.kuanterauto.R;
import com.galvirel.kuanterauto.api.LoginApi;
import com.galvirel.kuanterauto.model.AccessToken;
import com.galvirel.kuanterauto.model.ResponseCodeConstants;
import com.galvirel.kuanterauto.utils.DataLoader;
import com.galvirel.kuanterauto.utils.MD5;
import com.galvirel.kuanterauto.utils.SharePrefenceUtil;
import com.galvirel.kuanterauto.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 会员登陆
 * 
 */
@SuppressLint("HandlerLeak")
public class UserLoginActivity extends BaseActivity implements
		View.OnClickListener {

	private Button login_btn;
	private EditText account_number_et ;
	private EditText password_et ;
	private TextView sms_password_view;
	private TextView user_register_view;
	/**
	 * Copied from the input fields on each login tap, so these keep the last values submitted, not
	 * live field contents.
	 */
	private String account_number;
	private String password;
	/**
	 * Kept so onDestroy can close the soft keyboard opened for either text field.
	 */
	InputMethodManager inputMethodManager = null;
	public GalvirelAutoApplication mApplication;
	private DataLoader dataLoader;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_login_activity);
		this.mApplication = GalvirelAutoApplication.getInstance();
		// Registers this screen with the application's activity list.
		this.mApplication.addActivity(this);
		dataLoader = new DataLoader(this);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		login_btn = (Button) findViewById(R.id.login_btn);
		account_number_et = (EditText) findViewById(R.id.account_number);
		password_et = (EditText) findViewById(R.id.password_et);
		password_et.setTransformationMethod(PasswordTransformationMethod
				.getInstance());
		// Caps the password at six characters. The prompt asks for a numeric password, but the
		// filter itself limits only length.
		InputFilter[] filters = { new InputFilter.LengthFilter(6) };
		password_et.setFilters(filters);
		login_btn.setOnClickListener(this);
		sms_password_view = (TextView) findViewById(R.id.sms_password_view);
		user_register_view = (TextView) findViewById(R.id.user_register_view);
		sms_password_view.setOnClickListener(this);
		user_register_view.setOnClickListener(this);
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
		// Both fields are cleared separately so the keyboard closes whichever one has focus. This
		// runs before super.onDestroy while the windows still exist.
		inputMethodManager.hideSoftInputFromWindow(account_number_et.getWindowToken(), 0); 
		inputMethodManager.hideSoftInputFromWindow(password_et.getWindowToken(), 0); 
		super.onDestroy();
	}
	
	/**
	 * 返回主页面
	 * 
	 * @param v
	 */
	public void backHome(View v) {
		Intent intent = new Intent();
		intent.setClass(this, MainSlidingActivity.class);
		startActivity(intent);
		// The transition is set after finish() so that it applies to leaving this screen: the old
		// screen exits to the right and the home screen enters from the left.
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.sms_password_view:
			Intent smsintent = new Intent(UserLoginActivity.this,
					UserSmsLoginActivity.class);
			startActivity(smsintent);
			break;
		case R.id.user_register_view:
			Intent registerintent = new Intent(UserLoginActivity.this,
					UserRegisterActivity.class);
			startActivity(registerintent);
			break;
		case R.id.login_btn:
			account_number = account_number_et.getText().toString();
			password = password_et.getText().toString();

			// The account must be non-empty and must pass StringUtils.isPhoneNum. An empty field
			// fails the first test, so the phone check never sees it.
			if (!StringUtils.isNotEmpty(account_number) || !StringUtils.isPhoneNum(account_number)) {
				showToast("请输入正确的手机号");
				return;
			}
			// Only an empty password is rejected here. Its length is already capped at six by the
			// input filter.
			if ("".equals(password)) {
				showToast("请输入数字密码");
				return;
			}else{
                	// The progress dialog is shown only after the network check passes, so
                	// mLoginHandler is the only place that dismisses it.
                	if(isNetworkEnable()){
                		showProgress("登录中...");
                        LoginApi.getUserAccessToken(account_number,
                                MD5.GetMD5Code(password),dataLoader, mLoginHandler,mContext);
                	}else{
        				showToast("网络不可用!");
        			}

			}
			break;

		default:
			break;
		}
	}
	/**
	 * Runs on the UI thread. Both message codes dismiss the progress dialog before doing anything
	 * else.
	 */
	Handler mLoginHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				finishProgress();
				String result = (String) msg.obj;
				// A null result or the connection-error text is reported as a wrong username or
				// password.
				if (result == null || result.equals("网络连接错误")) {
					showToast("登录失败,用户名或者密码错误!");
					return;
                }

				try {
					JSONObject retJsonObj = JSON.parseObject(result);
					// Any top-level "error" key is treated as a failed login, whatever its value.
					if(retJsonObj.containsKey("error")){
						showToast("登录失败,用户名或者密码错误!");
						return;
					}
					
					// A body with "msg" is treated as a status reply, never as a token. The toast
					// appears only when "code" is present and not success, and the method returns
					// in every case. For example, {"code":success,"msg":"ok"} shows nothing and
					// does not log in.
					if(retJsonObj.containsKey("msg")){
						Integer code = retJsonObj.getInteger("code");
						String msg1 = retJsonObj.getString("msg");
						if(code != null && code != ResponseCodeConstants.success){
							showToast(msg1);
						}
						return;
					}
					
					// Only a body with neither "error" nor "msg" reaches this point and is bound
					// to AccessToken.
					AccessToken rAccessToken = JSON.parseObject(result, AccessToken.class);
					SharePrefenceUtil.saveAccessToken(rAccessToken, mContext);
                    Intent toMainActIntent = new Intent();
    				toMainActIntent.setClass(mContext, MainSlidingActivity.class);
    				startActivity(toMainActIntent);
    				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					finish();
				} catch (Exception e) {
					// Covers malformed JSON and any failure while saving the token or starting the
					// main screen.
					showToast("登录失败");
					e.printStackTrace();
				}
				break;
			case -1:
				finishProgress();
				showToast("服务器异常,或已断开与服务器的连接,请稍后再试!");
				break;
			}
		}
	};
}
