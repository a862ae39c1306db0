/*
 * Serializable configuration that keeps, for each of four features named by the field prefixes
 * (regist, paymentCode, recharge, shopSearch), an option string and a tips string. The three
 * constants give the option values none, warning and block. The setters accept any string and do
 * no checking, and a field that is never set stays null, so callers reading an option must handle
 * null and unknown values.
 */
package com.galvirel.kuanterauto.model;

import java.io.Serializable;

public class AppConfigInfo implements Serializable {
	
	private static final long serialVersionUID = 7949930082379238604L;
	
	/**
	 * Strings set from elsewhere need not be the same object as these constants, so compare option
	 * fields with equals rather than ==.
	 */
	public final static String location_option_none = "none";
	public final static String location_option_warning = "warning";
	public final static String location_option_block = "block";
	
	/**
	 * Option fields pair by prefix with the tips fields below; nothing in the class links them, so
	 * a new feature needs both fields and both accessor pairs added.
	 */
	private String registLocationOption;
	private String paymentCodeLocationOption;
	private String rechargeLocationOption;
	private String shopSearchLocationOption;
	/**
	 * Tips text is stored exactly as given; no default is supplied, so each stays null until its
	 * setter is called.
	 */
	private String registLocationTips;
	private String paymentCodeLocationTips;
	private String rechargeLocationTips;
	private String shopSearchLocationTips;
	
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
	
	
	
	
	
	
	

}
