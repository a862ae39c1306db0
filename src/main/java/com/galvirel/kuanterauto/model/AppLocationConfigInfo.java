/*
 * Carries location settings for five screens: registration, payment code, recharge, shop search
 * and home. Each screen has an option string paired with a tips string, and there is one shared
 * cache duration. The class only stores these values; nothing here reads the options or acts on
 * them.
 */
package com.galvirel.kuanterauto.model;

import java.io.Serializable;

public class AppLocationConfigInfo implements Serializable {
	/**
	 * These three constants are the option values the code names. The setters take any String and
	 * never compare against them, so an unknown or null option is stored as is.
	 */
	public final static String location_option_warning = "warning";
	public final static String location_option_block = "block";
	public final static String location_option_none = "none";
	private static final long serialVersionUID = 7949930082379238604L;
	/**
	 * Each option field pairs with the tips field that follows it for the same screen; all of them
	 * start as null.
	 */
	private String registLocationOption;
	private String registLocationTips;
	private String paymentCodeLocationOption;
	private String paymentCodeLocationTips;
	private String rechargeLocationOption;
	private String rechargeLocationTips;
	private String shopSearchLocationOption;
	private String shopSearchLocationTips;
	private String homeLocationOption;
	private String homeLocationTips;
	/**
	 * This is a primitive, so it reads 0 until set. It is stored without a range check, so a
	 * negative value is kept.
	 */
	private long locationDataCacheTimeMillis;
	public String getRegistLocationOption() {
		return registLocationOption;
	}
	public void setRegistLocationOption(String registLocationOption) {
		this.registLocationOption = registLocationOption;
	}
	public String getPaymentCodeLocationOption() {
		return paymentCodeLocationOption;
	}
	public void setPaymentCodeLocationOption(String paymentCodeLocationOption) {
		this.paymentCodeLocationOption = paymentCodeLocationOption;
	}
	public String getRechargeLocationOption() {
		return rechargeLocationOption;
	}
	public void setRechargeLocationOption(String rechargeLocationOption) {
		this.rechargeLocationOption = rechargeLocationOption;
	}
	public String getShopSearchLocationOption() {
		return shopSearchLocationOption;
	}
	public void setShopSearchLocationOption(String shopSearchLocationOption) {
		this.shopSearchLocationOption = shopSearchLocationOption;
	}
	public String getRegistLocationTips() {
		return registLocationTips;
	}
	public void setRegistLocationTips(String registLocationTips) {
		this.registLocationTips = registLocationTips;
	}
	public String getPaymentCodeLocationTips() {
		return paymentCodeLocationTips;
	}
	public void setPaymentCodeLocationTips(String paymentCodeLocationTips) {
		this.paymentCodeLocationTips = paymentCodeLocationTips;
	}
	public String getRechargeLocationTips() {
		return rechargeLocationTips;
	}
	public void setRechargeLocationTips(String rechargeLocationTips) {
		this.rechargeLocationTips = rechargeLocationTips;
	}
	public String getShopSearchLocationTips() {
		return shopSearchLocationTips;
	}
	public void setShopSearchLocationTips(String shopSearchLocationTips) {
		this.shopSearchLocationTips = shopSearchLocationTips;
	}
	public String getHomeLocationOption() {
		return homeLocationOption;
	}
	public void setHomeLocationOption(String homeLocationOption) {
		this.homeLocationOption = homeLocationOption;
	}
	public String getHomeLocationTips() {
		return homeLocationTips;
	}
	public void setHomeLocationTips(String homeLocationTips) {
		this.homeLocationTips = homeLocationTips;
	}
	public long getLocationDataCacheTimeMillis() {
		return locationDataCacheTimeMillis;
	}
	public void setLocationDataCacheTimeMillis(long locationDataCacheTimeMillis) {
		this.locationDataCacheTimeMillis = locationDataCacheTimeMillis;
	}
}
