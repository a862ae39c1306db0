/*
 * Sends the account requests for the user profile and wallet. These cover reading the profile;
 * changing name, gender, pay mode, mobile number and password; reading the wallet summary; paging
 * through vouchers, lucky money, coupons and balance changes; and redeeming an exchange code.
 * Every method builds a new map with the access token and a millisecond timestamp read at call
 * time, then adds its own fields. It converts the map with the inherited wrapRequstParams and
 * passes the list, a fixed endpoint and the caller's Handler to DataLoader.fetchData. No state is
 * shared between methods. modifyUserPhoneNoVerifyCode sends only the mobile number, while
 * modifyUserPhoneNo sends it together with a verifyCode the caller has to supply.
 */
package com.galvirel.kuanterauto.api;

import android.os.Handler;

import com.galvirel.kuanterauto.utils.DataLoader;
import com.galvirel.kuanterauto.utils.MD5;
import com.galvirel.kuanterauto.utils.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class UserInfoApi extends BaseApi {
	/**
	 * 获取用户信息
	 * @param pDataLoader
	 * @param pHandler
	 */
	public static void getUserInfo(String accessToken, DataLoader pDataLoader, Handler pHandler) {
		Map<String, String> paramMap = new HashMap<String, String>();
		// The timestamp is read before the token is stored, but a HashMap keeps no insertion
		// order, so the order of these steps does not reach the wrapped list.
		String timestamp = String.valueOf(System.currentTimeMillis());
		paramMap.put("access_token", accessToken);			
		paramMap.put("timestamp", timestamp);
		List<NameValuePair> requestParam = wrapRequstParams(paramMap);
		pDataLoader.fetchData("http://api.carwash.example/v3/user/get", requestParam, pHandler);
	} 
	/**
	 * 修改用户名称
	 * @param accessToken
	 * @param userName
	 * @param pDataLoader
	 * @param pHandler
	 */
	public static void modifyUserName(String accessToken, String userName,
			DataLoader pDataLoader, Handler pHandler) {
		Map<String, String> paramMap = new HashMap<String, String>();	
		paramMap.put("access_token", accessToken);	
		// The new name is stored under the key name without any check, so an empty or null name is
		// passed through.
		paramMap.put("name", userName);	
		String timestamp = String.valueOf(System.currentTimeMillis());
		paramMap.put("timestamp", timestamp);
		List<NameValuePair> requestParam = wrapRequstParams(paramMap);
		pDataLoader.fetchData("http://api.carwash.example/v3/user/name/update", requestParam, pHandler);
	} 
	/**
	 * 修改用户性别
	 * @param accessToken
	 * @param gengder
	 * @param pDataLoader
	 * @param pHandler
	 */
	public static void modifyUserSex(String accessToken, int gengder,
			DataLoader pDataLoader, Handler pHandler) {
		Map<String, String> paramMap = new HashMap<String, String>();		
		paramMap.put("access_token", accessToken);
		// The int gender is sent as decimal text, e.g. 1 becomes "1", and the method does not
		// limit its range.
		paramMap.put("gender", "" + gengder);	
		String timestamp = String.valueOf(System.currentTimeMillis());
		paramMap.put("timestamp", timestamp);
		List<NameValuePair> requestParam = wrapRequstParams(paramMap);
		pDataLoader.fetchData("http://api.carwash.example/v3/user/gender/update", requestParam, pHandler);
	} 
	/**
	 * 修改支付方式
	 * @param accessToken
	 * @param payMode
	 * @param pDataLoader
	 * @param pHandler
	 */
	public static void modifyUserPayMode(String accessToken, int payMode,
			DataLoader pDataLoader, Handler pHandler) {
		Map<String, String> paramMap = new HashMap<String, String>();		
		paramMap.put("access_token", accessToken);
		// payMode is converted the same way, so any int, negatives included, is sent.
		paramMap.put("payMode", "" + payMode);	
		String timestamp = String.valueOf(System.currentTimeMillis());
		paramMap.put("timestamp", timestamp);
		List<NameValuePair> requestParam = wrapRequstParams(paramMap);
		pDataLoader.fetchData("http://api.carwash.example/v3/user/payMode/update", requestParam, pHandler);

	}
	/**
	 * 修改手机号码
	 * @param accessToken
	 * @param mobileNumber
	 * @param verifyCode
	 * @param pDataLoader
	 * @param pHandler
	 */
	public static void modifyUserPhoneNo(String accessToken, String mobileNumber,
			String verifyCode, DataLoader pDataLoader, Handler pHandler) {
		Map<String, String> paramMap = new HashMap<String, String>();		
		paramMap.put("access_token", accessToken);
		paramMap.put("mobile", mobileNumber);
		// The verification code is forwarded as given; this method does not compare it with
		// anything.
		paramMap.put("verifyCode", verifyCode);
		String timestamp = String.valueOf(System.currentTimeMillis());
		paramMap.put("timestamp", timestamp);
		List<NameValuePair> requestParam = wrapRequstParams(paramMap);
		pDataLoader.fetchData("http://api.carwash.example/v3/user/mobile/update", requestParam, pHandler);

	}
	/**
	 * 修改手机号获取短信验证码
	 * @param accessToken
	 * @param mobileNumber
	 * @param pDataLoader
	 * @param pHandler
	 */
	public static void modifyUserPhoneNoVerifyCode(String accessToken, String mobileNumber, 
			DataLoader pDataLoader, Handler pHandler) {
		Map<String, String> paramMap = new HashMap<String, String>();		
		paramMap.put("access_token", accessToken);
		// Only the token, the mobile number and the timestamp are sent to the verify-code
		// endpoint.
		paramMap.put("mobile", mobileNumber);
		String timestamp = String.valueOf(System.currentTimeMillis());
		paramMap.put("timestamp", timestamp);
		List<NameValuePair> requestParam = wrapRequstParams(paramMap);
		pDataLoader.fetchData("http://api.carwash.example/v3/user/mobile/updateVerifyCode", requestParam, pHandler);

	}
	/**
	 * 修改用户密码
	 * @param accessToken
	 * @param oldPassword
	 * @param password
	 * @param pDataLoader
	 * @param pHandler
	 */
	public static void modifyUserPassword(String accessToken, String oldPassword, String password,
			DataLoader pDataLoader, Handler pHandler) {
		Map<String, String> paramMap = new HashMap<String, String>();		
		paramMap.put("access_token", accessToken);
		// Both passwords pass through MD5.GetMD5Code and then toUpperCase before they are put in
		// the map, so the plain text is not placed in the request; the two values are hashed
		// independently and the same way.
		paramMap.put("oldPassword", MD5.GetMD5Code(oldPassword).toUpperCase());
		paramMap.put("password", MD5.GetMD5Code(password).toUpperCase());	
		String timestamp = String.valueOf(System.currentTimeMillis());
		paramMap.put("timestamp", timestamp);
		List<NameValuePair> requestParam = wrapRequstParams(paramMap);
		pDataLoader.fetchData("http://api.carwash.example/v3/user/password/update", requestParam, pHandler);
	}
	/**
	 * 获取用户钱包概要信息（v3）
	 * @param pDataLoader
	 * @param pHandler
	 */
	public static void userWalletSummary(String accessToken, DataLoader pDataLoader, Handler pHandler) {
		Map<String, String> paramMap = new HashMap<String, String>();
		String timestamp = String.valueOf(System.currentTimeMillis());
		paramMap.put("access_token", accessToken);	
		// The wallet summary takes only the token and timestamp, the same parameter set as
		// getUserInfo.
		paramMap.put("timestamp", timestamp);
		List<NameValuePair> requestParam = wrapRequstParams(paramMap);
		pDataLoader.fetchData("http://api.carwash.example/v3/user/wallet/summary/get", requestParam, pHandler);
	} 
	/**
	 * 用户优惠券列表（v3）
	 * @param accessTokenStr
	 * @param startIndex
	 * @param limit
	 * @param pDataLoader
	 * @param pHandler
	 */
	public static void userVoucherList(String accessTokenStr, int startIndex, int limit,
			DataLoader pDataLoader, Handler pHandler) {
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("access_token", accessTokenStr);			
		String timestamp = String.valueOf(System.currentTimeMillis());
		paramMap.put("timestamp", timestamp);
		// start and limit are sent as decimal strings; the four list methods in this class all use
		// these same paging keys.
		paramMap.put("start", "" + startIndex);
		paramMap.put("limit", "" + limit);
		List<NameValuePair> requestParam = wrapRequstParams(paramMap);
		pDataLoader.fetchData("http://api.carwash.example/v3/user/wallet/voucher/list", requestParam, pHandler);
	}
	/**
	 * 红包列表
	 * @param accessTokenStr
	 * @param categoryId
	 * @param startIndex
	 * @param limit
	 * @param pDataLoader 
	 * @param pHandler
	 */
	public static void userLuckMoneyList(String accessTokenStr, String categoryId, int startIndex, int limit, 
			DataLoader pDataLoader, Handler pHandler) {
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("access_token", accessTokenStr);			
		String timestamp = String.valueOf(System.currentTimeMillis());
		// The categoryId key is added only when StringUtils.isNotEmpty, from the app's own utility
		// class, accepts the value; otherwise the request carries no categoryId at all.
		if (StringUtils.isNotEmpty(categoryId)) {
			paramMap.put("categoryId", categoryId);
		}
		paramMap.put("timestamp", timestamp);
		paramMap.put("start", "" + startIndex);
		paramMap.put("limit", "" + limit);
		List<NameValuePair> requestParam = wrapRequstParams(paramMap);
		pDataLoader.fetchData("http://api.carwash.example/v3/user/wallet/luckymoney/list", requestParam, pHandler);
	}
	/**
	 * 优惠券列表接口（v3）
	 * @param accessTokenStr
	 * @param categoryId
	 * @param startIndex
	 * @param limit
	 * @param pDataLoader
	 * @param pHandler
	 */
	public static void userCouponList(String accessTokenStr, String categoryId, int startIndex, int limit,
			DataLoader pDataLoader, Handler pHandler) {
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("access_token", accessTokenStr);			
		String timestamp = String.valueOf(System.currentTimeMillis());
		// 服务分类ID，洗车：330，精致洗车：331
		if (StringUtils.isNotEmpty(categoryId)) {
			paramMap.put("categoryId", categoryId);
		}			
		paramMap.put("timestamp", timestamp);	
		paramMap.put("start", "" + startIndex);
		paramMap.put("limit", "" + limit);
		List<NameValuePair> requestParam = wrapRequstParams(paramMap);
		pDataLoader.fetchData("http://api.carwash.example/v3/user/wallet/coupon/list", requestParam, pHandler);
	}
	/**
	 * 余额变动记录接口（v3）
	 * @param accessTokenStr
	 * @param startIndex
	 * @param limit
	 * @param pDataLoader
	 * @param pHandler
	 */
	public static void balanceChangeRecordList(String accessTokenStr,
			int startIndex, int limit, DataLoader pDataLoader, Handler pHandler) {
		Map<String, String> paramMap = new HashMap<String, String>();		
		paramMap.put("access_token", accessTokenStr);			
		String timestamp = String.valueOf(System.currentTimeMillis());
		paramMap.put("timestamp", timestamp);	
		paramMap.put("start", "" + startIndex);
		// The balance-change list sends no category and pages only by start and limit.
		paramMap.put("limit", "" + limit);
		List<NameValuePair> requestParam = wrapRequstParams(paramMap);
		pDataLoader.fetchData("http://api.carwash.example/v3/user/wallet/balance/changeRecord/list", requestParam, pHandler);
	}
	/**
	 * 兑换码兑换
	 * @param accessTokenStr
	 * @param exchangeCode
	 * @param pDataLoader
	 * @param pHandler
	 */
	public static void exchange(String accessTokenStr, String exchangeCode,
			DataLoader pDataLoader, Handler pHandler) {
		Map<String, String> paramMap = new HashMap<String, String>();		
		paramMap.put("access_token", accessTokenStr);			
		String timestamp = String.valueOf(System.currentTimeMillis());
		paramMap.put("timestamp", timestamp);	
		// 兑换码
		paramMap.put("redeemCode", exchangeCode);
		List<NameValuePair> requestParam = wrapRequstParams(paramMap);
		pDataLoader.fetchData("http://api.carwash.example/v3/user/wallet/vocher/redeemCode/exchange", requestParam, pHandler);
	}
}
