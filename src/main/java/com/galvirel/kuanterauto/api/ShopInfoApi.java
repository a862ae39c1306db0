/*
 * Queries car-wash shop data from two sources: a nearby search on Baidu's geosearch service and
 * the app's own endpoints for the shop list, a shop's services, its details and its service tree.
 * The Baidu call packs all its parameters into the URL and passes an empty list with the method
 * "GET". The other calls build a map with a timestamp read at call time, convert it with the
 * inherited wrapRequstParams and use the three-argument fetchData.
 */
package com.galvirel.kuanterauto.api;

import android.os.Handler;

import com.galvirel.kuanterauto.utils.DataLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class ShopInfoApi extends BaseApi {
	
	private static final String SEARCH_URI_NEARBY = "http://api.map.baidu.com/geosearch/v3/nearby";
	
	/**
	 * 搜索周边（百度云接口）
	 * @param pDataLoader
	 * @param pHandler
	 */
	public static void getShopInfoListBaiDuYunx(String scId, String centerLon, String centerLat,
			int startIndex, int fetchSize, int radius, 
			DataLoader pDataLoader, Handler pHandler) {
		// The list stays empty because every parameter of this request is appended to the URL
		// string below.
		List<NameValuePair> requestParam = new ArrayList<NameValuePair>();
		// q is sent with no value; the query is shaped by the parameters appended after it.
		String requestStr = "http://api.map.baidu.com/geosearch/v3/nearby?ak=YOUR_BAIDU_AK&geotable_id=YOUR_GEOTABLE_ID&q=";
		// 330-表示标准洗车 331-表示精致洗车
		if ("330".equals(scId)) {
			// The tag text is appended here without URL encoding.
			requestStr +="&tags=标准洗车";
		} else if ("331".equals(scId)) {
			requestStr += "&tags=精致洗车";
		}
		// 坐标格式 3-百度经纬度坐标
		requestStr += "&coord_type=3";
		// 中心点
		requestStr += "&location=" + centerLon + "," + centerLat ;
		// 半径 单位米
		requestStr += "&radius=" + radius;	
		// 按距离排序
		requestStr += "&sortby=distance:1";
		// 页码
		requestStr += "&page_index=" + startIndex;
		// 页大小
		requestStr += "&page_size=" + fetchSize;
		// 安全码
		requestStr +="&mcode=YOUR_BAIDU_MCODE";
		// The four-argument overload carries the request method "GET"; the other methods here use
		// the three-argument form.
		pDataLoader.fetchData(requestStr, requestParam, pHandler, "GET");		
	} 
	/**
	 * 洗车店列表接口（v3）
	 * @param areaCode
	 * @param scId
	 * @param pDataLoader
	 * @param pHandler
	 */
	public static void getShopInfoList(String areaCode, String scId, String mLon, String mLat,  
			String uLon, String uLat, String orderType, int startIndex, int fetchSize,
			DataLoader pDataLoader, Handler pHandler) {
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("areaCode", areaCode);
		// coordType is fixed at "2" for both coordinate pairs below, and shopInfoDetail sends the
		// same value.
		paramMap.put("coordType", "2");
		paramMap.put("categoryId", scId);
		paramMap.put("filterLocLon", mLon);
		paramMap.put("filterLocLat", mLat);
		paramMap.put("userLocLon", uLon);
		paramMap.put("userLocLat", uLat);
		paramMap.put("sortType", orderType);
		// Concatenating with "" turns the ints into decimal strings, e.g. startIndex 20 and
		// fetchSize 10 become "20" and "10".
		paramMap.put("start", "" + startIndex);
		paramMap.put("limit", "" + fetchSize);
		String timestamp = String.valueOf(System.currentTimeMillis());
		paramMap.put("timestamp", timestamp);
		List<NameValuePair> requestParam = wrapRequstParams(paramMap);
		pDataLoader.fetchData("http://api.carwash.example/v3/shop/list", requestParam, pHandler);	
	} 
	/**
	 * 洗车店服务列表接口（v3）
	 * @param shopId  洗车店id
	 * @param pDataLoader
	 * @param pHandler
	 */
	public static void shopInfoServiceList(String shopId,
			DataLoader pDataLoader, Handler pHandler) {
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("shopId", shopId);
		String timestamp = String.valueOf(System.currentTimeMillis());
		paramMap.put("timestamp", timestamp);
		List<NameValuePair> requestParam = wrapRequstParams(paramMap);
		pDataLoader.fetchData("http://api.carwash.example/v3/shop/service/list", requestParam, pHandler);	
	} 
	/**
	 * 获取洗车店详情（v3）
	 * @param shopId 洗车店编号
	 * @param pDataLoader
	 * @param pHandler
	 */
	public static void shopInfoDetail(String shopId,
			DataLoader pDataLoader, Handler pHandler) {
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("shopId", shopId);	
		paramMap.put("coordType", "2");
		String timestamp = String.valueOf(System.currentTimeMillis());
		paramMap.put("timestamp", timestamp);
		List<NameValuePair> requestParam = wrapRequstParams(paramMap);
		pDataLoader.fetchData("http://api.carwash.example/v3/shop/detail", requestParam, pHandler);
	} 
	/**
	 * 获取洗车店服务树列表
	 * @param shopId
	 * @param pDataLoader
	 * @param pHandler
	 */
	public static void shopInfoService(String shopId,
			DataLoader pDataLoader, Handler pHandler) {
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("shopId", shopId);	
		String timestamp = String.valueOf(System.currentTimeMillis());
		paramMap.put("timestamp", timestamp);
		List<NameValuePair> requestParam = wrapRequstParams(paramMap);
		// This path has no /v3 segment, unlike the other app endpoints in this class.
		pDataLoader.fetchData("http://api.carwash.example/shop/service/treeList", requestParam, pHandler);	
	}
}
