// Stand-in for the Alipay SDK's PayTask: pay() answers at once, resultStatus 6001 (cancelled) unless a test set one;
// a paid answer carries the order info in result={...}, as the SDK's does.
package com.alipay.sdk.app;

import android.app.Activity;

import example.provider.pay.PayNotify;

public class PayTask {
	private static String testResultStatus = "6001";

	/** Test switch: the resultStatus answered ("9000" paid, "6001" cancelled, "6002" network error...); "9000" also posts the provider's notify for the order info. */
	public static void setTestResult(String resultStatus) {
		testResultStatus = resultStatus;
	}

	public PayTask(Activity activity) {
	}

	/** Blocking: call it off the main thread. */
	public String pay(String orderInfo) {
		String memo = "用户取消", result = "";
		if ("9000".equals(testResultStatus)) {
			PayNotify.post(orderInfo);
			memo = "";
			result = orderInfo + "&success=\"true\"";
		} else if (!"6001".equals(testResultStatus)) {
			memo = "支付失败";
		}
		return "resultStatus={" + testResultStatus + "};memo={" + memo + "};result={" + result + "}";
	}
}
