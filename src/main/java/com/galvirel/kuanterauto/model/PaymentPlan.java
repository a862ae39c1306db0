/*
 * Serializable bean describing one payment plan for an order: serial number, shop and service
 * names, total fee and user balance, a numeric state with a failure message and finish time, and
 * lists of pay accounts and order detail items. The lists reuse ConsumptionPayAccount and
 * SchemeItem, both Serializable, so the whole plan can be serialized in one piece. Money values
 * are floats, so sums built from them can carry binary rounding error.
 */
package com.galvirel.kuanterauto.model;

import java.io.Serializable;
import java.util.List;

public class PaymentPlan implements Serializable {
	private static final long serialVersionUID = 5481407794407684823L;
	private String serialNumber;
	private String shopName;
	private String serviceName;
	private float totalFee;
	private float userBalance;
	private int state;
	/**
	 * Held only as text; nothing in this class ties it to the state value.
	 */
	private String failMsg;
	private String finishTime;
	/**
	 * Both lists are stored by reference and stay null until set.
	 */
	private List<ConsumptionPayAccount> payAccountList;
	private List<SchemeItem> orderDetail;
	public String getSerialNumber() {
		return serialNumber;
	}
	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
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
	public float getTotalFee() {
		return totalFee;
	}
	public void setTotalFee(float totalFee) {
		this.totalFee = totalFee;
	}
	public float getUserBalance() {
		return userBalance;
	}
	public void setUserBalance(float userBalance) {
		this.userBalance = userBalance;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	public String getFailMsg() {
		return failMsg;
	}
	public void setFailMsg(String failMsg) {
		this.failMsg = failMsg;
	}
	public String getFinishTime() {
		return finishTime;
	}
	public void setFinishTime(String finishTime) {
		this.finishTime = finishTime;
	}
	public List<ConsumptionPayAccount> getPayAccountList() {
		return payAccountList;
	}
	public void setPayAccountList(List<ConsumptionPayAccount> payAccountList) {
		this.payAccountList = payAccountList;
	}
	public List<SchemeItem> getOrderDetail() {
		return orderDetail;
	}
	public void setOrderDetail(List<SchemeItem> orderDetail) {
		this.orderDetail = orderDetail;
	}
}
