// Stand-in for the Umeng update SDK (UmengUpdateAgent): every check answers that there is no newer
// version (status 1) to the listener, on the main looper.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
	private static UmengUpdateListener listener;

	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	public static void update(Context context) {
		check();
	}

	public static void forceUpdate(Context context) {
		check();
	}

	public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
	}

	private static void check() {
		final UmengUpdateListener l = listener;
		if (l != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					l.onUpdateReturned(1, null);
				}
			});
		}
	}
}
