/*
 * Serializable model of one coupon: id, title, restriction text, timesRemain, a type code,
 * validity start and end as strings, and the float amounts leastCost, reduceCost, discount and
 * needPay. equals and hashCode let instances be matched by content in collections. hashCode is
 * built from the id alone.
 */
package com.galvirel.kuanterauto.model;

import com.galvirel.kuanterauto.utils.StringUtils;

import java.io.Serializable;

public class CouponInfo implements Serializable {

	
	private static final long serialVersionUID = -1245105684045433047L;
	
	private long id;
	private String title;
	private String restriction;
	private float timesRemain;
	private int couponType;
	private String validStart;
	private String validEnd;
	private float leastCost;
	private float reduceCost;
	private float discount;
	private float needPay;
	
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
	public int getCouponType() {
		return couponType;
	}
	public void setCouponType(int couponType) {
		this.couponType = couponType;
	}
	public float getLeastCost() {
		return leastCost;
	}
	public void setLeastCost(float leaseCost) {
		this.leastCost = leaseCost;
	}
	public float getReduceCost() {
		return reduceCost;
	}
	public void setReduceCost(float reduceCost) {
		this.reduceCost = reduceCost;
	}
	public float getDiscount() {
		return discount;
	}
	public void setDiscount(float discount) {
		this.discount = discount;
	}
	
	public float getNeedPay() {
		return needPay;
	}
	public void setNeedPay(float needPay) {
		this.needPay = needPay;
	}
	/**
	 * Checks ten fields and skips needPay, so two coupons differing only in needPay are equal.
	 * isEqual starts true and each &= can only clear it. Floats use ==, under which NaN never
	 * equals NaN while 0.0f equals -0.0f.
	 */
	@Override
	public boolean equals(Object o) {
		boolean isEqual = true;
		// null and objects of any other type fall to the else branch and compare unequal.
		if(o!=null && o instanceof CouponInfo) {
			CouponInfo  ticket = (CouponInfo)o;
			isEqual &= this.getId() == ticket.getId();
			isEqual &= StringUtils.stringIsEqual(this.getTitle(), ticket.getTitle());
			isEqual &= StringUtils.stringIsEqual(this.getRestriction(), ticket.getRestriction());
			isEqual &= this.getCouponType() == ticket.getCouponType();
			isEqual &= this.getTimesRemain() == ticket.getTimesRemain();
			isEqual &= StringUtils.stringIsEqual(this.getValidStart(), ticket.getValidStart());
			isEqual &= StringUtils.stringIsEqual(this.getValidEnd(), ticket.getValidEnd());
			isEqual &= this.getLeastCost() == ticket.getLeastCost();
			isEqual &= this.getReduceCost() == ticket.getReduceCost();
			isEqual &= this.getDiscount() == ticket.getDiscount();
		} else {
			isEqual = false;
		}
		return isEqual;
	}
	/**
	 * Folds the 64-bit id into an int by XOR of its high and low halves: id (1L<<32)|5 gives 1 ^ 5
	 * = 4. Coupons that are equal always share an id, so they always share this hash.
	 */
	@Override
	public int hashCode() {
		return (int) (id ^ (id >>> 32));
	}
	/**
	 * The text is labelled DiscountTicketInfo and leaves out couponType and needPay.
	 */
	@Override
	public String toString() {
		return "DiscountTicketInfo [id=" + id + ", title=" + title
				+ ", restriction=" + restriction + ", timesRemain="
				+ timesRemain + ", validStart=" + validStart + ", validEnd="
				+ validEnd + ", leaseCost=" + leastCost + ", reduceCost="
				+ reduceCost + ", discount=" + discount + "]";
	}
	
	
	

}
