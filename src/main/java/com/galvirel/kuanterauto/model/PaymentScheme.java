/*
 * Serializable bean for a payment scheme. It holds the order identity (serial number, shop name
 * and address, service name), the total fee, a state with a failure message, create and finish
 * times, and a defaultPayPlan integer. Three separate SchemeItem lists hold the coupon, luckymoney
 * and balance plans, and a fourth holds order detail. All four lists are stored by reference, so a
 * caller that mutates one after setting it sees the change here. Any list may be null until it is
 * set.
 */
package com.galvirel.kuanterauto.model;

import java.io.Serializable;
import java.util.List;

public class PaymentScheme implements Serializable {
	private static final long serialVersionUID = -460589307238722493L;
	private String serialNumber;
	private String shopName;
	private String shopAddress;
	private String serviceName;
	private float totalFee;
	private int state;
	private String failMsg;
	private String createTime;
	private String finishTime;
	/**
	 * An int selector kept as given; this class does not check it against the plan lists.
	 */
	private int defaultPayPlan;
	/**
	 * The coupon, luckymoney and balance plans are separate lists of the same SchemeItem type.
	 * Each SchemeItem also carries its own int type.
	 */
	private List<SchemeItem> couponPlan;
	private List<SchemeItem> luckymoneyPlan;
	private List<SchemeItem> balancePlan;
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
	public String getShopAddress() {
		return shopAddress;
	}
	public void setShopAddress(String shopAddress) {
		this.shopAddress = shopAddress;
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
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getFinishTime() {
		return finishTime;
	}
	public void setFinishTime(String finishTime) {
		this.finishTime = finishTime;
	}
	public int getDefaultPayPlan() {
		return defaultPayPlan;
	}
	public void setDefaultPayPlan(int defaultPayPlan) {
		this.defaultPayPlan = defaultPayPlan;
	}
	public List<SchemeItem> getCouponPlan() {
		return couponPlan;
	}
	public void setCouponPlan(List<SchemeItem> couponPlan) {
		this.couponPlan = couponPlan;
	}
	public List<SchemeItem> getLuckymoneyPlan() {
		return luckymoneyPlan;
	}
	public void setLuckymoneyPlan(List<SchemeItem> luckymoneyPlan) {
		this.luckymoneyPlan = luckymoneyPlan;
	}
	public List<SchemeItem> getBalancePlan() {
		return balancePlan;
	}
	public void setBalancePlan(List<SchemeItem> balancePlan) {
		this.balancePlan = balancePlan;
	}
	public List<SchemeItem> getOrderDetail() {
		return orderDetail;
	}
	public void setOrderDetail(List<SchemeItem> orderDetail) {
		this.orderDetail = orderDetail;
	}
}
