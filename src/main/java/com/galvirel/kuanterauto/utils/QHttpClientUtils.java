/*
 * Builds a DefaultHttpClient with 30-second timeouts and default headers taken from MyHttpCookies.
 * It routes through an optional proxy read from system properties. Its cookie store is either
 * handed to MyHttpCookies or replaced by the store MyHttpCookies already holds.
 */
package com.galvirel.kuanterauto.utils;

import android.content.Context;

import java.util.Arrays;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class QHttpClientUtils {

	/**
	 * HttpClient带公共请求头和共享的cookie；设置了系统属性http.proxyHost/http.proxyPort时走该代理
	 */
	public static HttpClient getHttpClient(Context context) {
		MyHttpCookies cookies = new MyHttpCookies(context);
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpParams params = httpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(params, 30000);
		HttpConnectionParams.setSoTimeout(params, 30000);
		params.setParameter(ClientPNames.DEFAULT_HEADERS, Arrays.asList(cookies.getHttpHeader()));
		String proxyHost = System.getProperty("http.proxyHost");
		if (proxyHost != null && proxyHost.length() > 0) {
			// The port defaults to 80 when only the host is set. A non-numeric port throws
			// NumberFormatException.
			int proxyPort = Integer.parseInt(System.getProperty("http.proxyPort", "80"));
			ConnRouteParams.setDefaultProxy(params, new HttpHost(proxyHost, proxyPort));
		}
		// When MyHttpCookies has no store yet, this client's store is given to it. Otherwise the
		// store MyHttpCookies holds replaces this client's own.
		if (cookies.getuCookie() == null) {
			cookies.setuCookie(httpClient.getCookieStore());
		} else {
			httpClient.setCookieStore(cookies.getuCookie());
		}
		return httpClient;
	}
}
