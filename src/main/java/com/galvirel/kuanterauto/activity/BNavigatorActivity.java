/*
 * Shows the start and end points of a navigation route from the launching Intent's extras, each as
 * a name plus longitude,latitude, with a back button that closes the screen; it also registers in
 * the application's activity stack and reports resume and pause to analytics.
 */
package com.galvirel.kuanterauto.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galvirel.kuanterauto.GalvirelAutoApplication;
import com.galvirel.kuanterauto.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 导航界面: 百度导航SDK算好路线后打开, extras是SDK给的路线参数(起点和终点)
 */
public class BNavigatorActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bnavigator_activity);
		((TextView) findViewById(R.id.commonTitle)).setText("导航");
		findViewById(R.id.backToHomeBtn).setOnClickListener(this);
		Bundle params = getIntent().getExtras();
		((TextView) findViewById(R.id.startPointTv)).setText("起点: " + pointText(params, "start"));
		((TextView) findViewById(R.id.endPointTv)).setText("终点: " + pointText(params, "end"));
		GalvirelAutoApplication.getInstance().addActivity(this);
	}

	// 名称加经纬度, 如 "我的位置 114.0579,22.5431"
	private static String pointText(Bundle params, String prefix) {
		// Reads prefix_name (default empty), prefix_longitude and prefix_latitude, and a missing
		// coordinate prints 0.0 because Bundle.getDouble defaults to 0. For example, prefix
		// "start" with name "A", longitude 114.0579 and latitude 22.5431 gives "A
		// 114.0579,22.5431".
		return params.getString(prefix + "_name", "") + " " + params.getDouble(prefix + "_longitude") + ","
				+ params.getDouble(prefix + "_latitude");
	}

	@Override
	public void onClick(View v) {
		// Only the back button has this listener, so any click closes the screen.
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
