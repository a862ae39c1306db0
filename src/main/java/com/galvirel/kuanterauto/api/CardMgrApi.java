/*
 * Each card call fills a HashMap with its fields, converts it through wrapRequstParams, and hands
 * the list, the endpoint and the caller's Handler to DataLoader.fetchData. The reply reaches that
 * Handler rather than being returned. All four calls send the access token plus a timestamp read
 * at call time. Because the map is a HashMap, the wire order of parameters does not follow the
 * order of the put calls.
 */
package com.galvirel.kuanterauto.api;

import android.os.Handler;

import com.galvirel.kuanterauto.utils.DataLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

/**
 * 宽途卡管理接口（v3）
 *
 */
public class CardMgrApi extends BaseApi {
	/**
	 * 用户的卡片列表
	 * @param accessToken
	 * @param pDataLoader
	 * @param pHandler
	 */
	public static void cardList(String accessToken, DataLoader pDataLoader, Handler pHandler) {
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("access_token", accessToken);
		// The timestamp is milliseconds since the epoch as decimal text, so each request carries
		// the time it was built.
		String timestamp = String.valueOf(System.currentTimeMillis());
		paramMap.put("timestamp", timestamp);
		List<NameValuePair> requestParam = wrapRequstParams(paramMap);
		pDataLoader.fetchData("http://api.carwash.example/v3/user/card/list", requestParam, pHandler);
	}
	/**
	 * 添加卡片
	 * @param accessToken
	 * @param cardNumber	卡号
	 * @param securityCode	安全码
	 * @param enableCardPay	是否开通刷卡支付 "true"/"false"
	 * @param pDataLoader
	 * @param pHandler
	 */
	public static void cardCreate(String accessToken, String cardNumber, String securityCode,
			String enableCardPay, DataLoader pDataLoader, Handler pHandler) {
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("access_token", accessToken);
		paramMap.put("cardNumber", cardNumber);
		paramMap.put("securityCode", securityCode);
		// enableCardPay goes out as the literal text given. CardInfo holds the same flag as a
		// boolean, so convert with String.valueOf, for example true becomes "true".
		paramMap.put("enableCardPay", enableCardPay);
		String timestamp = String.valueOf(System.currentTimeMillis());
		paramMap.put("timestamp", timestamp);
		List<NameValuePair> requestParam = wrapRequstParams(paramMap);
		pDataLoader.fetchData("http://api.carwash.example/v3/user/card/create", requestParam, pHandler);
	}
	/**
	 * 更新卡片状态
	 * @param accessToken
	 * @param cardNumber	卡号
	 * @param status		当前状态
	 * @param newStatus		新状态 6-激活 7-挂失 10-损毁
	 * @param pDataLoader
	 * @param pHandler
	 */
	public static void cardStatusUpdate(String accessToken, String cardNumber, int status,
			String newStatus, DataLoader pDataLoader, Handler pHandler) {
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("access_token", accessToken);
		paramMap.put("cardNumber", cardNumber);
		// The current status arrives as an int and is turned into text by concatenation, so 7
		// becomes "7". newStatus is already text and is sent unchanged. Both values travel in one
		// request.
		paramMap.put("status", "" + status);
		paramMap.put("newStatus", newStatus);
		String timestamp = String.valueOf(System.currentTimeMillis());
		paramMap.put("timestamp", timestamp);
		List<NameValuePair> requestParam = wrapRequstParams(paramMap);
		pDataLoader.fetchData("http://api.carwash.example/v3/user/card/status/update", requestParam, pHandler);
	}
	/**
	 * 开通或关闭刷卡支付
	 * @param accessToken
	 * @param cardNumber	卡号
	 * @param enableCardPay	"true"/"false"
	 * @param pDataLoader
	 * @param pHandler
	 */
	public static void cardOfflinePayUpdate(String accessToken, String cardNumber, String enableCardPay,
			DataLoader pDataLoader, Handler pHandler) {
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("access_token", accessToken);
		paramMap.put("cardNumber", cardNumber);
		// This sends the same pay flag as cardCreate, but for an existing card. Only the card
		// number and flag go out, with no status fields.
		paramMap.put("enableCardPay", enableCardPay);
		String timestamp = String.valueOf(System.currentTimeMillis());
		paramMap.put("timestamp", timestamp);
		List<NameValuePair> requestParam = wrapRequstParams(paramMap);
		pDataLoader.fetchData("http://api.carwash.example/v3/user/card/cardPay/update", requestParam, pHandler);
	}
}
