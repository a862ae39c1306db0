/*
 * Vehicle calls each build a HashMap of fields plus the access token and a call-time timestamp,
 * convert it with wrapRequstParams, and hand it with the caller's Handler to DataLoader.fetchData.
 * Results arrive at that Handler, not as return values. The brand and model list calls supply the
 * values a caller later passes to vehicleAdd.
 */
package com.galvirel.kuanterauto.api;

import android.os.Handler;

import com.galvirel.kuanterauto.utils.DataLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

/**
 * 我的车辆接口（v3）
 *
 */
public class VehicleInfoApi extends BaseApi {
	/**
	 * 用户车辆列表
	 * @param accessToken
	 * @param pDataLoader
	 * @param pHandler
	 */
	public static void vehicleList(String accessToken, DataLoader pDataLoader, Handler pHandler) {
		Map<String, String> paramMap = new HashMap<String, String>();
		// Only the token and timestamp are sent, the same shape as vehicleBrandList.
		paramMap.put("access_token", accessToken);
		String timestamp = String.valueOf(System.currentTimeMillis());
		paramMap.put("timestamp", timestamp);
		List<NameValuePair> requestParam = wrapRequstParams(paramMap);
		pDataLoader.fetchData("http://api.carwash.example/v3/user/vehicle/list", requestParam, pHandler);
	}
	/**
	 * 添加车辆
	 * @param accessToken
	 * @param brand		品牌
	 * @param model		车型
	 * @param plateNo	车牌号
	 * @param pDataLoader
	 * @param pHandler
	 */
	public static void vehicleAdd(String accessToken, String brand, String model, String plateNo,
			DataLoader pDataLoader, Handler pHandler) {
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("access_token", accessToken);
		paramMap.put("brand", brand);
		paramMap.put("model", model);
		// The Java parameter plateNo is sent under the wire key plateNumber. Keep that key if the
		// parameter is renamed.
		paramMap.put("plateNumber", plateNo);
		String timestamp = String.valueOf(System.currentTimeMillis());
		paramMap.put("timestamp", timestamp);
		List<NameValuePair> requestParam = wrapRequstParams(paramMap);
		pDataLoader.fetchData("http://api.carwash.example/v3/user/vehicle/add", requestParam, pHandler);
	}
	/**
	 * 删除车辆
	 * @param accessToken
	 * @param vehicleId
	 * @param pDataLoader
	 * @param pHandler
	 */
	public static void vehicleDelete(String accessToken, long vehicleId, DataLoader pDataLoader, Handler pHandler) {
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("access_token", accessToken);
		// The long id is turned into text by concatenation, so 1024L becomes "1024". It is sent
		// under the key id, not vehicleId.
		paramMap.put("id", "" + vehicleId);
		String timestamp = String.valueOf(System.currentTimeMillis());
		paramMap.put("timestamp", timestamp);
		List<NameValuePair> requestParam = wrapRequstParams(paramMap);
		pDataLoader.fetchData("http://api.carwash.example/v3/user/vehicle/delete", requestParam, pHandler);
	}
	/**
	 * 车辆品牌列表
	 * @param accessToken
	 * @param pDataLoader
	 * @param pHandler
	 */
	public static void vehicleBrandList(String accessToken, DataLoader pDataLoader, Handler pHandler) {
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("access_token", accessToken);
		String timestamp = String.valueOf(System.currentTimeMillis());
		paramMap.put("timestamp", timestamp);
		List<NameValuePair> requestParam = wrapRequstParams(paramMap);
		pDataLoader.fetchData("http://api.carwash.example/v3/user/vehicle/brand/list", requestParam, pHandler);
	}
	/**
	 * 品牌下的车型列表
	 * @param accessToken
	 * @param brandId
	 * @param pDataLoader
	 * @param pHandler
	 */
	public static void vehicleModelList(String accessToken, String brandId, DataLoader pDataLoader, Handler pHandler) {
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("access_token", accessToken);
		// brandId is taken as text, unlike the long id in vehicleDelete, and is sent unchanged.
		paramMap.put("brandId", brandId);
		String timestamp = String.valueOf(System.currentTimeMillis());
		paramMap.put("timestamp", timestamp);
		List<NameValuePair> requestParam = wrapRequstParams(paramMap);
		pDataLoader.fetchData("http://api.carwash.example/v3/user/vehicle/model/list", requestParam, pHandler);
	}
}
