/*
 * Serializable bean for a voucher. It holds an id, an int type, name and restriction text, and
 * floats for reduceCost, needPay, moneyRemain and timesRemain. The validity start and end are kept
 * as strings, so comparing them to a date needs parsing by the caller.
 */
package com.galvirel.kuanterauto.model;

import java.io.Serializable;

public class VoucherInfo implements Serializable {
	private static final long serialVersionUID = -7553507098585928485L;
	private long id;
	private int type;
	private String name;
	private String restriction;
	private float reduceCost;
	private float needPay;
	private float moneyRemain;
	/**
	 * Declared as a float although it counts times. A caller that prints it therefore gets a
	 * decimal such as 3.0 unless it converts the value first.
	 */
	private float timesRemain;
	private String validStart;
	private String validEnd;
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getRestriction() {
		return restriction;
	}
	public void setRestriction(String restriction) {
		this.restriction = restriction;
	}
	public float getReduceCost() {
		return reduceCost;
	}
	public void setReduceCost(float reduceCost) {
		this.reduceCost = reduceCost;
	}
	public float getNeedPay() {
		return needPay;
	}
	public void setNeedPay(float needPay) {
		this.needPay = needPay;
	}
	public float getMoneyRemain() {
		return moneyRemain;
	}
	public void setMoneyRemain(float moneyRemain) {
		this.moneyRemain = moneyRemain;
	}
	public float getTimesRemain() {
		return timesRemain;
	}
	public void setTimesRemain(float timesRemain) {
		this.timesRemain = timesRemain;
	}
	public String getValidStart() {
		return validStart;
	}
	public void setValidStart(String validStart) {
		this.validStart = validStart;
	}
	public String getValidEnd() {
		return validEnd;
	}
	public void setValidEnd(String validEnd) {
		this.validEnd = validEnd;
	}
}
