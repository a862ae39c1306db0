// Stand-in for the Umeng analytics SDK (MobclickAgent): records nothing.
package com.umeng.analytics;

import java.util.Map;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String eventId, Map<String, String> map) {
	}

	public static void updateOnlineConfig(Context context) {
	}
}
