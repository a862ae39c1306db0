// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk): the share API.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

public interface IWeiboShareAPI {
	boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);

	boolean sendRequest(Activity activity, BaseRequest request);
}
