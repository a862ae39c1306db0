/*
 * Small helpers for sharing: encode a Bitmap as PNG bytes, and show a toast from any thread.
 */
package com.galvirel.kuanterauto.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;

/**
 * 分享用的小工具
 */
public class Util {

	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect. The bitmap is recycled only
		// after compressing, because a recycled bitmap can no longer be drawn.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		if (needRecycle)
			bmp.recycle();
		return out.toByteArray();
	}

	// 分享回调可能不在主线程
	public static void toastMessage(final Activity activity, final String message) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
