/*
 * Checks whether the GPS location provider is enabled. If it is not, it can show a non-cancelable
 * dialog that offers to open the system location settings. The return value reflects the state at
 * the time of the call only, so after the user enables GPS in settings, callers must check again.
 */
package com.galvirel.kuanterauto.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.galvirel.kuanterauto.view.OnSettingRefuseInterface;

/**
 * 系统设置提示对话框
 */
public class CommonSettingDialogUtils {

	/**
	 * GPS是否已打开。未打开且showDialog为true时弹出tips提示去设置，用户取消时回调onRefuse（可为null）
	 */
	public static boolean isGpsEnable(final Context context, boolean showDialog, String tips,
			final OnSettingRefuseInterface onRefuse) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			return true;
		}
		if (showDialog) {
			// The dialog cannot be cancelled, so the user must pick a button. It is shown
			// asynchronously, and the method returns false immediately.
			new AlertDialog.Builder(context).setTitle("提示").setMessage(tips).setCancelable(false)
					.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// onRefuse may be null, in which case cancel just closes the dialog.
							if (onRefuse != null) {
								onRefuse.onRefuse();
							}
						}
					}).show();
		}
		return false;
	}

	/**
	 * 首页使用，与isGpsEnable相同
	 */
	public static boolean isGpsEnableNewDialog(Context context, boolean showDialog, String tips,
			OnSettingRefuseInterface onRefuse) {
		return isGpsEnable(context, showDialog, tips, onRefuse);
	}
}
