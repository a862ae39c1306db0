/*
 * Login and registration requests are built as parameter maps, converted by wrapRequstParams and
 * passed with the caller's Handler to DataLoader.fetchData, which delivers the reply to that
 * Handler. getUserAccessToken is the only call that sends no access_token. The other four take a
 * token as their first argument, so a token has to be obtained before any of them. Every call adds
 * a timestamp read at call time. The context parameter is accepted but never read in these bodies.
 */
package com.galvirel.kuanterauto.api;

import android.content.Context;
import android.os.Handler;

import com.galvirel.kuanterauto.utils.DataLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

/**
 * 登录注册接口（v3）
 *
 */
public class LoginApi extends BaseApi {
	/**
	 * 获取用户令牌（OAuth2 密码模式）
	 * @param account	手机号
	 * @param password	密码MD5
	 * @param pDataLoader
	 * @param pHandler
	 * @param context
	 */
	public static void getUserAccessToken(String account, String password,
			DataLoader pDataLoader, Handler pHandler, Context context) {
		Map<String, String> paramMap = new HashMap<String, String>();
		// grant_type "password" with username and password is the OAuth2 resource-owner password
		// request. The mobile number is sent under the key username.
		paramMap.put("grant_type", "password");
		paramMap.put("username", account);
		// The password value goes out exactly as passed, so any hashing happens in the caller.
		paramMap.put("password", password);
		String timestamp = String.valueOf(System.currentTimeMillis());
		paramMap.put("timestamp", timestamp);
		List<NameValuePair> requestParam = wrapRequstParams(paramMap);
		pDataLoader.fetchData("http://api.carwash.example/v3/user/oauth/token", requestParam, pHandler);
	}
	/**
	 * 获取短信登录验证码
	 * @param accessToken
	 * @param mobile
	 * @param pDataLoader
	 * @param pHandler
	 * @param context
	 */
	public static void userLoginValidCode(String accessToken, String mobile,
			DataLoader pDataLoader, Handler pHandler, Context context) {
		Map<String, String> paramMap = new HashMap<String, String>();
		// Only the token and mobile are sent here. The code itself comes back through the server's
		// own channel, not in this request's parameters.
		paramMap.put("access_token", accessToken);
		paramMap.put("mobile", mobile);
		String timestamp = String.valueOf(System.currentTimeMillis());
		paramMap.put("timestamp", timestamp);
		List<NameValuePair> requestParam = wrapRequstParams(paramMap);
		pDataLoader.fetchData("http://api.carwash.example/v3/user/login/verifyCode", requestParam, pHandler);
	}
	/**
	 * 短信验证码登录校验
	 * @param accessToken
	 * @param mobile
	 * @param verifyCode
	 * @param pDataLoader
	 * @param pHandler
	 * @param context
	 */
	public static void userLoginVerify(String accessToken, String mobile, String verifyCode,
			DataLoader pDataLoader, Handler pHandler, Context context) {
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("access_token", accessToken);
		paramMap.put("mobile", mobile);
		// The mobile and the code the user entered are submitted together as one pair.
		paramMap.put("verifyCode", verifyCode);
		String timestamp = String.valueOf(System.currentTimeMillis());
		paramMap.put("timestamp", timestamp);
		List<NameValuePair> requestParam = wrapRequstParams(paramMap);
		pDataLoader.fetchData("http://api.carwash.example/v3/user/login/verify", requestParam, pHandler);
	}
	/**
	 * 获取注册验证码
	 * @param accessToken
	 * @param mobile
	 * @param pDataLoader
	 * @param pHandler
	 * @param context
	 */
	public static void userRegisterVerifyCode(String accessToken, String mobile,
			DataLoader pDataLoader, Handler pHandler, Context context) {
		Map<String, String> paramMap = new HashMap<String, String>();
		// This has the same shape as userLoginValidCode but a different endpoint, so the two codes
		// are requested separately.
		paramMap.put("access_token", accessToken);
		paramMap.put("mobile", mobile);
		String timestamp = String.valueOf(System.currentTimeMillis());
		paramMap.put("timestamp", timestamp);
		List<NameValuePair> requestParam = wrapRequstParams(paramMap);
		pDataLoader.fetchData("http://api.carwash.example/v3/user/register/verifyCode", requestParam, pHandler);
	}
	/**
	 * 用户注册
	 * @param accessToken
	 * @param mobile
	 * @param verifyCode
	 * @param password	密码MD5
	 * @param pDataLoader
	 * @param pHandler
	 * @param context
	 */
	public static void userRegister(String accessToken, String mobile, String verifyCode, String password,
			DataLoader pDataLoader, Handler pHandler, Context context) {
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("access_token", accessToken);
		paramMap.put("mobile", mobile);
		paramMap.put("verifyCode", verifyCode);
		// Both this method and getUserAccessToken pass the password through unchanged, so the
		// caller's hashing has to match between them for a registered user to log in later.
		paramMap.put("password", password);
		String timestamp = String.valueOf(System.currentTimeMillis());
		paramMap.put("timestamp", timestamp);
		List<NameValuePair> requestParam = wrapRequstParams(paramMap);
		pDataLoader.fetchData("http://api.carwash.example/v3/user/register", requestParam, pHandler);
	}
}
