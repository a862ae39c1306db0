/*
 * Plain bean for a user: name and mobile strings, plus gender and payMode as ints. Values are kept
 * as set, and the int codes are not mapped to any meaning here.
 */
package com.galvirel.kuanterauto.model;

public class UserInfo {
	private String name;
	private String mobile;
	private int gender;
	private int payMode;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public int getGender() {
		return gender;
	}
	public void setGender(int gender) {
		this.gender = gender;
	}
	public int getPayMode() {
		return payMode;
	}
	public void setPayMode(int payMode) {
		this.payMode = payMode;
	}
}
