/*
 * Serializable value holder for three long times (creation, current system, invalid-after) and a
 * code string; code defaults to "000000" and every long to 0 until set.
 */
package com.galvirel.kuanterauto.entity;

import java.io.Serializable;

public class ExpTime implements Serializable {
	/**
	 * A fixed serialVersionUID keeps older serialized instances readable after compatible field
	 * changes.
	 */
	private static final long serialVersionUID = -3963087917631646414L;
	
	//创建时间
	private long creatTime = 0;
	//系统当前时间
	private long sysTime;
	//失效时间
	private long invalideTime;
	//标识码
	private String code = "000000";
	
	public long getCreateTime() {
		return creatTime;
	}
	public void setCreateTime(long creatTime) {
		this.creatTime = creatTime;
	}
	public long getSysTime() {
		return sysTime;
	}
	public void setSysTime(long sysTime) {
		this.sysTime = sysTime;
	}
	/**
	 * Accessor names differ from the field spellings: getCreateTime reads creatTime, and
	 * getInvalidTime and setInvalideTime read and write invalideTime.
	 */
	public long getInvalidTime() {
		return invalideTime;
	}
	public void setInvalideTime(long invalideTime) {
		this.invalideTime = invalideTime;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
}
