/*
 * Changes the account's phone number in two server steps: request an SMS code for the new number,
 * then submit the number with that code. Input is checked locally first: the number must be
 * non-empty and a valid phone number, and the code must be non-empty. While a code request is
 * pending or counting down, the "get code" button is disabled. countTimePlay ticks once a second
 * on mHandler and re-enables the button after 60 seconds. A successful change clears the stored
 * login data and sends the user to the login screen, because the old session is no longer used.
 */
package com.galvirel.kuanterauto.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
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
import com.galvirel.kuanterauto.utils.SharePrefenceUtil;
import com.galvirel.kuanterauto.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

public class UserModifyPhoneNoActivity extends BaseActivity{
	private EditText newUserPhoneNo;
	private EditText validCode;
	private Button getValidCode;
	private DataLoader dataLoader;
	private UserInfo userInfo;
	/**
	 * Runs only the countdown ticks; onDestroy removes them.
	 */
	private Handler mHandler=new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_phone_modify_activity);
		newUserPhoneNo=(EditText)findViewById(R.id.newUserPhoneNo);
		validCode=(EditText)findViewById(R.id.validCode);
		getValidCode=(Button)findViewById(R.id.getUpdatePhoneValidCode);
		dataLoader=new DataLoader(this);
	}
	public void back(View v){
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}
	
	public void getValidCode(View v){
		String newUserPhoneNoStr=newUserPhoneNo.getText().toString();
		// Empty input is checked before the format check, so an empty field shows the "empty"
		// message rather than the format error.
		if(!StringUtils.isNotEmpty(newUserPhoneNoStr)){
			showToast("新手机号不许为空");
		}else if(!StringUtils.isPhoneNum(newUserPhoneNoStr)){
			showToast("新手机号输入格式不正确");
		}else{
			UserInfoApi.modifyUserPhoneNoVerifyCode(AccessTokenUtil.getAccessToken(mContext), newUserPhoneNoStr, dataLoader, mGetValidCodeHandler);
			// Disabled as soon as the request is sent, before any reply, so repeated taps cannot
			// send more code requests.
			getValidCode.setEnabled(false);
		}
	}
	
	public void submitModify(View v){
		String newUserPhoneNoStr=newUserPhoneNo.getText().toString();
		String validCodeVal=validCode.getText().toString();
		if(!StringUtils.isNotEmpty(newUserPhoneNoStr)){
			showToast("新手机号不许为空");
		}else if(!StringUtils.isPhoneNum(newUserPhoneNoStr)){
			showToast("新手机号输入格式不正确");
		}else if(!StringUtils.isNotEmpty(validCodeVal)){
			showToast("验证码不许为空");
		}else{
			showProgress("数据提交中...");
			UserInfoApi.modifyUserPhoneNo(AccessTokenUtil.getAccessToken(mContext), newUserPhoneNoStr, validCodeVal, dataLoader,mUpdateUserPhoneHandler);
		}
	}
	@SuppressLint("HandlerLeak") Handler mUpdateUserPhoneHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Dismisses the dialog shown by submitModify, whatever the reply.
			finishProgress();
			switch (msg.what) {
			case 1:
				String result=(String)msg.obj;
				if(result.equals("网络连接错误")){
					showToast("修改失败,网络错误!");
				}else{
					try {
						BaseResponse<UserInfo> mUpdateUserPhoneResp=JSON.parseObject(result, new TypeReference<BaseResponse<UserInfo>>(){});
						if(mUpdateUserPhoneResp.getCode()==ResponseCodeConstants.success){
							// Login data is cleared before the login screen opens, so the user has
							// to sign in again with the new number.
							SharePrefenceUtil.clearLoginData(mContext);
							showToast("修改成功,需要重新登录");
							Intent intent=new Intent();
							intent.setClass(mContext, UserLoginActivity.class);
							startActivity(intent);
							finish();
							overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
						}else{
							showToast(mUpdateUserPhoneResp.getMsg());
						}
					} catch (Exception e) {
						showToast("修改失败");
						e.printStackTrace();
					}
				}
				break;
			case -1:
				showToast("服务器异常,或已断开与服务器的连接,请稍后再试!");
				finish();
				// Unlike a failed code request, a failed submit closes this screen.
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Seconds left before the button may be pressed again; reset to 60 when the countdown ends.
	 */
	private int remaindSeconds=60;
	Runnable countTimePlay=new Runnable() {
		@Override
		public void run() {
			// The next tick is posted before decrementing. Starting from 60, the label runs from
			// "59" down to "0", and on the following tick the value is 0, so the button resets:
			// about 61 ticks in all.
			if(remaindSeconds>0){
				mHandler.postDelayed(countTimePlay, 1000);
				remaindSeconds--;
				getValidCode.setText(remaindSeconds+"秒后重发");
			}else{
				remaindSeconds=60;
				getValidCode.setText("获取验证码");
				getValidCode.setEnabled(true);
			}
		}
	};
	/**
	 * Handles the reply to a code request. The countdown starts only after the server confirms the
	 * code was sent; every failure path re-enables the button at once.
	 */
	@SuppressLint("HandlerLeak") Handler mGetValidCodeHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String result=(String)msg.obj;
				if(result.equals("网络连接错误")){
					// Stops any countdown and restores the button label and enabled state so the
					// user can try again.
					mHandler.removeCallbacks(countTimePlay);
					getValidCode.setText("获取验证码");
					getValidCode.setEnabled(true);
				}else{
					try {
						BaseResponse<Object> validCodeResp=JSON.parseObject(result, new TypeReference<BaseResponse<Object>>(){});
						if(validCodeResp.getCode()==ResponseCodeConstants.success){
							// A delay of 0 shows the first "59" label right away.
							mHandler.postDelayed(countTimePlay, 0);
							getValidCode.setEnabled(false);
						}else{
							getValidCode.setEnabled(true);
							showToast(validCodeResp.getMsg());
						}
					} catch (Exception e) {
						getValidCode.setEnabled(true);
						showToast("获取验证码失败");
						e.printStackTrace();
					}
				}
				break;
			case -1:
				showToast("服务器异常,或已断开与服务器的连接,请稍后再试!");
				mHandler.removeCallbacks(countTimePlay);
				getValidCode.setText("获取验证码");
				getValidCode.setEnabled(true);
				break;
			default:
				break;
			}
		}
	};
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
		// Removes pending ticks so the countdown cannot touch the button after the activity is
		// gone.
		mHandler.removeCallbacks(countTimePlay);
	}

}
