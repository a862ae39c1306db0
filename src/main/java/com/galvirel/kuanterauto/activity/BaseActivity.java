/*
 * Base class for screens. It sets mContext, offers toast and progress-dialog helpers and network
 * checks, and holds static in-memory caches for the city list, the service list and per-key
 * city-area JSON, which every subclass shares for the life of the process. The progress helpers
 * work as a pair: showProgress creates or reuses one dialog, and finishProgress dismisses it and
 * drops it.
 */
package com.galvirel.kuanterauto.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.widget.Toast;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 所有界面的基类：提示、进度框、网络判断，以及城市、区域、服务分类列表的缓存（进程内）
 */
public class BaseActivity extends Activity {

	protected Context mContext;

	private ProgressDialog progressDialog;

	/**
	 * Static, so a value cached by one screen is seen by all the others until the process ends;
	 * nothing here persists it.
	 */
	private static String cityListData;
	private static String serviceListData;
	/**
	 * Keyed by the caller's key; ConcurrentHashMap rejects null keys and null values.
	 */
	private static Map<String, String> cityAreaListData = new ConcurrentHashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
	}

	public void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	protected void showProgress(String message) {
		// An existing dialog is reused, so repeated calls only update the message.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setCanceledOnTouchOutside(false);
		}
		progressDialog.setMessage(message);
		// The dialog is not shown on a screen that is already finishing.
		if (!isFinishing()) {
			progressDialog.show();
		}
	}

	protected void finishProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Set to null so the next showProgress builds a fresh dialog.
			progressDialog = null;
		}
	}

	/**
	 * 是否有网络，否则提示
	 */
	public boolean isNetworkEnable() {
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network, or one that is not available, counts as offline and shows a toast.
		boolean flag = info != null && info.isAvailable();
		if (!flag) {
			showToast("手机未联网无法获取数据");
		}
		return flag;
	}

	public boolean isWifiActive(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// True only for a connected Wi-Fi network, and it checks through the given context rather
		// than this screen.
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI && info.isConnected();
	}

	public void cacheCityListData(String json) {
		cityListData = json;
	}

	public String getCacheCityListData() {
		return cityListData;
	}

	public void cacheCityAreaListData(String json, String key) {
		cityAreaListData.put(key, json);
	}

	public String getCacheCityAreaListData(String key) {
		return cityAreaListData.get(key);
	}

	public void cacheServiceListData(String json) {
		serviceListData = json;
	}

	public String getCacheServiceListData() {
		return serviceListData;
	}
}
