/*
 * Runs the second step of phone registration: it shows the phone number passed in the intent, lets
 * the user request a verification code, and submits that code with a six-character password. Code
 * requests and registration calls go through LoginApi and report back to two handlers:
 * mGetValidCodeHandler and registerHandler. The countTimePlay runnable re-posts itself on mHandler
 * once a second to run a 120-second resend countdown. The countdown starts as soon as the view is
 * built. Each handler either restarts or stops the countdown and re-enables the buttons it
 * disabled.
 */
package com.galvirel.kuanterauto.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.galvirel.kuanterauto.GalvirelAutoApplication;
import com.galvirel.kuanterauto.R;
import com.galvirel.kuanterauto.api.LoginApi;
import com.galvirel.kuanterauto.model.BaseResponse;
import com.galvirel.kuanterauto.model.ResponseCodeConstants;
import com.galvirel.kuanterauto.utils.AccessTokenUtil;
import com.galvirel.kuanterauto.utils.DataLoader;
import com.galvirel.kuanterauto.utils.MD5;
import com.galvirel.kuanterauto.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

public class UserNextRegisterActivity extends BaseActivity implements
		View.OnClickListener {
	private DataLoader dataLoader;
	public GalvirelAutoApplication mApplication;
	private ImageButton backToHomeBtn;
	private TextView security_code_phone, obtain_securitycode_view;
	private EditText securitycode_edit, registerloginpsw_edit;
	private Button ok_btn;
	private Intent getIntent;
	private String phonecode, securitycodeStr, registerloginpswStr;
	/**
	 * Main-thread handler that only schedules the countdown runnable; onDestroy removes its
	 * pending callbacks.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Seconds left before a new code may be requested; counts down from 120 to 0 and is reset to
	 * 120 when the countdown ends or the register call fails.
	 */
	private int remaindSeconds = 120;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_nextregister_activity);
		dataLoader = new DataLoader(this);
		mApplication = GalvirelAutoApplication.getInstance();
		mApplication.addActivity(this);
		getIntent = getIntent();
		// Set by UserRegisterActivity under the same key after the server accepts the first code
		// request; it is the number both API calls use.
		phonecode = getIntent.getStringExtra("phoneCode");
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
		// Without this the self-reposting runnable would keep firing and writing to the view after
		// the activity is gone.
		mHandler.removeCallbacks(countTimePlay);
		mApplication.finishActivity(this);
	}

	@Override
	public void onClick(View v) {
		// Both fields are read on every click, whichever view was tapped, so the ok_btn branch
		// sees the current text.
		securitycodeStr = securitycode_edit.getText().toString();
		registerloginpswStr = registerloginpsw_edit.getText().toString();
		switch (v.getId()) {
		case R.id.backToHomeBtn:
			Intent intent = new Intent();
			intent.setClass(this, UserRegisterActivity.class);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;
		case R.id.obtain_securitycode_view:
			LoginApi.userRegisterVerifyCode(
					AccessTokenUtil.getAccessToken(mContext), phonecode,
					dataLoader, mGetValidCodeHandler, mContext);
			// Disabled so the user cannot send duplicate requests; mGetValidCodeHandler or the end
			// of the countdown enables it again.
			obtain_securitycode_view.setEnabled(false);
			break;
		case R.id.ok_btn:
			if (!StringUtils.isNotEmpty(securitycodeStr)) {
				showToast("请输入正确的验证码");
				return;
			}

			if (!StringUtils.isNotEmpty(registerloginpswStr)) {
				showToast("请输入登录密码");
				return;
			}

			// Together with the LengthFilter(6) set in initView, only a password of exactly six
			// characters gets past this check.
			if (registerloginpswStr.length() < 6) {
				showToast("您的登录密码长度少于六位.");
				return;
			}
			// The password leaves the device only as its MD5 hash; ok_btn stays disabled until
			// registerHandler handles the reply.
			LoginApi.userRegister(AccessTokenUtil.getAccessToken(mContext),
					phonecode, securitycodeStr, MD5.GetMD5Code(registerloginpswStr),
					dataLoader, registerHandler, mContext);
			ok_btn.setEnabled(false);
			break;
		default:
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	Handler mGetValidCodeHandler = new Handler() {
		@Override
		public void handleMessage(Message loginMsg) {
			finishProgress();
			// A what of -1 means the request failed; 1 carries the raw response body as a String
			// in obj.
			switch (loginMsg.what) {
			case -1:
				showToast("服务器异常,或已断开与服务器的连接,请稍后再试!");
				mHandler.removeCallbacks(countTimePlay);
				obtain_securitycode_view.setText("获取验证码");
				obtain_securitycode_view.setEnabled(true);
				break;
			case 1:
				String loginResponseStr = (String) loginMsg.obj;
				// The loader returns this fixed text instead of a body when the connection fails,
				// so it is treated as a network error, not as JSON.
				if (!loginResponseStr.equals("网络连接错误")) {
					try {
						BaseResponse<Object> loginResponse = JSON.parseObject(
								loginResponseStr,
								new TypeReference<BaseResponse<Object>>() {
								});

						if (loginResponse.getCode() == ResponseCodeConstants.success) {
							// The server accepted the request, so the 120-second wait before
							// another resend starts again.
							countTimePlay();
						} else {
							obtain_securitycode_view.setEnabled(true);
							showToast(loginResponse.getMsg());
						}
					} catch (Exception e) {
						obtain_securitycode_view.setEnabled(true);
						showToast("获取验证码失败");
						e.printStackTrace();
					}
				} else {
					mHandler.removeCallbacks(countTimePlay);
					obtain_securitycode_view.setText("获取验证码");
					obtain_securitycode_view.setEnabled(true);
				}
				break;
			}
		}
	};

	/**
	 * 初始化布局
	 */
	private void initView() {
		backToHomeBtn = (ImageButton) findViewById(R.id.backToHomeBtn);
		backToHomeBtn.setOnClickListener(this);
		security_code_phone = (TextView) findViewById(R.id.security_code_phone);
		security_code_phone.setText(phonecode);
		securitycode_edit = (EditText) findViewById(R.id.securitycode_edit);
		obtain_securitycode_view = (TextView) findViewById(R.id.obtain_securitycode_view);
		obtain_securitycode_view.setOnClickListener(this);
		registerloginpsw_edit = (EditText) findViewById(R.id.registerloginpsw_edit);
		registerloginpsw_edit
				.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
		// Caps input at six characters, so the length check in onClick can only fail for shorter
		// entries.
		registerloginpsw_edit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
		ok_btn = (Button) findViewById(R.id.ok_btn);
		ok_btn.setOnClickListener(this);
		// The previous screen has just sent a code, so the resend countdown begins right away and
		// the resend view starts disabled.
		countTimePlay();
		obtain_securitycode_view.setEnabled(false);
	}

	Runnable countTimePlay = new Runnable() {
		public void run() {
			// Each tick re-posts itself, then decrements and shows the new value; starting at 120,
			// the first tick shows 119, and the tick that finds 0 resets the view instead of
			// re-posting.
			if (remaindSeconds > 0) {
				mHandler.postDelayed(countTimePlay, 1000);
				remaindSeconds -= 1;
				obtain_securitycode_view.setText(remaindSeconds + "秒后重发");
			} else {
				obtain_securitycodeview();
			}
		}
	};

	private void countTimePlay() {
		// A zero delay runs the first tick on the next loop pass, so the label changes almost
		// immediately.
		mHandler.postDelayed(countTimePlay, 0);
		obtain_securitycode_view.setEnabled(false);
	}

	private void obtain_securitycodeview() {
		// Resetting here lets the next countdown start again from 120.
		remaindSeconds = 120;
		obtain_securitycode_view.setText("获取验证码");
		obtain_securitycode_view.setEnabled(true);
	}

	Handler registerHandler = new Handler() {
		@Override
		public void handleMessage(Message registerMsg) {
			finishProgress();
			// Re-enabled on every outcome, so the user can retry after a failure.
			ok_btn.setEnabled(true);
			switch (registerMsg.what) {
			case -1:
				showToast("服务器异常,或已断开与服务器的连接,请稍后再试!");
				mHandler.removeCallbacks(countTimePlay);
				remaindSeconds = 120;
				obtain_securitycode_view.setText("获取验证码");
				obtain_securitycode_view.setEnabled(true);
				break;
			case 1:
				String loginResponseStr = (String) registerMsg.obj;
				if (!loginResponseStr.equals("网络连接错误")) {
					try {
						BaseResponse<Object> loginResponse = JSON.parseObject(
								loginResponseStr,
								new TypeReference<BaseResponse<Object>>() {
								});

						// On success the login screen opens and this activity finishes, so Back
						// does not return to registration.
						if (loginResponse.getCode() == ResponseCodeConstants.success) {
							showToast("注册成功,请登录!");
				            Intent intent = new Intent();
				            intent.setClass(mContext, UserLoginActivity.class);
				            startActivity(intent);
				            finish();
				            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
						} else {
							showToast(loginResponse.getMsg());
						}
					} catch (Exception e) {
						showToast("注册失败");
						e.printStackTrace();
					}
				} else {
					showToast("注册失败,请检查网络稍候重试!");
				}
				break;
			}
		}
	};
}
