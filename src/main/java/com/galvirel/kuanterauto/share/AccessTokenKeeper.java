/*
 * Saves and restores an OAuth2 access token in one private SharedPreferences file, under the keys
 * uid, access_token and expires_time. readAccessToken always returns a new, non-null token and
 * fills any missing key with an empty string or 0. writeAccessToken must store under the same
 * three keys for a later read to find them.
 */
package com.galvirel.kuanterauto.share;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 从SharedPreferences读取保存的微博AccessToken; 没有保存时token为空(isSessionValid()为false)
 */
public class AccessTokenKeeper {

	private static final String PREFERENCES_NAME = "weibo_access_token";

	public static Oauth2AccessToken readAccessToken(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		Oauth2AccessToken token = new Oauth2AccessToken();
		token.setUid(pref.getString("uid", ""));
		token.setToken(pref.getString("access_token", ""));
		token.setExpiresTime(pref.getLong("expires_time", 0));
		return token;
	}

	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		// commit writes synchronously, so the caller blocks until the preferences are on disk.
		context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
				.putString("uid", token.getUid())
				.putString("access_token", token.getToken())
				.putLong("expires_time", token.getExpiresTime()).commit();
	}
}
