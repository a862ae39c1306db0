// Stand-in for the QQ SDK (com.tencent.tauth.Tencent): no QQ here, so a share is answered as cancelled.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public static boolean handleResultData(Intent data, IUiListener listener) {
		return false;
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		listener.onCancel();
	}

	public void releaseResource() {
	}
}
