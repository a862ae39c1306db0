/*
 * Builds and sends the requests of a code-based payment flow: creating a consumption order from
 * the user's position, querying its state, prepaying, confirming and cancelling it. Each static
 * method fills a new map with the caller's access token, a millisecond timestamp read at call time
 * and its own fields. It turns the map into a name-value list with the inherited wrapRequstParams,
 * then hands that list, a fixed endpoint and the caller's Handler to DataLoader.fetchData. None of
 * the methods returns a value or keeps state between calls. The four methods after the first take
 * a serialNumber that the caller must supply.
 */
package com.galvirel.kuanterauto.api;

import android.os.Handler;

import com.galvirel.kuanterauto.utils.DataLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class PaymentApi extends BaseApi {
	/**
	 * 无卡码下单支付（v3）
	 * @param pDataLoader
	 * @param pHandler
	 */
	public static void getNoCardPayCode(String accessToken, String longitude, String latitude,
			DataLoader pDataLoader, Handler pHandler) {		
		// A HashMap keeps no insertion order, so the order of the put calls below has no effect on
		// the map passed to wrapRequstParams.
		Map<String, String> paramMap = new HashMap<String, String>();
		// The clock is read once per call and sent as decimal text, e.g. a reading of
		// 1234567890123 goes out as "1234567890123"; two calls in the same millisecond send the
		// same value.
		String timestamp = String.valueOf(System.currentTimeMillis());
		paramMap.put("access_token", accessToken);
		// Longitude and latitude are passed through as the caller's strings without parsing; a
		// null one is stored in the map as a null value.
		paramMap.put("longitude", longitude);
		paramMap.put("latitude", latitude);
		paramMap.put("timestamp", timestamp);
		List<NameValuePair> requestParam = wrapRequstParams(paramMap);
		pDataLoader.fetchData("http://api.carwash.example/v3/user/trade/consumption/create", requestParam, pHandler);	
	} 
	/**
	 * 查询无卡码下单支付状态（v3）
	 * @param accessToken
	 * @param serialNumber
	 * @param state
	 * @param pDataLoader
	 * @param pHandler
	 */
	public static void getPayCodeState(String accessToken, String serialNumber, String state,
			DataLoader pDataLoader, Handler pHandler) {		
		Map<String, String> paramMap = new HashMap<String, String>();
		String timestamp = String.valueOf(System.currentTimeMillis());
		paramMap.put("timestamp", timestamp);
		paramMap.put("access_token", accessToken);		
		paramMap.put("serialNumber", serialNumber);
		// state is forwarded as given, and no check is made on its value here.
		paramMap.put("state", state);
		List<NameValuePair> requestParam = wrapRequstParams(paramMap);
		pDataLoader.fetchData("http://api.carwash.example/v3/user/trade/consumption/get", requestParam, pHandler);	
	} 
	/**
	 * 预充值接口（v3）
	 * @param accessToken
	 * @param orderAmount
	 * @param payMethod
	 * @param serialNumber
	 * @param payList
	 * @param pDataLoader
	 * @param pHandler
	 */
	public static void prePayCodeRecharge(String accessToken, String orderAmount, String payMethod, 
										  String serialNumber, String payList,
										  DataLoader pDataLoader, Handler pHandler) {		
		Map<String, String> paramMap = new HashMap<String, String>();
		String timestamp = String.valueOf(System.currentTimeMillis());
		paramMap.put("access_token", accessToken);
		paramMap.put("timestamp", timestamp);
		// orderAmount and payList arrive as strings and are put in unchanged, so any formatting of
		// the amount or list is up to the caller.
		paramMap.put("orderAmount", orderAmount);
		paramMap.put("payMethod", payMethod);
		paramMap.put("serialNumber", serialNumber);
		paramMap.put("payList", payList);
		List<NameValuePair> requestParam = wrapRequstParams(paramMap);
		pDataLoader.fetchData("http://api.carwash.example/v3/user/trade/consumption/prepay", requestParam, pHandler);	
	}
	/**
	 * 确认消费接口（v3）
	 * @param accessToken
	 * @param serialNumber
	 * @param payList
	 * @param pDataLoader
	 * @param pHandler
	 */
	public static void consumptionConfirm(String accessToken, String serialNumber, String payList,
										  DataLoader pDataLoader, Handler pHandler) {		
		Map<String, String> paramMap = new HashMap<String, String>();
		String timestamp = String.valueOf(System.currentTimeMillis());
		paramMap.put("access_token", accessToken);
		paramMap.put("timestamp", timestamp);
		paramMap.put("serialNumber", serialNumber);
		paramMap.put("payList", payList);
		List<NameValuePair> requestParam = wrapRequstParams(paramMap);
		pDataLoader.fetchData("http://api.carwash.example/v3/user/trade/consumption/confirm", requestParam, pHandler);	
	}
	/**
	 * 撤销消费接口（v3）
	 * @param accessToken
	 * @param serialNumber
	 * @param pDataLoader
	 * @param pHandler
	 */
	public static void consumptionCancle(String accessToken, String serialNumber, 
										 DataLoader pDataLoader, Handler pHandler) {		
		Map<String, String> paramMap = new HashMap<String, String>();
		String timestamp = String.valueOf(System.currentTimeMillis());
		// Cancelling sends only the token, timestamp and serialNumber, the smallest parameter set
		// of the five methods.
		paramMap.put("access_token", accessToken);
		paramMap.put("timestamp", timestamp);
		paramMap.put("serialNumber", serialNumber);
		List<NameValuePair> requestParam = wrapRequstParams(paramMap);
		pDataLoader.fetchData("http://api.carwash.example/v3/user/trade/consumption/cancle", requestParam, pHandler);	
	}
}
