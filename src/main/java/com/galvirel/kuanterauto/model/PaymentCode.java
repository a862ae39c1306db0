/*
 * Plain bean for a payment code: the code string, an expireIn integer, a serial number and an int
 * state. Each is stored as set with no validation, and the class is not Serializable.
 */
package com.galvirel.kuanterauto.model;

public class PaymentCode {
	private String code;
	private int expireIn;
	private String serialNumber;
	private int state;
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
}
