// Stand-in for the Baidu LBS key check: BaiduNaviManager.initEngine reports status 0 (key accepted).
package com.baidu.lbsapi.auth;

public interface LBSAuthManagerListener {
	void onAuthResult(int status, String msg);
}
