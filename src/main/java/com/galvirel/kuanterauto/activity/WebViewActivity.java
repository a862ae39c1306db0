/*
 * Shows the web page named by the "url" extra under the "title" extra, with JavaScript enabled.
 * Links open inside the same WebView. The hardware back key steps back through the page history
 * before it closes the screen, while the title bar's back button closes it at once.
 */
package com.galvirel.kuanterauto.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.galvirel.kuanterauto.GalvirelAutoApplication;
import com.galvirel.kuanterauto.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 网页界面: extra "title"为标题, "url"为网址(http或file:///android_asset/...)
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener {

	private WebView webView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_activity);
		((TextView) findViewById(R.id.commonTitle)).setText(getIntent().getStringExtra("title"));
		findViewById(R.id.backToHomeBtn).setOnClickListener(this);
		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		// 页面里的链接也在本界面打开
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
		GalvirelAutoApplication.getInstance().addActivity(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the key; with no history left, the default handling closes the
		// screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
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
