/*
 * A plain serializable holder for a code with its serial number, state, expiry value and creation
 * time. It has no logic, so any expiry check has to combine expireIn and createTime in the caller.
 */
package com.galvirel.kuanterauto.entity;

import java.io.Serializable;

public class PaymentCodeExpTime implements Serializable {
	/**
	 * A fixed serialVersionUID keeps earlier serialized instances readable. Change it only when
	 * the stored form becomes incompatible.
	 */
	private static final long serialVersionUID = -3828374679709590857L;
	private String code;
	private int expireIn;
	private String serialNumber;
	private int state;
	private long createTime;
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public int getExpireIn() {
		return expireIn;
	}
	public void setExpireIn(int expireIn) {
		this.expireIn = expireIn;
	}
	public String getSerialNumber() {
		return serialNumber;
	}
	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	public long getCreateTime() {
		return createTime;
	}
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
}
