/*
 * Shared base for the API classes: it holds the image host prefix and turns a parameter map into
 * form pairs.
 */
package com.galvirel.kuanterauto.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BaseApi {

	/**
	 * 图片服务器地址（以/结尾），获取应用配置后更新
	 */
	public static String image_url = "http://api.carwash.example/";

	/**
	 * 请求参数转为表单参数
	 */
	public static List<NameValuePair> wrapRequstParams(Map<String, String> paramMap) {
		List<NameValuePair> requestParam = new ArrayList<NameValuePair>();
		// Pairs follow the map's iteration order, and callers pass HashMaps, so the order is
		// unspecified. An empty map gives an empty list.
		for (Map.Entry<String, String> entry : paramMap.entrySet()) {
			requestParam.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		return requestParam;
	}
}
