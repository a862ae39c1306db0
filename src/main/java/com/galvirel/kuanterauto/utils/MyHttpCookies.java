/*
 * Keeps HTTP client settings in static fields shared by every instance: a cookie store, an extra
 * header array carrying the page size, and a proxy string. Each construction rebuilds the header
 * from the current pageSize. initHTTPProxy fills the proxy string from the preferred APN when
 * Wi-Fi is off; until it runs, getHttpProxyStr returns null.
 */
package com.galvirel.kuanterauto.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiManager;

import org.apache.http.Header;
import org.apache.http.client.CookieStore;
import org.apache.http.message.BasicHeader;

public class MyHttpCookies {
	private static CookieStore uCookie = null;// cookie
	private static Header[] httpHeader = null;//请求的额外的头信息
	
	
	/**
	 * Read only when an instance is built, so setPageSize changes the header only for instances
	 * created afterwards.
	 */
	private static int pageSize = 10;//每页返回的数据量
	Context context = null;
	public MyHttpCookies(Context context){
		this.context = context;
		httpHeader = new Header[]{
				new BasicHeader("PagingRows", String.valueOf(pageSize)),
			};
	}

	
	private static String httpProxyStr;//请求代理

	/*
	 * 初始化代理信息
	 */
	public void initHTTPProxy() {
		// 如果为wifi则取消代理，否则拿到代理信息
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		// This checks whether Wi-Fi is enabled, not whether it is connected, so an enabled but
		// unconnected radio still clears the proxy.
		boolean isWifiOpen = wifiManager.isWifiEnabled();
		if (!isWifiOpen) {
			httpProxyStr = getApnName();			
		} else {
			httpProxyStr = null;
		}
	}
	public static final Uri PREFERRED_APN_URI = Uri
			.parse("content://telephony/carriers/preferapn");

	/**
	 * 获取当前首选APN的名称
	 */
	public String getApnName(){
		String apnName = "";
		try{
			// With this projection, column index 1 is "apn", which the getString(1) read below
			// relies on.
			Cursor mPreferCarrierCursor1 = context.getContentResolver()
                .query(PREFERRED_APN_URI,
                        new String[] {"_id", "apn", "type"}, null, null, null);
			if (mPreferCarrierCursor1 != null){
				mPreferCarrierCursor1.moveToFirst();
				int counts=mPreferCarrierCursor1.getCount();
				if(counts==0){//表示没有apn
					apnName="";
				}else{
	    		    if(!mPreferCarrierCursor1.isAfterLast()){
	    			   apnName = mPreferCarrierCursor1.getString(1);
	    		     }
				}
				mPreferCarrierCursor1.close();
			} else {
				// This fallback queries all columns and reads the "apn" column.
				Cursor c;
				c = context.getContentResolver().query(
					PREFERRED_APN_URI, null, null, null, null);
				if (c != null) {
				  c.moveToFirst();
				  apnName = c.getString(c.getColumnIndex("apn"));
				  c.close();
			    }
		       }
		}catch (Exception  e) {
			e.printStackTrace();
			// Any exception from the queries or cursor reads yields an empty name.
			apnName = "";
			
		}
		
		
		return apnName;
	}
	


	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public CookieStore getuCookie() {
		return uCookie;
	}

	public void setuCookie(CookieStore uCookie) {
		this.uCookie = uCookie;
	}

	public Header[] getHttpHeader() {
		return httpHeader;
	}

	public String getHttpProxyStr() {
		return httpProxyStr;
	}
	
	
}
