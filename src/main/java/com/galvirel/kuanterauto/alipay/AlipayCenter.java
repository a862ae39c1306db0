/*
 * Shows a cancelable progress dialog, then runs the Alipay PayTask on a new thread and posts its
 * raw result string to the caller's handler as what 1. startPayInfoPay never dismisses the dialog,
 * so the handler side calls closeProgress.
 */
package com.galvirel.kuanterauto.alipay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;

import com.alipay.sdk.app.PayTask;

/**
 * 支付宝支付: 在子线程里调起支付, 结果串(resultStatus={..};memo={..};result={..})以what=1交给handler
 */
public class AlipayCenter {

	private Activity mActivity;
	private ProgressDialog mProgress;

	public AlipayCenter(Activity activity) {
		mActivity = activity;
	}

	public void startPayInfoPay(final String payInfo, final Handler handler) {
		mProgress = ProgressDialog.show(mActivity, null, "正在启动支付宝...", false, true);
		new Thread() {
			@Override
			public void run() {
				// pay blocks until the SDK returns, which is why it runs on this worker thread
				// rather than the calling one.
				String result = new PayTask(mActivity).pay(payInfo);
				handler.sendMessage(handler.obtainMessage(1, result));
			}
		}.start();
	}

	public void closeProgress() {
		if (mProgress != null) {
			mProgress.dismiss();
			mProgress = null;
		}
	}
}
