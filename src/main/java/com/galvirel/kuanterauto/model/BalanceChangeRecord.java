/*
 * Records one change to a user's balance: when it happened, for which user, why, and by how much.
 */
package com.galvirel.kuanterauto.model;

import java.io.Serializable;

public class BalanceChangeRecord implements Serializable {

	private static final long serialVersionUID = -7532275867915510687L;
	/**
	 * changeTime and changeValue are plain strings that are never parsed here, so their format and
	 * sign depend on whoever fills them. userId reads 0 until set.
	 */
	private String changeTime;
	private long userId;
	private String changeReason;
	private String changeValue;
	public String getChangeTime() {
		return changeTime;
	}
	public void setChangeTime(String changeTime) {
		this.changeTime = changeTime;
	}
	public long getUserId() {
		return userId;
	}
	public void setUserId(long userId) {
		this.userId = userId;
	}
	public String getChangeReason() {
		return changeReason;
	}
	public void setChangeReason(String changeReason) {
		this.changeReason = changeReason;
	}
	public String getChangeValue() {
		return changeValue;
	}
	public void setChangeValue(String changeValue) {
		this.changeValue = changeValue;
	}

}
