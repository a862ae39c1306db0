// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk): a share is taken (true) and no answer comes back.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class WeiboShareSDK {

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new IWeiboShareAPI() {
			public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
				return false;
			}

			public boolean sendRequest(Activity activity, BaseRequest request) {
				return true;
			}
		};
	}
}
