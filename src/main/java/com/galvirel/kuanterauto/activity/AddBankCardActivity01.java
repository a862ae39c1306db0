/*
 * Collects a bank card number, the holder's name and an ID number on the first of three add-card
 * screens, then opens AddBankCardActivity02 once all three pass StringUtils.isNotEmpty. One
 * onClick handler serves both the back button and the next button. It checks the fields in a fixed
 * order and stops at the first one that fails, showing a toast. Going back and going forward use
 * mirrored slide animations.
 */
package com.galvirel.kuanterauto.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.galvirel.kuanterauto.R;
import com.galvirel.kuanterauto.utils.StringUtils;

public class AddBankCardActivity01 extends BaseActivity implements
		View.OnClickListener {
	private ImageButton backToHomeBtn;

	private EditText bankcard_edit, name_edit, cd_edit;

	private String bankcardStr, namedStr, cdStr;

	private Button next_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addbankcard01);
		// initData
		backToHomeBtn = (ImageButton) findViewById(R.id.backToHomeBtn);
		backToHomeBtn.setOnClickListener(this);

		bankcard_edit = (EditText) findViewById(R.id.bankcard_edit);
		name_edit = (EditText) findViewById(R.id.name_edit);
		cd_edit = (EditText) findViewById(R.id.cd_edit);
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
		switch (v.getId()) {
		case R.id.backToHomeBtn:
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;
		case R.id.next_btn:
			// The fields are read when next is tapped, so the text in the boxes at that moment is
			// what gets checked.
			bankcardStr = bankcard_edit.getText().toString();
			namedStr = name_edit.getText().toString();
			cdStr = cd_edit.getText().toString();
			// Each failed check breaks out of the switch, so only the first missing field is
			// reported and no new screen is opened.
			if (!StringUtils.isNotEmpty(bankcardStr)) {
				showToast("请输入银行卡号");
				break;
			}
			if (!StringUtils.isNotEmpty(namedStr)) {
				showToast("请输入持卡人姓名");
				break;
			}
			if (!StringUtils.isNotEmpty(cdStr)) {
				showToast("请输入持卡人证件号");
				break;
			}

			Intent intent = new Intent(this, AddBankCardActivity02.class);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		}
	}
}
