// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk): a Weibo access token.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {
	private String token = "";
	private String uid = "";
	private long expiresTime;

	public static Oauth2AccessToken parseAccessToken(Bundle values) {
		Oauth2AccessToken t = new Oauth2AccessToken();
		t.token = values.getString("access_token");
		t.uid = values.getString("uid");
		t.expiresTime = System.currentTimeMillis() + 1000L * Long.parseLong(values.getString("expires_in", "0"));
		return t;
	}

	public boolean isSessionValid() {
		// Only the token is checked here, whereas the SDK also treats a passed expiry time as
		// invalid.
		return !TextUtils.isEmpty(token);
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public long getExpiresTime() {
		return expiresTime;
	}

	public void setExpiresTime(long expiresTime) {
		this.expiresTime = expiresTime;
	}
}
