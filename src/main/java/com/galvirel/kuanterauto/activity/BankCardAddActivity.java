/*
 * Shows an add-bank-card screen whose title is set in code and whose right-hand present button is
 * hidden. The activity registers itself with the application in onCreate. onClick has a case only
 * for the back button, which finishes with a left-to-right slide. onCreate also builds a local
 * list of five bank names.
 */
package com.galvirel.kuanterauto.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galvirel.kuanterauto.GalvirelAutoApplication;
import com.galvirel.kuanterauto.R;

import java.util.ArrayList;
import java.util.List;

public class BankCardAddActivity extends BaseActivity implements
		View.OnClickListener {
	private GalvirelAutoApplication application;
	private ImageButton backToHomeBtn;
	private TextView bankNameSelect;
	private TextView commonTitle;
	private TextView presentBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_bank_card_activity);
		application = (GalvirelAutoApplication) this.getApplication();
		// initData
		commonTitle = (TextView) findViewById(R.id.commonTitle);
		commonTitle.setText("添加银行卡");
		backToHomeBtn = (ImageButton) findViewById(R.id.backToHomeBtn);
		presentBtn = (TextView) findViewById(R.id.presentBtn);

		bankNameSelect = (TextView) findViewById(R.id.bankNameSelect);
		
		backToHomeBtn.setOnClickListener(this);
		presentBtn.setOnClickListener(this);
		// The button is given a click listener but hidden right away. onClick has no case for its
		// id, so a click on it would fall to default.
		presentBtn.setVisibility(View.GONE);
		application.addActivity(this);

		List<String> bankNameList = new ArrayList<String>();
		bankNameList.add("中国工商银行");
		bankNameList.add("中国招商银行");
		bankNameList.add("中国农业银行");
		bankNameList.add("中国建设银行");
		bankNameList.add("中国银行");
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();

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
			this.finish();
			overridePendingTransition(R.anim.in_from_left,
					R.anim.out_to_right);
			break;

		default:
			break;
		}

	}
}
