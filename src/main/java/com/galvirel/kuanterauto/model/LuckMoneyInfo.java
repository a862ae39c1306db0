/*
 * Serializable model of one lucky-money entry: id, title, restriction text, remaining amount as a
 * float, and validity start and end as strings. equals compares all six fields, and hashCode uses
 * only the id, which stays consistent with equals.
 */
package com.galvirel.kuanterauto.model;

import com.galvirel.kuanterauto.utils.StringUtils;

import java.io.Serializable;

public class LuckMoneyInfo implements Serializable {

	private static final long serialVersionUID = -4186777971378193649L;

	private long id;
	private String title;
	private String restriction;
	private float moneyRemain;
	private String validStart;
	private String validEnd;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getRestriction() {
		return restriction;
	}

	public void setRestriction(String restriction) {
		this.restriction = restriction;
	}

	public float getMoneyRemain() {
		return moneyRemain;
	}

	public void setMoneyRemain(float moneyRemain) {
		this.moneyRemain = moneyRemain;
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

	/**
	 * All six fields must match; the four strings go through StringUtils.stringIsEqual, and
	 * moneyRemain uses float ==, so NaN never matches NaN while 0.0f matches -0.0f.
	 */
	@Override
	public boolean equals(Object o) {
		boolean isEqual = true;
		// null or an object of another type gives false.
		if (o != null && o instanceof LuckMoneyInfo) {
			LuckMoneyInfo ticket = (LuckMoneyInfo) o;
			isEqual &= this.getId() == ticket.getId();
			isEqual &= this.getMoneyRemain() == ticket.getMoneyRemain();
			isEqual &= StringUtils.stringIsEqual(this.getRestriction(),
					ticket.getRestriction());
			isEqual &= StringUtils.stringIsEqual(this.getTitle(),
					ticket.getTitle());
			isEqual &= StringUtils.stringIsEqual(this.getValidStart(),
					ticket.getValidStart());
			isEqual &= StringUtils.stringIsEqual(this.getValidEnd(),
					ticket.getValidEnd());
		} else {
			isEqual = false;
		}
		return isEqual;
	}

	/**
	 * Same id fold as CouponInfo: the high and low 32 bits are XORed, so for example id 7 gives
	 * hash 7.
	 */
	@Override
	public int hashCode() {
		return (int) (id ^ (id >>> 32));
	}

	@Override
	public String toString() {
		// The text is labelled RedPackageInfo and lists all six fields.
		return "RedPackageInfo [id=" + id + ", title=" + title
				+ ", restriction=" + restriction + ", moneyRemain="
				+ moneyRemain + ", validStart=" + validStart + ", validEnd="
				+ validEnd + "]";
	}

}
