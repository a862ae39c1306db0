/*
 * Serializable line item: an id, an int type, a title, a float fee and an expiry date kept as a
 * string. It is the element type of every SchemeItem list in PaymentScheme and PaymentPlan, so
 * changing it changes all of those lists.
 */
package com.galvirel.kuanterauto.model;

import java.io.Serializable;

public class SchemeItem implements Serializable {
	private static final long serialVersionUID = 5550002303837182850L;
	private long id;
	private int type;
	private String title;
	private float fee;
	private String expireDate;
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
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public float getFee() {
		return fee;
	}
	public void setFee(float fee) {
		this.fee = fee;
	}
	public String getExpireDate() {
		return expireDate;
	}
	public void setExpireDate(String expireDate) {
		this.expireDate = expireDate;
	}
}
