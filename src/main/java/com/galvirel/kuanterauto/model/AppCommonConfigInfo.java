/*
 * Holds the app-wide configuration sections as loosely typed maps plus one typed location section,
 * and turns a banner or share map into a typed object on request. Each setter stores the map it is
 * given by reference, so later changes to that map show through the getter. The two parse methods
 * read only their argument and never the fields, so the caller picks a section, such as
 * getHomeBannerConfig() or one of the share maps, and passes it in.
 */
package com.galvirel.kuanterauto.model;

import java.io.Serializable;
import java.util.Map;

public class AppCommonConfigInfo implements Serializable {
	private static final long serialVersionUID = 7468450758789074559L;
	private Map<String, Object> rechargeConfig;
	private Map<String, Object> paymentConfig;
	private Map<String, Object> paymentCodeConfig;
	private Map<String, Object> registConfig;
	private Map<String, Object> imageUrlConfig;
	private Map<String, Object> homeBannerConfig;
	private Map<String, Object> paymentShareConfig;
	private Map<String, Object> reachargeShareConfig;
	private Map<String, Object> consumptionShareConfig;
	private AppLocationConfigInfo locationConfig;
	public Map<String, Object> getHomeBannerConfig() {
		return homeBannerConfig;
	}
	public void setHomeBannerConfig(Map<String, Object> homeBannerConfig) {
		this.homeBannerConfig = homeBannerConfig;
	}
	public Map<String, Object> getRegistConfig() {
		return registConfig;
	}
	public void setRegistConfig(Map<String, Object> registConfig) {
		this.registConfig = registConfig;
	}
	public Map<String, Object> getRechargeConfig() {
		return rechargeConfig;
	}
	public void setRechargeConfig(Map<String, Object> rechargeConfig) {
		this.rechargeConfig = rechargeConfig;
	}
	public Map<String, Object> getPaymentConfig() {
		return paymentConfig;
	}
	public void setPaymentConfig(Map<String, Object> paymentConfig) {
		this.paymentConfig = paymentConfig;
	}
	public Map<String, Object> getPaymentCodeConfig() {
		return paymentCodeConfig;
	}
	public void setPaymentCodeConfig(Map<String, Object> paymentCodeConfig) {
		this.paymentCodeConfig = paymentCodeConfig;
	}
	public Map<String, Object> getImageUrlConfig() {
		return imageUrlConfig;
	}
	public void setImageUrlConfig(Map<String, Object> imageUrlConfig) {
		this.imageUrlConfig = imageUrlConfig;
	}
	
	public Map<String, Object> getPaymentShareConfig() {
		return paymentShareConfig;
	}
	public void setPaymentShareConfig(Map<String, Object> paymentShareConfig) {
		this.paymentShareConfig = paymentShareConfig;
	}
	public Map<String, Object> getReachargeShareConfig() {
		return reachargeShareConfig;
	}
	public void setReachargeShareConfig(Map<String, Object> reachargeShareConfig) {
		this.reachargeShareConfig = reachargeShareConfig;
	}
	public Map<String, Object> getConsumptionShareConfig() {
		return consumptionShareConfig;
	}
	public void setConsumptionShareConfig(
			Map<String, Object> consumptionShareConfig) {
		this.consumptionShareConfig = consumptionShareConfig;
	}
	public AppLocationConfigInfo getLocationConfig() {
		return locationConfig;
	}
	public void setLocationConfig(AppLocationConfigInfo locationCofig) {
		this.locationConfig = locationCofig;
	}
	
	/**
	 * Returns null unless the map is non-null and contains the key html5Url. Presence of the key
	 * is enough, so an html5Url mapped to null still yields an object, with a null link. Missing
	 * keys leave the defaults: null strings, clickAble false, type 0.
	 */
	public ActivityBannerConfigInfo parseBanner(Map<String, Object> configMap){
		ActivityBannerConfigInfo ret = null;
		if(configMap != null && configMap.containsKey("html5Url")){
			ret = new ActivityBannerConfigInfo();
			String picUrl = null;
			String html5Url = null;
			String desc = null;
			boolean clickAble = false;
			int type = 0;
			if(configMap.get("picUrl") != null) picUrl = (String)configMap.get("picUrl");
			if(configMap.get("html5Url") != null) html5Url = (String)configMap.get("html5Url");
			if(configMap.get("desc") != null) desc = (String)configMap.get("desc");
			// clickAble must be stored as a Boolean; any other value type, such as the string
			// "true", throws ClassCastException.
			if(configMap.get("clickAble") != null) clickAble = (Boolean)configMap.get("clickAble");
			if(configMap.get("type") != null){
				// type is expected as a numeric string and parsed, so "3" gives 3. A value stored
				// as a number throws ClassCastException, and a non-numeric string throws
				// NumberFormatException.
				String strType = (String)configMap.get("type");
				type = Integer.valueOf(strType);
			}
			ret.setPicUrl(picUrl);
			ret.setHtml5Url(html5Url);
			ret.setDesc(desc);
			ret.setType(type);
			ret.setClickAble(clickAble);
		}
		return ret;
	}
	/**{ 
    title : '', //分享标题
    content : '',  //分享内容
    imageUrl : '',  //分享图片的链接
    html5Url : '', //分享的链接页面
    enable : true  //是否激活分享。如为true时，app留标题，内容和链接进行分享，imageUrl不使用】
	 **/
	public ShareInfo parseShareInfo(Map<String, Object> shareConfig){
		// Returns null unless the map is non-null and holds the key title. enable defaults to
		// false when absent, and like clickAble it must be a Boolean.
		ShareInfo ret = null;
		if(shareConfig != null && shareConfig.containsKey("title")){
			ret = new ShareInfo();
			String title = null;
			String content = null;
			String html5Url = null;
			boolean enable = false;
			if(shareConfig.get("title") != null) title = (String)shareConfig.get("title");
			if(shareConfig.get("content") != null) content = (String)shareConfig.get("content");
			if(shareConfig.get("html5Url") != null) html5Url = (String)shareConfig.get("html5Url");
			if(shareConfig.get("enable") != null) enable = (Boolean)shareConfig.get("enable");
			ret.setTitle(title);
			ret.setContent(content);
			ret.setHtml5Url(html5Url);
			ret.setEnable(enable);
		}
		return ret;
	}

}
