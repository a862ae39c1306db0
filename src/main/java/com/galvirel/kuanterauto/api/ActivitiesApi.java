package com.galvirel.kuanterauto.api;

import android.os.Handler;

import com.galvirel.kuanterauto.utils.DataLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

/**
 * 活动与应用配置接口（v3）
 *
 */
public class ActivitiesApi extends BaseApi {
	/**
	 * 获取应用配置信息
	 * @param pDataLoader
	 * @param pHandler
	 */
	public static void getAppConfig(DataLoader pDataLoader, Handler pHandler) {
		List<NameValuePair> requestParam = new ArrayList<NameValuePair>();
		pDataLoader.fetchData("http://api.carservice.example/v3/config/get", requestParam, pHandler, "GET");
	}
	/**
	 * 提交用户位置信息，返回当地的活动广告
	 * @param deviceId		设备号
	 * @param uLon			经度
	 * @param uLat			纬度
	 * @param province		省
	 * @param city			市
	 * @param district		区
	 * @param address		地址
	 * @param imageWidth	屏幕宽度
	 * @param imageHeight	屏幕高度
	 * @param pDataLoader
	 * @param pHandler
	 */
	public static void submitUserLocation(String deviceId, String uLon, String uLat, String province,
			String city, String district, String address, String imageWidth, String imageHeight,
			DataLoader pDataLoader, Handler pHandler) {
		Map<String, String> paramMap = new HashMap<String, String>();
		String timestamp = String.valueOf(System.currentTimeMillis());
		paramMap.put("timestamp", timestamp);
		paramMap.put("deviceId", deviceId);
		paramMap.put("uLon", uLon);
		paramMap.put("uLat", uLat);
		paramMap.put("province", province);
		paramMap.put("city", city);
		paramMap.put("district", district);
		paramMap.put("address", address);
		paramMap.put("imageWidth", imageWidth);
		paramMap.put("imageHeight", imageHeight);
		List<NameValuePair> requestParam = wrapRequstParams(paramMap);
		pDataLoader.fetchData("http://api.carservice.example/v3/activity/submitLocation", requestParam, pHandler);
	}
}
