/*
 * Sends order-history requests: a paged list of consumption orders, a complaint about an order and
 * a score with a remark for an order. Each method puts the token, a millisecond timestamp read at
 * call time and its own fields into a map. It converts the map with the inherited wrapRequstParams
 * and hands the list, a fixed endpoint and the Handler to DataLoader.fetchData.
 */
package com.galvirel.kuanterauto.api;

import android.os.Handler;

import com.galvirel.kuanterauto.utils.DataLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class TradeLogApi extends BaseApi {
	/**
	 * 订单列表查询（v3）
	 * @param accessTokenStr 用户令牌
	 * @param startIndex     开始索引
	 * @param limit			 分页大小
	 * @param pDataLoader
	 * @param pHandler
	 */
	public static void tradeOrderList(String accessTokenStr, int startIndex, 
			int limit, DataLoader pDataLoader, Handler pHandler) {
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("access_token", accessTokenStr);			
		String timestamp = String.valueOf(System.currentTimeMillis());
		paramMap.put("timestamp", timestamp);
		// The paging ints are sent as decimal text, e.g. startIndex 0 and limit 15 send "0" and
		// "15".
		paramMap.put("start", "" + startIndex);
		paramMap.put("limit", "" + limit);
		List<NameValuePair> requestParam = wrapRequstParams(paramMap);
		pDataLoader.fetchData("http://api.carwash.example/v3/user/trade/consumption/order/list", requestParam, pHandler);
	} 
	/**
	 * 订单投诉（v3）
	 * @param accessTokenStr 用户令牌
	 * @param orderRecordId     		订单ID
	 * @param shopId			 		商铺ID
	 * @param complaintType				投诉类型
	 * @param complaintContent			投诉内容
	 * @param pDataLoader
	 * @param pHandler
	 */
	public static void submintComplaint(String accessTokenStr, int orderRecordId, int shopId, String complaintType,
			String complaintContent, DataLoader pDataLoader, Handler pHandler) {
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("access_token", accessTokenStr);			
		String timestamp = String.valueOf(System.currentTimeMillis());
		paramMap.put("timestamp", timestamp);
		// The int ids become decimal strings, so a negative id is sent with its minus sign.
		paramMap.put("orderRecordId", "" + orderRecordId);
		paramMap.put("shopId", "" + shopId);
		// Prefixing "" turns a null complaintType or complaintContent into the text "null" rather
		// than a null value, so both keys are always present.
		paramMap.put("complaintType", "" + complaintType);
		paramMap.put("complaintContent", "" + complaintContent);
		List<NameValuePair> requestParam = wrapRequstParams(paramMap);
		pDataLoader.fetchData("http://api.carwash.example/v3/user/trade/complaint/add", requestParam, pHandler);
	} 
	/**
	 * 订单评分（v3）
	 * @param accessTokenStr 用户令牌
	 * @param orderRecordId     		订单ID
	 * @param score				 		评分
	 * @param markContent				评分内容
	 * @param pDataLoader
	 * @param pHandler
	 */
	public static void submintMark(String accessTokenStr, long orderRecordId,
			int score, String markContent, DataLoader pDataLoader,
			Handler pHandler) {
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("access_token", accessTokenStr);			
		String timestamp = String.valueOf(System.currentTimeMillis());
		paramMap.put("timestamp", timestamp);
		// orderRecordId is a long here but an int in submintComplaint; both are sent as decimal
		// text, e.g. 123456789012 becomes "123456789012".
		paramMap.put("orderRecordId", "" + orderRecordId);
		paramMap.put("score", "" + score + "");
		// The remark is sent under the key scoreContent, and a null markContent goes out as the
		// text "null".
		paramMap.put("scoreContent", "" + markContent + "");
		List<NameValuePair> requestParam = wrapRequstParams(paramMap);
		pDataLoader.fetchData("http://api.carwash.example/v3/user/consumptionRemark/add", requestParam, pHandler);
	} 
}
