/*
 * Serializable bean for one consumption order record: a record id and shop id as longs, shop and
 * service names, trade time, amount, status text and a remarked flag. Time and amount are kept as
 * strings exactly as set, so any formatting or arithmetic is left to callers. Implementing
 * Serializable lets instances be written with Java serialization.
 */
package com.galvirel.kuanterauto.model;

import java.io.Serializable;

public class ConsumptionOrderRecord implements Serializable {
	private static final long serialVersionUID = -6624625754411290495L;
	private long id;
	private long shopId;
	private String shopName;
	private String serviceName;
	private String tradeTime;
	private String amount;
	private String statusDesc;
	/**
	 * Defaults to false until set; the getter is named isRemarked, the form bean tools expect for
	 * a boolean property.
	 */
	private boolean remarked;
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public long getShopId() {
		return shopId;
	}
	public void setShopId(long shopId) {
		this.shopId = shopId;
	}
	public String getShopName() {
		return shopName;
	}
	public void setShopName(String shopName) {
		this.shopName = shopName;
	}
	public String getServiceName() {
		return serviceName;
	}
	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}
	public String getTradeTime() {
		return tradeTime;
	}
	public void setTradeTime(String tradeTime) {
		this.tradeTime = tradeTime;
	}
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public String getStatusDesc() {
		return statusDesc;
	}
	public void setStatusDesc(String statusDesc) {
		this.statusDesc = statusDesc;
	}
	public boolean isRemarked() {
		return remarked;
	}
	public void setRemarked(boolean remarked) {
		this.remarked = remarked;
	}
}
