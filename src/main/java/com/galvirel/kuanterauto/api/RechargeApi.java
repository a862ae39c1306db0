/*
 * Sends recharge-order requests: creating an order for the user or for another mobile number,
 * querying an order's state and cancelling an order. Each method collects the token, its own
 * fields and a millisecond timestamp read at call time in a map. It converts the map with the
 * inherited wrapRequstParams and passes the list, a fixed endpoint and the Handler to
 * DataLoader.fetchData. The short create overload delegates to the long one, and the query and
 * cancel methods are keyed by an orderNo from the caller.
 */
package com.galvirel.kuanterauto.api;

import android.os.Handler;

import com.galvirel.kuanterauto.utils.DataLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

/**
 * 充值接口（v3）
 *
 */
public class RechargeApi extends BaseApi {
	/**
	 * 生成充值订单号
	 * @param accessTokenStr 	用户令牌 
	 * @param orderAmount   	充值金额
	 * @param payMethod		  	支付方式
	 * @param pDataLoader
	 * @param pHandler
	 */
	public static void generateRechargeOrderNo(String accessTokenStr, String orderAmount, String payMethod, 
			DataLoader pDataLoader, Handler pHandler) {
		// Passing null for mobile makes the full overload leave the mobile key out, so both
		// overloads share a single request path.
		generateRechargeOrderNo(accessTokenStr, orderAmount, payMethod, null, pDataLoader, pHandler);
	}
	/**
	 * 生成充值订单号（为朋友充值）
	 * @param mobile			朋友的手机号
	 */
	public static void generateRechargeOrderNo(String accessTokenStr, String orderAmount, String payMethod, String mobile,
			DataLoader pDataLoader, Handler pHandler) {
		Map<String, String> paramMap = new HashMap<String, String>();		
		paramMap.put("access_token", accessTokenStr);
		// Only null skips the key; an empty string is still put into the map as the mobile value.
		if (mobile != null) paramMap.put("mobile", mobile);
		paramMap.put("orderAmount", orderAmount);
		paramMap.put("payMethod", payMethod);
		String timestamp = String.valueOf(System.currentTimeMillis());
		paramMap.put("timestamp", timestamp);		
		List<NameValuePair> requestParam = wrapRequstParams(paramMap);
		pDataLoader.fetchData("http://api.carwash.example/v3/user/trade/recharge/create", requestParam, pHandler);
	}
	/**
	 * 查询订单状态
	 * @param accessTokenStr	用户令牌
	 * @param orderNo			订单号
	 * @param pDataLoader
	 * @param pHandler
	 */
	public static void getRechargeOrderState(String accessTokenStr, String orderNo, 
			DataLoader pDataLoader, Handler pHandler) {
		Map<String, String> paramMap = new HashMap<String, String>();		
		paramMap.put("access_token", accessTokenStr);
		paramMap.put("orderNo", orderNo);
		String timestamp = String.valueOf(System.currentTimeMillis());
		paramMap.put("timestamp", timestamp);
		List<NameValuePair> requestParam = wrapRequstParams(paramMap);
		pDataLoader.fetchData("http://api.carwash.example/v3/user/trade/recharge/get", requestParam, pHandler);
	}
	/**
	 * 取消充值
	 * @param accessTokenStr
	 * @param orderNo
	 * @param pDataLoader
	 * @param pHandler
	 */
	public static void cancleRecharge(String accessTokenStr, String orderNo, 
			DataLoader pDataLoader, Handler pHandler) {
		Map<String, String> paramMap = new HashMap<String, String>();		
		paramMap.put("access_token", accessTokenStr);
		// Cancelling uses the same parameter set as the state query, namely token, orderNo and
		// timestamp, and differs only in its endpoint.
		paramMap.put("orderNo", orderNo);
		String timestamp = String.valueOf(System.currentTimeMillis());
		paramMap.put("timestamp", timestamp);
		List<NameValuePair> requestParam = wrapRequstParams(paramMap);
		pDataLoader.fetchData("http://api.carwash.example/v3/user/trade/recharge/order/cancle", requestParam, pHandler);
	}
}
