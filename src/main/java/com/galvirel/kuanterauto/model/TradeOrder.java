/*
 * Plain bean for a trade order line: shop name, service name, time, type and amount, all strings
 * stored as set. Because type and amount are text, any filtering by type or totalling of amounts
 * must parse them first.
 */
package com.galvirel.kuanterauto.model;

public class TradeOrder {
	private String shopName;
	private String orderServiceName;
	private String orderTime;
	private String orderType;
	private String orderAmount;
	public String getShopName() {
		return shopName;
	}
	public void setShopName(String shopName) {
		this.shopName = shopName;
	}
	public String getOrderServiceName() {
		return orderServiceName;
	}
	public void setOrderServiceName(String orderServiceName) {
		this.orderServiceName = orderServiceName;
	}
	public String getOrderTime() {
		return orderTime;
	}
	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}
	public String getOrderType() {
		return orderType;
	}
	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}
	public String getOrderAmount() {
		return orderAmount;
	}
	public void setOrderAmount(String orderAmount) {
		this.orderAmount = orderAmount;
	}
}
