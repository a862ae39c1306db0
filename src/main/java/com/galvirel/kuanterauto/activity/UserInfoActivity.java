/*
 * Shows the signed-in user's profile and links to screens for editing each part of it. onResume
 * reads name, gender, mobile and payMode from the "user2Info_v3_2" preferences, so changes made on
 * those screens show when the user returns. Logout goes through a confirm dialog that clears login
 * data, opens MainSlidingActivity and stops WebsitChargingService. The activity registers with the
 * application in onCreate and calls finishActivity in onDestroy.
 */
package com.galvirel.kuanterauto.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galvirel.kuanterauto.GalvirelAutoApplication;
import com.galvirel.kuanterauto.R;
import com.galvirel.kuanterauto.service.WebsitChargingService;
import com.galvirel.kuanterauto.utils.SharePrefenceUtil;
import com.umeng.analytics.MobclickAgent;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton aboutTitleBtnLeft;
	private TextView commonTitle;
	private Button loginoutBtn;

	private TextView userName;
	private TextView userGener;
	private TextView payModeTv;
	private TextView userPhoneNo;
	public GalvirelAutoApplication mApplication;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info_activity);
		mApplication = GalvirelAutoApplication.getInstance();
		mApplication.addActivity(UserInfoActivity.this);
		initView();
	}

	private void initView() {
		aboutTitleBtnLeft = (ImageButton) findViewById(R.id.backToHomeBtn);
		commonTitle = (TextView) findViewById(R.id.commonTitle);
		commonTitle.setText("个人信息");
		loginoutBtn = (Button) findViewById(R.id.login_out_btn);
		userName = (TextView) findViewById(R.id.userName);
		userGener = (TextView) findViewById(R.id.userGener);
		payModeTv = (TextView) findViewById(R.id.payModeTv);
		userPhoneNo = (TextView) findViewById(R.id.userPhoneNo);
		aboutTitleBtnLeft.setOnClickListener(this);
		loginoutBtn.setOnClickListener(this);
	}

	/**
	 * Opens the edit screen that matches the clicked view's id. A view with any other id starts
	 * nothing. All five branches share one Intent, which is safe because a view has only one id
	 * and so at most one branch runs.
	 */
	public void modifyUserInfo(View v) {
		Intent modifyUserInfo = new Intent();
		if (v.getId() == R.id.userNameInfoLayout) {
			modifyUserInfo.setClass(this, UserModifyNameActivity.class);
			startActivity(modifyUserInfo);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
		if (v.getId() == R.id.userPhoneNoInfoLayout) {
			modifyUserInfo.setClass(this, UserModifyPhoneNoActivity.class);
			startActivity(modifyUserInfo);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
		if (v.getId() == R.id.userSexInfoLayout) {
			modifyUserInfo.setClass(this, UserModifyGenderActivity.class);
			startActivity(modifyUserInfo);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
		if (v.getId() == R.id.userPayModeLayout) {// 选择充电模式
			modifyUserInfo.setClass(this, UserModifyPayModeActivity.class);
			startActivity(modifyUserInfo);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
		if (v.getId() == R.id.modify_password_btn) {
			modifyUserInfo.setClass(this, UserModifyPasswordActivity.class);
			startActivity(modifyUserInfo);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences sp = getSharedPreferences(
				"user2Info_v3_2", Context.MODE_PRIVATE);
		userName.setText(sp.getString("name", ""));
		// Gender and mobile both show "保密" when the key is missing; a missing name shows as blank.
		String gender = sp.getString("gender", "保密");
		userPhoneNo.setText(sp.getString("mobile", "保密"));
		userGener.setText(gender);
		// 充电模式选择
		int payMode = sp.getInt("payMode", 1);
		if (payMode == 1) {
			payModeTv.setText("到期优先");
		} else if (payMode == 2) {
			payModeTv.setText("省钱优先");
		} else if (payMode == 3) {
			payModeTv.setText("手动选择");
		}
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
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
			UserInfoActivity.this.finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;
		case R.id.login_out_btn:
			loginOut();
			break;
		default:
			break;
		}
	}

	@SuppressLint("NewApi")
	public void loginOut() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// On API 14 and up, the builder is replaced by one using the light Holo theme, and the
		// first builder is dropped.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		}
		builder.setMessage("\n确定退出登陆？\n");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 清除缓存、退出登陆、跳转到主界面登陆
				SharePrefenceUtil.clearLoginData(UserInfoActivity.this);
				UserInfoActivity.this.finish();
				// 启动首页
				Intent intent = new Intent();
				intent.setClass(UserInfoActivity.this, MainSlidingActivity.class);
				UserInfoActivity.this.startActivity(intent);
				stopWaitChargeService();
				overridePendingTransition(R.anim.in_from_left,
						R.anim.out_to_right);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	// 如果service在开启状态，则关闭服务
	private void stopWaitChargeService() {
		Intent serviceIntent = new Intent();
		serviceIntent.setClass(mContext, WebsitChargingService.class);
		mContext.stopService(serviceIntent);
	}
}
