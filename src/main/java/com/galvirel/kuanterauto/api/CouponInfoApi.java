/*
 * Sends the two wallet coupon requests, a paged list and a single detail. Each method fills a
 * string map that starts with the current time in milliseconds as timestamp. It turns the map into
 * name-value pairs through the inherited wrapRequstParams and passes them, with a fixed URL and
 * the caller's Handler, to DataLoader.fetchData.
 */
package com.galvirel.kuanterauto.api;

import android.os.Handler;

import com.galvirel.kuanterauto.utils.DataLoader;
import com.galvirel.kuanterauto.utils.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class CouponInfoApi extends BaseApi {
	
	/**
	 * start and limit go out as decimal text, so startIndex 20 and limit 10 become start=20 and
	 * limit=10; categoryPath is added only when isNotEmpty accepts it, otherwise the key is absent
	 * from the request.
	 */
	public static void couponList(String categoryPath, int startIndex, int limit, DataLoader pDataLoader, Handler pHandler) {
		Map<String, String> paramMap = new HashMap<String, String>();
		String timestamp = String.valueOf(System.currentTimeMillis());
		paramMap.put("timestamp", timestamp);
		paramMap.put("start", String.valueOf(startIndex));
		paramMap.put("limit", String.valueOf(limit));
		if(StringUtils.isNotEmpty(categoryPath)){
			paramMap.put("categoryPath", categoryPath);
		}
		List<NameValuePair> requestParam = wrapRequstParams(paramMap);
		pDataLoader.fetchData("http://app.carapp.example/user/wallet/coupon/list", requestParam, pHandler);
	}
	
	/**
	 * The coupon id travels under the key voucherId, not under a name matching the parameter.
	 */
	public static void couponDetail(String couponId, DataLoader pDataLoader, Handler pHandler) {
		Map<String, String> paramMap = new HashMap<String, String>();
		String timestamp = String.valueOf(System.currentTimeMillis());
		paramMap.put("timestamp", timestamp);
		paramMap.put("voucherId", couponId);
		List<NameValuePair> requestParam = wrapRequstParams(paramMap);
		pDataLoader.fetchData("http://app.carapp.example/user/wallet/coupon/detail", requestParam, pHandler);
	}

	
}
