/*
 * Reads the device's ANDROID_ID and a package's version name. Each returns an empty string instead
 * of null or an exception when the value is unavailable.
 */
package com.galvirel.kuanterauto.utils;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
import android.provider.Settings;

/**
 * 采集设备及应用信息
 */
public class AppInfoCollectUtil {

	public static String getDeviceId(Context context) {
		String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return deviceId == null ? "" : deviceId;
	}

	public static String getAppVersionName(String packageName, Context context) {
		try {
			// Flag 0 requests no extra package details, since only versionName is read.
			return context.getPackageManager().getPackageInfo(packageName, 0).versionName;
		} catch (NameNotFoundException e) {
			return "";
		}
	}
}
