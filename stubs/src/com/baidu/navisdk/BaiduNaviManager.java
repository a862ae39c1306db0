// Stand-in for the Baidu navigation SDK: the engine starts at once with the key accepted; launchNavigator plans
// nothing and hands the navigator's Bundle straight to onJumpToNavigator, with the route's start and end as
// start_longitude, start_latitude, start_name, end_longitude, end_latitude, end_name.
package com.baidu.navisdk;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.lbsapi.auth.LBSAuthManagerListener;

public class BaiduNaviManager {

	public interface OnStartNavigationListener {
		void onJumpToNavigator(Bundle configParams);

		void onJumpToDownloader();
	}

	private static final BaiduNaviManager instance = new BaiduNaviManager();

	public static BaiduNaviManager getInstance() {
		return instance;
	}

	public void initEngine(Activity activity, String sdcardDir, BNaviEngineManager.NaviEngineInitListener listener,
			LBSAuthManagerListener authListener) {
		listener.engineInitStart();
		authListener.onAuthResult(0, "");
		listener.engineInitSuccess();
	}

	public void launchNavigator(Activity activity, BNaviPoint start, BNaviPoint end, int preference, boolean gpsNavi,
			int strategy, OnStartNavigationListener listener) {
		Bundle bundle = new Bundle();
		bundle.putDouble("start_longitude", start.longitude);
		bundle.putDouble("start_latitude", start.latitude);
		bundle.putString("start_name", start.name);
		bundle.putDouble("end_longitude", end.longitude);
		bundle.putDouble("end_latitude", end.latitude);
		bundle.putString("end_name", end.name);
		listener.onJumpToNavigator(bundle);
	}
}
