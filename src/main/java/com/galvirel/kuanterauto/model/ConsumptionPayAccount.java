/*
 * Serializable bean for a pay account: an int code, a name, an expiry stored as a long, a float
 * saved amount and a list of Detail entries. Each Detail holds its own id, code, pay type and
 * remaining money. The list is stored by reference and stays null until set. Detail is a static
 * nested class that is also Serializable, which Java serialization needs for the elements of the
 * outer list.
 */
package com.galvirel.kuanterauto.model;

import java.io.Serializable;
import java.util.List;

public class ConsumptionPayAccount implements Serializable {
	private static final long serialVersionUID = 158092847045414605L;
	private int code;
	private String name;
	/**
	 * Kept as a raw long; nothing in this class fixes its unit or converts it.
	 */
	private long expireDate;
	private float moneySaved;
	private List<Detail> detailList;
	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public long getExpireDate() {
		return expireDate;
	}
	public void setExpireDate(long expireDate) {
		this.expireDate = expireDate;
	}
	public float getMoneySaved() {
		return moneySaved;
	}
	public void setMoneySaved(float moneySaved) {
		this.moneySaved = moneySaved;
	}
	public List<Detail> getDetailList() {
		return detailList;
	}
	public void setDetailList(List<Detail> detailList) {
		this.detailList = detailList;
	}

	public static class Detail implements Serializable {
		private static final long serialVersionUID = -6253438417090454437L;
		private long id;
		private int code;
		private int payType;
		private float moneyRemain;
		public long getId() {
			return id;
		}
		public void setId(long id) {
			this.id = id;
		}
		public int getCode() {
			return code;
		}
		public void setCode(int code) {
			this.code = code;
		}
		public int getPayType() {
			return payType;
		}
		public void setPayType(int payType) {
			this.payType = payType;
		}
		public float getMoneyRemain() {
			return moneyRemain;
		}
		public void setMoneyRemain(float moneyRemain) {
			this.moneyRemain = moneyRemain;
		}
	}
}
