/*
 * Second add-card screen: takes the card's validity date and CVV, checks each with
 * StringUtils.isNotEmpty, and opens AddBankCardActivity03 when both pass. The shared onClick reads
 * both fields before it switches on the view id, so they are read on a back tap as well. Back
 * finishes this screen with a left-to-right slide, and moving forward slides the other way.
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

public class AddBankCardActivity02 extends BaseActivity implements
		View.OnClickListener {
	private ImageButton backToHomeBtn;

	private EditText validity_edit, cvv_edit;

	private String validityStr, cvvStr;

	private Button next_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addbankcard02);
		// initData
		backToHomeBtn = (ImageButton) findViewById(R.id.backToHomeBtn);
		backToHomeBtn.setOnClickListener(this);

		validity_edit = (EditText) findViewById(R.id.validity_edit);
		cvv_edit = (EditText) findViewById(R.id.cvv_edit);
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
		validityStr = validity_edit.getText().toString();
		cvvStr = cvv_edit.getText().toString();
		switch (v.getId()) {
		case R.id.backToHomeBtn:
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;
		case R.id.next_btn:
			// Validity is checked before the CVV. A failed check shows its toast and breaks out,
			// so the user stays on this screen.
			if (!StringUtils.isNotEmpty(validityStr)) {
				showToast("请输入卡正面有效期");
				break;
			}
			if (!StringUtils.isNotEmpty(cvvStr)) {
				showToast("请输入卡背面cvv码");
				break;
			}
		      Intent intent = new Intent(this, AddBankCardActivity03.class);
		      startActivity(intent);
		      overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		}
	}
}
