// Stand-in for the UnionPay payment plugin (UPPayAssistEx): the pay screen (uppay.PayActivity) answers at
// once with the "pay_result" extra to the caller's onActivityResult; "cancel" unless a test set a result.
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.unionpay.uppay.PayActivity;

import example.provider.pay.PayNotify;

public class UPPayAssistEx {
	/** The request code the plugin's screen is started with. */
	public static final int REQUEST_CODE = 10;

	private static String testResult = "cancel";

	/** Test switch: "success", "fail" or "cancel"; "success" also posts the provider's notify for the tn. */
	public static void setTestResult(String result) {
		testResult = result;
	}

	/** Returns 0 (plugin present) and starts the plugin's pay screen for the given tn. */
	public static int startPay(Context context, String spId, String sysProvider, String tn, String mode) {
		if ("success".equals(testResult)) {
			PayNotify.post(tn);
		}
		Intent intent = new Intent(context, PayActivity.class);
		intent.putExtra("tn", tn);
		intent.putExtra("pay_result", testResult);
		((Activity) context).startActivityForResult(intent, REQUEST_CODE);
		return 0;
	}
}
