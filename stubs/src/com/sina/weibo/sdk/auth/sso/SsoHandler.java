// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk): no Weibo client here, so a sign-in is answered as cancelled.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {
	public SsoHandler(Activity activity, AuthInfo authInfo) {
	}

	public void authorize(WeiboAuthListener listener) {
		listener.onCancel();
	}

	/** The sign-in was already answered in authorize(): nothing comes back through the activity result. */
	public void authorizeCallBack(int requestCode, int resultCode, android.content.Intent data) {
	}
}
