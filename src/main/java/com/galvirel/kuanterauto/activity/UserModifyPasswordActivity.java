/*
 * Changes the account password from three masked fields (old, new, confirm), each capped at six
 * characters. submitModify runs its checks in a fixed order and shows the first failure as a
 * toast. If every check passes, it sends the old and new strings to
 * UserInfoApi.modifyUserPassword. mUpdateUserPasswordHandler closes the screen on success, on the
 * connection-error text and on a failed request. Only a non-success server reply keeps the screen
 * open with that reply's message.
 */
package com.galvirel.kuanterauto.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.galvirel.kuanterauto.R;
import com.galvirel.kuanterauto.api.UserInfoApi;
import com.galvirel.kuanterauto.model.BaseResponse;
import com.galvirel.kuanterauto.model.ResponseCodeConstants;
import com.galvirel.kuanterauto.model.UserInfo;
import com.galvirel.kuanterauto.utils.AccessTokenUtil;
import com.galvirel.kuanterauto.utils.DataLoader;
import com.galvirel.kuanterauto.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 修改用户密码 
 *
 */
public class UserModifyPasswordActivity extends BaseActivity {
	
 	private EditText oldUserPassword;
	private EditText newUserPassword;
	private EditText confirmNewUserPassword;
 	private DataLoader dataLoader;
 	
  	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_password_modify_activity);
		oldUserPassword = (EditText) findViewById(R.id.oldUserPassword);
		newUserPassword = (EditText) findViewById(R.id.newUserPassword);
		confirmNewUserPassword = (EditText) findViewById(R.id.confirmNewUserPassword);
		oldUserPassword.setTransformationMethod(PasswordTransformationMethod
				.getInstance());
		newUserPassword.setTransformationMethod(PasswordTransformationMethod
				.getInstance());
		confirmNewUserPassword.setTransformationMethod(PasswordTransformationMethod
				.getInstance());
		// One filter array is shared by all three fields. It only limits length; it does not
		// restrict which characters can be typed.
		InputFilter[] filters = { new InputFilter.LengthFilter(6) };
		oldUserPassword.setFilters(filters);
		newUserPassword.setFilters(filters);
		confirmNewUserPassword.setFilters(filters);
		dataLoader = new DataLoader(this);
	}
	/**
	 * 返回
	 * 
	 * @param v
	 */
	public void back(View v) {
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}
	
  	/**
  	 * 提交修改 
  	 * @param v
  	 */
	public void submitModify(View v) {
		String oldUserPasswordStr = oldUserPassword.getText().toString();
		String newUserPasswordStr = newUserPassword.getText().toString();
		String confirmNewUserPasswordStr = confirmNewUserPassword.getText()
				.toString();

		// The checks run in this order: new empty, confirm empty, new and confirm different, new
		// equal to old. For example, old "123456" with new and confirm both "123456" passes the
		// first three and stops at the fourth. The old field is never checked on its own.
		if (!StringUtils.isNotEmpty(newUserPasswordStr)) {
			showToast("新密码不许为空");
		} else if (!StringUtils.isNotEmpty(confirmNewUserPasswordStr)) {
			showToast("新密码确认不许为空");
		} else if (!confirmNewUserPasswordStr.equals(newUserPasswordStr)) {
			showToast("新密码与确认新密码不一致");
		}else if (newUserPasswordStr.equals(oldUserPasswordStr)) {
			showToast("请输入不同的新密码");
		}else{
			showProgress("数据提交中...");
			// The plain text of the old and new passwords is passed to the API.
			UserInfoApi.modifyUserPassword(AccessTokenUtil.getAccessToken(mContext), oldUserPasswordStr, newUserPasswordStr, dataLoader, mUpdateUserPasswordHandler);
		}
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
	}
	
    @SuppressLint("HandlerLeak")
    Handler mUpdateUserPasswordHandler = new Handler() {
 		public void handleMessage(Message msg) {
 			// Cleared before the switch, so the dialog closes on every message code.
 			finishProgress();
 			switch (msg.what) {
 			case 1:
 				String result = (String) msg.obj;
 				// A connection-error result closes the screen right after the toast.
 				if (result.equals("网络连接错误")) {
 					showToast("修改失败!");
 					finish();
 					return;
 				}

 				try {
 					BaseResponse<UserInfo> mUpdateUserPasswordResp = JSON.parseObject(result, new TypeReference<BaseResponse<UserInfo>>() {});
 					if (mUpdateUserPasswordResp.getCode()== ResponseCodeConstants.success) {
 						finish();
 						overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
 					} else {
 						// A server rejection keeps the screen open so the user can correct the
 						// fields and submit again.
 						showToast(mUpdateUserPasswordResp.getMsg());
 					}

 				} catch (Exception e) {
 					showToast("修改失败");
 					e.printStackTrace();
 				}
 				break;
 			case -1:
 				showToast("服务器异常,或已断开与服务器的连接,请稍后再试!");
 				// A failed request also closes the screen, discarding what was entered.
 				finish();
 				break;
 			}
 		}
 	};
}
