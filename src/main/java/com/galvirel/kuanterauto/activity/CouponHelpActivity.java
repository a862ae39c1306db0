/*
 * Help screen that shows a title and body text from string resources, with a back button that
 * closes it. onCreate reads the ids from the protected helpTitle and helpText fields, so a
 * subclass can swap them by assigning new ids before onCreate runs.
 */
package com.galvirel.kuanterauto.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galvirel.kuanterauto.GalvirelAutoApplication;
import com.galvirel.kuanterauto.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 优惠券使用说明
 */
public class CouponHelpActivity extends BaseActivity implements View.OnClickListener {

	/** 标题和说明文字, 子类可换成自己的 */
	protected int helpTitle = R.string.coupon_help_title;
	protected int helpText = R.string.coupon_help_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_help_activity);
		((TextView) findViewById(R.id.commonTitle)).setText(helpTitle);
		((TextView) findViewById(R.id.helpContentTv)).setText(helpText);
		findViewById(R.id.backToHomeBtn).setOnClickListener(this);
		GalvirelAutoApplication.getInstance().addActivity(this);
	}

	@Override
	public void onClick(View v) {
		// Only the back button has this listener.
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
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
