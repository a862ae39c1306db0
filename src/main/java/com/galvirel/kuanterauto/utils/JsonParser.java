/*
 * Fetches sub-areas for city areas and parses service categories from JSON. getCircle starts one
 * thread per CityArea. Each thread posts the area's code, parses the reply into
 * BaseResponse<List<CityArea>> and caches the raw JSON through the BaseActivity. On a success code
 * it replaces that area's circle list with an entry for the area itself, followed by one per
 * returned child. Because getCircle returns at once, those lists appear later, written from worker
 * threads onto the same CityArea objects. getGalvirelService is synchronous: it walks the org.json
 * tree into GalvirelService objects with nested Service entries.
 */
package com.galvirel.kuanterauto.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.galvirel.kuanterauto.activity.BaseActivity;
import com.galvirel.kuanterauto.api.BaseApi;
import com.galvirel.kuanterauto.model.BaseResponse;
import com.galvirel.kuanterauto.model.CityArea;
import com.galvirel.kuanterauto.model.GalvirelService;
import com.galvirel.kuanterauto.model.ResponseCodeConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * json数据解析类
 */
public class JsonParser 
{
	/**
	 * Returns the very list it was given before any thread has finished; an empty list starts no
	 * threads.
	 */
	public static List<CityArea> getCircle(List<CityArea> cityAreas,BaseActivity pContext){
		for(CityArea ca : cityAreas){
			GetAreaInfo ai = new GetAreaInfo(ca,pContext);
			new Thread(ai).start();
		}
		return cityAreas;
	}
	
	static class GetAreaInfo implements Runnable{
		
		CityArea ca;
		BaseActivity mContext;
		public GetAreaInfo(CityArea ca,BaseActivity pContext){
			this.ca = ca;
			this.mContext = pContext;
		}
		@Override
		public void run() {
			String result = null;
			if (!com.baidu.navisdk.util.common.StringUtils.isEmpty(result))
				return;
			Map<String, String> paramMap = new HashMap<String, String>();
			// Asks for areaType 4 children of this area's code with coordType 2, plus a
			// millisecond timestamp, all wrapped by BaseApi before form encoding.
			paramMap.put("areaType", "4");
			paramMap.put("parentCode", ca.getCode());
			paramMap.put("coordType", "2");
			String timestamp = String.valueOf(System.currentTimeMillis());
			paramMap.put("timestamp", timestamp); 
			List<NameValuePair> requestParam = BaseApi
					.wrapRequstParams(paramMap);
			HttpClient httpClient = QHttpClientUtils.getHttpClient(mContext);
			HttpPost httpPost = new HttpPost("http://backend.example/v3/area/list");
			try {
				if (requestParam != null) {
					UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(requestParam,"UTF-8");
					httpPost.setEntity(formEntity);
				}
				// 设置链接参数
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
				// Both this socket timeout and the connect timeout above are 30000 ms, so a
				// stalled server can hold this thread for up to 30 s per phase.
				httpClient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 30000);
				HttpResponse respons = httpClient.execute(httpPost);
				if (respons.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					result = EntityUtils.toString(respons.getEntity());
				} 
			} catch (Exception e) {
				e.printStackTrace();
			} 
			// Runs after both success and a caught failure, since it sits outside the try.
			httpClient.getConnectionManager().shutdown();
			BaseResponse<List<CityArea>> cityAreaListResp = JSON.parseObject(
					result, new TypeReference<BaseResponse<List<CityArea>>>() {
					});
			// The circle list changes only when the parsed reply exists and its code equals the
			// success constant; otherwise ca keeps whatever list it had.
			if (cityAreaListResp != null
					&& ResponseCodeConstants.success == cityAreaListResp.getCode()) {
				// The raw JSON is cached under the area code plus "_circle", e.g. code 310100
				// gives the key 310100_circle.
				mContext.cacheCityAreaListData(result, ca.getCode() + "_circle");
				List<CityArea.Circle> list_cilcle = new ArrayList<CityArea.Circle>();
				// The first entry stands for the parent area itself, with its name plus a suffix
				// and its own coordinates; unlike the child entries it gets no initial.
				CityArea.Circle all = new CityArea.Circle();
				all.setCode(ca.getCode());
				all.setName(ca.getName()+"附近");
				all.setLat(ca.getLat());
				all.setLon(ca.getLon());
				list_cilcle.add(all);
				List<CityArea> data = cityAreaListResp.getData();
				if (data != null && data.size() > 0) {
					for(int i=0;i<data.size();i++){
						CityArea.Circle circle = new CityArea.Circle();
						circle.setCode(data.get(i).getCode());
						circle.setName(data.get(i).getName());
						circle.setLat(data.get(i).getLat());
						circle.setLon(data.get(i).getLon());
						circle.setInitial(data.get(i).getInitial());
						list_cilcle.add(circle);
					}
				}
				ca.setCircleList(list_cilcle);
			}
		}	
	}
	
	/**
	 * 服务类型的json解析
	 * @param json
	 * @return 所有结果的集合
	 */
	public static List<GalvirelService> getGalvirelService(String json) {
		List<GalvirelService> list_all = new ArrayList<GalvirelService>();
		try {
			JSONObject object = new JSONObject(json);
			// optString turns a numeric code into text, so both "code":200 and "code":"200" pass.
			if ("200".equals(object.optString("code"))){
				JSONArray array = object.optJSONArray("data");
				if(array!=null&&array.length()>0){
					for(int i=0;i<array.length();i++){
						GalvirelService galvirelService = new GalvirelService();
						JSONObject galvirelJson = array.optJSONObject(i);
						galvirelService.setId(galvirelJson.optLong("id"));
						galvirelService.setCategoryName(galvirelJson.optString("name"));
						JSONArray array_service = galvirelJson.optJSONArray("subCategories");
						// Subcategories are set only for a non-empty array; otherwise the model
						// keeps its default.
						if(array_service!=null&&array_service.length()>0){
							List<GalvirelService.Service> list_service = new ArrayList<GalvirelService.Service>();
							for(int j=0;j<array_service.length();j++){
								JSONObject service_json = array_service.optJSONObject(j);
								GalvirelService.Service service = new GalvirelService.Service();
								service.setId(service_json.optLong("id"));
								service.setCategoryName(service_json.optString("name"));
								list_service.add(service);
							}
							galvirelService.setSubcategory(list_service);
						}
						list_all.add(galvirelService);
					}
				}
				else{
					return list_all;
				}
			}else{
				
				return list_all;
			}
		} catch (JSONException e) {
			// Malformed JSON lands here and the method returns whatever was collected, which is
			// empty when the text is not a JSON object.
			e.printStackTrace();
		}
		return list_all;
	}
}
