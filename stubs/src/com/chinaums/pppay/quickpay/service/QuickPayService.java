// Stand-in for the chinaums QuickPay (全民付) app's pay service that ums.ServiceManager binds to:
// payOrder answers the listener at once, "cancel" unless a test set a result.
package com.chinaums.pppay.quickpay.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import example.provider.pay.PayNotify;

public class QuickPayService extends Service {
	private static String testResult = "cancel";

	/** Test switch: the resultStatus answered ("success", "fail", "cancel"); "success" also posts the provider's notify for the merOrderId. */
	public static void setTestResult(String resultStatus) {
		testResult = resultStatus;
	}

	private final IUmsQuickPayService.Stub mBinder = new IUmsQuickPayService.Stub() {
		public void payOrder(Bundle args, IUmsQuickPayResultListener listener) throws RemoteException {
			boolean paid = "success".equals(testResult);
			if (paid) {
				PayNotify.post(args.getString("merOrderId"));
			}
			Bundle result = new Bundle();
			result.putString("resultStatus", testResult);
			result.putString("resultInfo", paid ? "支付成功" : "fail".equals(testResult) ? "支付失败" : "支付取消");
			listener.umsServiceResult(result);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
}
