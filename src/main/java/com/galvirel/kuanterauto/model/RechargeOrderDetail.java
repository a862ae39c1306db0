/*
 * Serializable bean for one recharge order: an order number, an int order state, and amount, time,
 * product name, recharge method and trade type as strings. The amount is a string here, unlike the
 * float fees in the payment beans. It is therefore shown as given and must be parsed before any
 * arithmetic.
 */
package com.galvirel.kuanterauto.model;

import java.io.Serializable;

public class RechargeOrderDetail implements Serializable {
	private static final long serialVersionUID = -6907145164057095462L;
	private String orderNo;
	/**
	 * The only numeric field; no mapping of the state to text is done in this class.
	 */
	private int orderState;
	private String orderAmount;
	private String orderTime;
	private String productName;
	private String rechargeMethod;
	private String tradeType;
	public String getOrderNo() {
		return orderNo;
	}
	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}
	public int getOrderState() {
		return orderState;
	}
	public void setOrderState(int orderState) {
		this.orderState = orderState;
	}
	public String getOrderAmount() {
		return orderAmount;
	}
	public void setOrderAmount(String orderAmount) {
		this.orderAmount = orderAmount;
	}
	public String getOrderTime() {
		return orderTime;
	}
	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}
	public String getProductName() {
		return productName;
	}
	public void setProductName(String productName) {
		this.productName = productName;
	}
	public String getRechargeMethod() {
		return rechargeMethod;
	}
	public void setRechargeMethod(String rechargeMethod) {
		this.rechargeMethod = rechargeMethod;
	}
	public String getTradeType() {
		return tradeType;
	}
	public void setTradeType(String tradeType) {
		this.tradeType = tradeType;
	}
}
