/*
 * Area lookups first ask the activity for a cached JSON string and only call the network when the
 * cache is empty. Both paths report to the same Handler. A cache hit posts a Message with what 1
 * and the JSON string as obj, so the handler has to accept cached and fetched data in one form.
 */
package com.galvirel.kuanterauto.api;

import android.os.Handler;
import android.os.Message;

import com.galvirel.kuanterauto.activity.BaseActivity;
import com.galvirel.kuanterauto.utils.DataLoader;
import com.galvirel.kuanterauto.utils.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class CityInfoApi extends BaseApi {
	/**
	 * 城市列表（先取缓存）
	 * @param pDataLoader
	 * @param pHandler
	 * @param baseAct
	 */
	public static void getAllCityList(DataLoader pDataLoader, Handler pHandler, BaseActivity baseAct) {
		// 获取缓存数据
		String cacheJsonStr = baseAct.getCacheCityListData();
		// A cache string that fails isNotEmpty falls through to the network request. This method
		// only reads the cache; nothing here stores the reply.
		if (StringUtils.isNotEmpty(cacheJsonStr)) {
			Message msg = new Message();
			msg.what = 1;
			msg.obj = cacheJsonStr;
			// sendMessage only queues the message, so the handler runs it later on its looper, not
			// inside this call.
			pHandler.sendMessage(msg);
		} else {
			Map<String, String> paramMap = new HashMap<String, String>();
			String timestamp = String.valueOf(System.currentTimeMillis());
			paramMap.put("timestamp", timestamp);
			List<NameValuePair> requestParam = wrapRequstParams(paramMap);
			pDataLoader.fetchData("http://api.carwash.example/v3/city/list", requestParam, pHandler);
		}
	}
	/**
	 * 下级区域列表（先取缓存）
	 * @param parentCode 上级区域编号
	 * @param areaType   区域类型 3-区县 4-商圈
	 * @param pDataLoader
	 * @param pHandler
	 * @param baseAct
	 */
	public static void getSubAreaList(String parentCode, String areaType, DataLoader pDataLoader,
			Handler pHandler, BaseActivity baseAct) {
		// The cache lookup uses parentCode alone; areaType only affects the network request.
		String cacheJsonStr = baseAct.getCacheCityAreaListData(parentCode);
		if (StringUtils.isNotEmpty(cacheJsonStr)) {
			Message msg = new Message();
			msg.what = 1;
			msg.obj = cacheJsonStr;
			pHandler.sendMessage(msg);
		} else {
			Map<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("areaType", areaType);
			paramMap.put("parentCode", parentCode);
			// coordType is the fixed text "2" on every request.
			paramMap.put("coordType", "2");
			String timestamp = String.valueOf(System.currentTimeMillis());
			paramMap.put("timestamp", timestamp);
			List<NameValuePair> requestParam = wrapRequstParams(paramMap);
			pDataLoader.fetchData("http://api.carwash.example/v3/area/list", requestParam, pHandler);
		}
	}
}
