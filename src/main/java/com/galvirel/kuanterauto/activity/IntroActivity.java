/*
 * Shows the intro pages in a ViewPager backed by IntroFragmentPagerAdapter, passing along the
 * "isLauncher" extra, which defaults to true when absent. It extends FragmentActivity directly for
 * getSupportFragmentManager, so it lacks BaseActivity's helpers, but it still registers in the
 * application's activity stack.
 */
package com.galvirel.kuanterauto.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.galvirel.kuanterauto.GalvirelAutoApplication;
import com.galvirel.kuanterauto.R;
import com.galvirel.kuanterauto.adapter.IntroFragmentPagerAdapter;

/**
 * 引导页. 首次启动时由SplashActivity打开, 最后一页进入主界面; 从设置打开时("isLauncher"为false)最后一页只关闭本页.
 */
public class IntroActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intro_activity);
		IntroFragmentPagerAdapter adapter = new IntroFragmentPagerAdapter(getSupportFragmentManager());
		// Set before the adapter is attached to the pager.
		adapter.setLauncher(getIntent().getBooleanExtra("isLauncher", true));
		((ViewPager) findViewById(R.id.introPager)).setAdapter(adapter);
		GalvirelAutoApplication.getInstance().addActivity(this);
	}
}
