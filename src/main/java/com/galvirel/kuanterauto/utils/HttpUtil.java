/*
 * Opens a GET input stream for a URL with 30-second connect and read timeouts, and returns null on
 * any IOException.
 */
package com.galvirel.kuanterauto.utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {

	/**
	 * 打开url的输入流，失败时返回null
	 */
	public static InputStream getStream(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			// The caller owns this stream and must close it.
			return conn.getInputStream();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
