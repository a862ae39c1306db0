/*
 * Reads and writes app settings through static helpers that open a SharedPreferences file on every
 * call. Each setter writes with commit, which blocks the calling thread until the value is on
 * disk, and each getter returns a fixed default when the key is absent. Login state is not stored
 * as a flag: checkLogin derives it from the stored access token. clearLoginData wipes both files,
 * token included.
 */
package com.galvirel.kuanterauto.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.galvirel.kuanterauto.entity.PaymentCodeExpTime;
import com.galvirel.kuanterauto.model.AccessToken;

/**
 * Everything is stored in the "galvirel_v3_2" file, except the user id and account, which are read
 * from USERINFO.
 */
public class SharePrefenceUtil {
	
	/**
	 * Holds banner JSON, location, city, rotate status, payment code and access token values,
	 * among others.
	 */
	public static final String SHAREPREFENCE_NAME = "galvirel_v3_2";
	
	//is for user relative infomation in shared preference.
	
	public static final String CITYIDFORWEATHER="cityforweather";
	
	public static final String LOCATION_LONGTITUDE = "longtitude";
	
	public static final String LOCATION_LATITUDE = "latitude";
	
	public static final String DEFAULT_CITY = "city";
	
    public static final String DEFAULT_CITY_ID = "city_id";
	
	public static final String ALLCITY = "all";
	
	/**
	 * This class only reads the id and account from this file and clears it; nothing here writes
	 * to it.
	 */
	public static final String USERINFO = "user2Info_v3_2";
	
	public static final String ROTATESTATUS = "rotate";
	
	public static final String CITYCNTER= "cityCenter";
	
	public static final String SORT = "sort";
	//userinfo in user2Info_v3_2
	public static final String access_tokent_info = "access_tokent_info";
	
	//rotate status and map\list
	public static final int NOTCHOSE = 1;
	/**
	 * Values stored under ROTATESTATUS; NOTCHOSE shares MAP's value 1, so a stored 1 reads as
	 * either.
	 */
	public static final int LIST = -1;
	public static final int MAP = 1;
	public static final boolean WK_TIP = true;

	//is for app banner json data in shared preference.
	public static final String APP_BANNER_DATA = "app_banner_data";
	
	public static String getBannerData(Context context){
		SharedPreferences spf = context.getSharedPreferences(SHAREPREFENCE_NAME, Context.MODE_PRIVATE);
		// Returns "" when no banner JSON has been stored.
		return spf.getString(APP_BANNER_DATA, "");
	}
	public static void setBannerData(Context context,String bannerJson){
		SharedPreferences spf = context.getSharedPreferences(SHAREPREFENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		editor.putString(APP_BANNER_DATA, bannerJson);
		editor.commit();
	}
	
	
	public static final String LOCATION_SUBMIT_TIME = "locationSubmitTime";
	public static long getLocationSubmitTime(Context context){
		SharedPreferences spf = context.getSharedPreferences(SHAREPREFENCE_NAME, Context.MODE_PRIVATE);
		return spf.getLong(LOCATION_SUBMIT_TIME, 0);
	}
	public static void setLocationSubmitTime(Context context,long submintTime){
		SharedPreferences spf = context.getSharedPreferences(SHAREPREFENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		editor.putLong(LOCATION_SUBMIT_TIME, submintTime);
		editor.commit();
	}

	
	
	public static String getCity(Context context){
		SharedPreferences spf = context.getSharedPreferences(SHAREPREFENCE_NAME, Context.MODE_PRIVATE);
		return spf.getString(DEFAULT_CITY, "");		
	}
	public static void setCity(Context context,String city){
		SharedPreferences spf = context.getSharedPreferences(SHAREPREFENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		editor.putString(DEFAULT_CITY, city);
		editor.commit();
	}
	public static void setCityID(Context context,String id){
		SharedPreferences spf = context.getSharedPreferences(SHAREPREFENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		editor.putString(DEFAULT_CITY_ID, id);
		editor.commit();
	}
	public static String getCityID(Context context){
		SharedPreferences spf = context.getSharedPreferences(SHAREPREFENCE_NAME, Context.MODE_PRIVATE);
		return spf.getString(DEFAULT_CITY_ID, "");
	}
	public static void setCenter(Context context,String all){
		SharedPreferences spf = context.getSharedPreferences(SHAREPREFENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		// The center string is kept under ALLCITY, whose key is "all", not under CITYCNTER.
		editor.putString(ALLCITY, all);
		editor.commit();
	}
	public static String getCenter(Context context){
		SharedPreferences spf = context.getSharedPreferences(SHAREPREFENCE_NAME, Context.MODE_PRIVATE);
		return spf.getString(ALLCITY, "");		
	}
	
	//SYSTEM UPDATETIME
	public static final String SYSTEM_TIME = "system_time";
	
	public static void setUpdateTime(Context context,String updateTime){
		SharedPreferences spf = context.getSharedPreferences(SHAREPREFENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		// The key is the literal "UpdateTime", not the SYSTEM_TIME constant.
		editor.putString("UpdateTime", updateTime);
		editor.commit();
	}
	public static String getUpdateTime(Context context){
		SharedPreferences spf = context.getSharedPreferences(SHAREPREFENCE_NAME, Context.MODE_PRIVATE);
		// Returns the text "0" rather than an empty string when never set.
		return spf.getString("UpdateTime", "0");
	}
	
	
	public static int getRotateStatus(Context context){
		SharedPreferences spf = context.getSharedPreferences(SHAREPREFENCE_NAME, Context.MODE_PRIVATE);
		// Without a stored value the rotate status reads as MAP (1).
		return spf.getInt(ROTATESTATUS, MAP);
	}

	public static void setRotateStatus(Context context,int value){
		SharedPreferences spf = context.getSharedPreferences(SHAREPREFENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		editor.putInt(ROTATESTATUS, value);
		editor.commit();
	}
	
	//userinfo in user2Info_v3_2
	public static int getUserID(Context context){
		int id = 0;
		SharedPreferences spf = context.getSharedPreferences(USERINFO, Context.MODE_PRIVATE);
		// A missing id yields -1, an empty stored string leaves 0, and any non-numeric text makes
		// Integer.valueOf throw NumberFormatException.
		String str_id = spf.getString("id", "-1");
		if(!str_id.equals("")){
			id = Integer.valueOf(str_id);
		}
		return id;	
	}
	
	
	public static String getUserAccount(Context context){
		SharedPreferences spf = context.getSharedPreferences(USERINFO, Context.MODE_PRIVATE);
		return spf.getString("accountNumber", "");		
	}
	public static boolean checkLogin(Context context){
		// getAccessToken never returns null and uses "" for a missing token, so the result rests
		// on StringUtils.isNotEmpty of the stored token.
		AccessToken tAccessToken = SharePrefenceUtil.getAccessToken(context);
		String accessTokenStr = tAccessToken.getAccess_token();
		if (StringUtils.isNotEmpty(accessTokenStr)){
		     return true;
		  }else{
			return false;
		}
	}
	
	public static GeoPoint getGeopoint(Context context){
		SharedPreferences spf = context.getSharedPreferences(SHAREPREFENCE_NAME, Context.MODE_PRIVATE);
		// Coordinates are kept as ints; a zero in either one, e.g. latitude 0 with a non-zero
		// longitude, makes this return null rather than a point.
		int latitude = spf.getInt(LOCATION_LATITUDE, 0);
		int longtitude = spf.getInt(LOCATION_LONGTITUDE, 0);
		if(latitude!=0&&longtitude!=0){
			return new GeoPoint(latitude, longtitude);		
		}else{
			return null;
		}	
	}
	
	/**
	 * Latitude comes first and the context last, the reverse of the other setters' context-first
	 * order.
	 */
	public static void setGeopoint(int latitude,int longtitude,Context context){
		SharedPreferences spf = context.getSharedPreferences(SHAREPREFENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		editor.putInt(LOCATION_LATITUDE, latitude);
		editor.putInt(LOCATION_LONGTITUDE, longtitude);
		editor.commit();
	}

	
	/**
	 * 清除用户信息和全部缓存数据
	 * @param m_context
	 */
	
	
	public static void clearLoginData(Context m_context) {

		SharedPreferences sp = m_context.getSharedPreferences(USERINFO,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Empties every key in the user file, id and account included, so getUserID falls back to
		// -1 afterwards.
		editor.clear();
		editor.commit();
		
		// Clearing this second file also removes the access token, banner, location and payment
		// code values, since they live here.
		SharedPreferences spf = m_context.getSharedPreferences(SHAREPREFENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor2 = spf.edit();
		editor2.clear();
		editor2.commit();
	}
	
	public static final String EXP_TIME="exp_time";
	public static final String CREATE_TIME="create_time";
	public static final String STATE="state";
	public static final String SERIAL_NUMBER="serialNumber";
	
	
	public static void setPaymentCodeExpTime(Context context,PaymentCodeExpTime expTime){
		SharedPreferences spf = context.getSharedPreferences(SHAREPREFENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		// Three keys here are literals ("expireIn", "code", "createTime") while state and serial
		// number use constants; the getter reads the same keys.
		editor.putInt("expireIn", expTime.getExpireIn());
		editor.putInt(SharePrefenceUtil.STATE, expTime.getState());
		editor.putString("code", expTime.getCode());
		editor.putString(SharePrefenceUtil.SERIAL_NUMBER, expTime.getSerialNumber());
		editor.putLong("createTime", expTime.getCreateTime());
		editor.commit();
	}
	
	public static PaymentCodeExpTime getPaymentCodeExpTime(Context context){
		PaymentCodeExpTime expTime = new PaymentCodeExpTime();
		SharedPreferences spf = context.getSharedPreferences(SHAREPREFENCE_NAME, Context.MODE_PRIVATE);
		// Defaults for a never-saved code are "000000", expireIn 0, an empty serial and state -2,
		// and createTime is taken as the moment of reading.
		expTime.setCode(spf.getString("code", "000000"));
		expTime.setExpireIn(spf.getInt("expireIn", 0));
		expTime.setSerialNumber(spf.getString(SharePrefenceUtil.SERIAL_NUMBER, ""));
		expTime.setState(spf.getInt(SharePrefenceUtil.STATE, -2));	
		expTime.setCreateTime(spf.getLong("createTime", System.currentTimeMillis()));
		return expTime;
	}	


	/**
	 * Save Access Token
	 */
	public static void saveAccessToken(AccessToken pAccessToken, Context m_context) {
		
		// The token sits in the main file, not USERINFO, so clearLoginData removes it only through
		// its second clear.
		SharedPreferences spf = m_context.getSharedPreferences(SHAREPREFENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		editor.putString("access_token", pAccessToken.getAccess_token());
		editor.putString("token_type", pAccessToken.getToken_type());
		editor.putString("refresh_token", pAccessToken.getRefresh_token());
		editor.putLong("expires_in", pAccessToken.getExpires_in());
		editor.putString("scope", pAccessToken.getScope());
		editor.commit();	
		
	}
	
	/**
	 * get accesss_token
	 * @param context
	 * @return
	 */
	public static AccessToken getAccessToken(Context context) {
		AccessToken mAccessToken = new AccessToken();
		SharedPreferences spf = context.getSharedPreferences(SHAREPREFENCE_NAME, Context.MODE_PRIVATE);
		mAccessToken.setAccess_token(spf.getString("access_token", ""));
		mAccessToken.setRefresh_token(spf.getString("refresh_token", ""));
		mAccessToken.setToken_type(spf.getString("token_type", ""));
		mAccessToken.setScope(spf.getString("scope", ""));
		// A missing expires_in reads as 0, while the string fields default to "".
		mAccessToken.setExpires_in(spf.getLong("expires_in", 0));
		return mAccessToken;
	}
	
	
}
