/*
 * Returns just the saved access token string, read through SharePrefenceUtil.
 */
package com.galvirel.kuanterauto.utils;

import android.content.Context;

public class AccessTokenUtil {

	/**
	 * 已保存的access_token，未登录时为""
	 */
	public static String getAccessToken(Context context) {
		return SharePrefenceUtil.getAccessToken(context).getAccess_token();
	}
}
