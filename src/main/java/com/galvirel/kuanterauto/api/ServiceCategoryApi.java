/*
 * Supplies the service category list to a handler, preferring a cached JSON string from the
 * activity over a network fetch.
 */
package com.galvirel.kuanterauto.api;

import android.os.Handler;
import android.os.Message;

import com.baidu.navisdk.util.common.StringUtils;
import com.galvirel.kuanterauto.activity.BaseActivity;
import com.galvirel.kuanterauto.utils.DataLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class ServiceCategoryApi extends BaseApi {
	/**
	 * 服务分类列表
	 * @param pDataLoader
	 * @param pHandler
	 * @param baseAct
	 */
	public static void getServiceCategoryList(DataLoader pDataLoader, Handler pHandler, BaseActivity baseAct) {
		// 获取缓存数据
		String cacheJsonStr = baseAct.getCacheServiceListData(); 
		// A non-empty cache is posted straight to the handler as what=1 with the string in obj,
		// and no request is made; otherwise the list endpoint is fetched.
		if (StringUtils.isNotEmpty(cacheJsonStr)) {
			Message msg = new Message();
			msg.what = 1;
			msg.obj = cacheJsonStr;
			pHandler.sendMessage(msg);
		} else {
			// No token or timestamp is sent here: the request uses an empty list and skips
			// wrapRequstParams.
			List<NameValuePair> requestParam = new ArrayList<NameValuePair>();
			pDataLoader.fetchData("http://api.carwash.example/v3/category/service/list", requestParam, pHandler);
		}		
	} 
}
