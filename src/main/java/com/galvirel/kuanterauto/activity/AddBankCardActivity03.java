/*
 * Last add-card screen: takes a phone number and a verification code, then opens
 * BankCardListActivity with the boolean extra "hasBankCard" set to true. The next button checks
 * three things in order: the phone passes isNotEmpty, the phone passes StringUtils.isPhoneNum, and
 * the code passes isNotEmpty. It stops at the first failure with a toast. The get-code text view
 * runs the same two phone checks.
 */
package com.galvirel.kuanterauto.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galvirel.kuanterauto.R;
import com.galvirel.kuanterauto.utils.StringUtils;

public class AddBankCardActivity03 extends BaseActivity implements
		View.OnClickListener {
	private ImageButton backToHomeBtn;

	private EditText phone_edit, securitycode_edit;

	private String phoneStr, securitycodeStr;

	private TextView getsecuritycode_view;

	private Button next_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addbankcard03);
		// initData
		backToHomeBtn = (ImageButton) findViewById(R.id.backToHomeBtn);
		backToHomeBtn.setOnClickListener(this);

		phone_edit = (EditText) findViewById(R.id.phone_edit);
		securitycode_edit = (EditText) findViewById(R.id.securitycode_edit);

		getsecuritycode_view = (TextView) findViewById(R.id.getsecuritycode_view);
		getsecuritycode_view.setOnClickListener(this);

		next_btn = (Button) findViewById(R.id.next_btn);
		next_btn.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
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
		// Both fields are read once per click for each of the three views this activity listens
		// to, so every case sees the text as it was at tap time.
		phoneStr = phone_edit.getText().toString();
		securitycodeStr = securitycode_edit.getText().toString();
		switch (v.getId()) {
		case R.id.backToHomeBtn:
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;
		case R.id.next_btn:

			if (!StringUtils.isNotEmpty(phoneStr)) {
				showToast("请输入手机号");
				break;
			}
			if (!StringUtils.isPhoneNum(phoneStr)) {
				showToast("手机号不合法");
				break;
			}
			if (!StringUtils.isNotEmpty(securitycodeStr)) {
				showToast("请输入验证码");
				break;
			}
			Intent intent = new Intent(this, BankCardListActivity.class);
			// BankCardListActivity must read this boolean under the same "hasBankCard" key.
			intent.putExtra("hasBankCard", true);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

			break;
		case R.id.getsecuritycode_view:
			// The emptiness check comes before the format check, as with the next button, so an
			// empty number gets the "enter phone" toast rather than the "invalid" one.
			if (!StringUtils.isNotEmpty(phoneStr)) {
				showToast("请输入手机号");
				break;
			}
			if (!StringUtils.isPhoneNum(phoneStr)) {
				showToast("手机号不合法");
				break;
			}
			break;
		}

	}
}
