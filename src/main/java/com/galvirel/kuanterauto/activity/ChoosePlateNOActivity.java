/*
 * Plate-number entry screen: the province prefix comes from ChooseCarNoProvinceActivity into
 * provinceTv, and the rest is typed into plateNoEt. Confirm normalises and checks the typed part,
 * then returns provinceTv's text plus that part as "plateNo" with RESULT_OK. Back closes without
 * setting a result, so the caller does not receive RESULT_OK and keeps its previous plate.
 */
package com.galvirel.kuanterauto.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galvirel.kuanterauto.GalvirelAutoApplication;
import com.galvirel.kuanterauto.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 车牌号: 省份简称由ChooseCarNoProvinceActivity选择, 其余字母数字手工填写; 以extra "plateNo"返回(RESULT_OK)
 */
public class ChoosePlateNOActivity extends BaseActivity implements View.OnClickListener {

	private static final int CHOOSE_PROVINCE = 1;

	private TextView provinceTv;
	private EditText plateNoEt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plate_no_choose_activity);
		((TextView) findViewById(R.id.commonTitle)).setText("车牌号");
		provinceTv = (TextView) findViewById(R.id.provinceTv);
		plateNoEt = (EditText) findViewById(R.id.plateNoEt);
		findViewById(R.id.backToHomeBtn).setOnClickListener(this);
		provinceTv.setOnClickListener(this);
		findViewById(R.id.confirmPlateNoBtn).setOnClickListener(this);
		GalvirelAutoApplication.getInstance().addActivity(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backToHomeBtn:
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;
		case R.id.provinceTv:
			startActivityForResult(new Intent(this, ChooseCarNoProvinceActivity.class), CHOOSE_PROVINCE);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.confirmPlateNoBtn:
			// Trimmed and upper-cased first, so " a12345 " becomes "A12345" and passes the check
			// below.
			String number = plateNoEt.getText().toString().trim().toUpperCase();
			// 省份简称后是一个字母加五位字母或数字
			if (!number.matches("[A-Z][A-Z0-9]{5}")) {
				// For example, "A1234" (five characters) or "A-1234" fails here, and the screen
				// stays open.
				showToast("请输入正确的车牌号");
				return;
			}
			Intent data = new Intent();
			// The province text is used exactly as displayed; the check above covers only the
			// typed part.
			data.putExtra("plateNo", provinceTv.getText().toString() + number);
			setResult(RESULT_OK, data);
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Accepted only when the picker returns its XZSF result code.
		if (requestCode == CHOOSE_PROVINCE && resultCode == ChooseCarNoProvinceActivity.XZSF) {
			provinceTv.setText(data.getStringExtra("province"));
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
}
