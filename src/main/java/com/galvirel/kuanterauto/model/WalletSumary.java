/*
 * Gathers a wallet snapshot: balance, lucky money and saved money as float, and coupon and
 * consumption counts as int. It does not implement Serializable.
 */
package com.galvirel.kuanterauto.model;

public class WalletSumary {
	private float balance;
	private float luckymoney;
	private int coupons;
	private int consumptionCount;
	private float savedMoney;
	public float getBalance() {
		return balance;
	}
	public void setBalance(float balance) {
		this.balance = balance;
	}
	public float getLuckymoney() {
		return luckymoney;
	}
	public void setLuckymoney(float luckymoney) {
		this.luckymoney = luckymoney;
	}
	public int getCoupons() {
		return coupons;
	}
	public void setCoupons(int coupons) {
		this.coupons = coupons;
	}
	public int getConsumptionCount() {
		return consumptionCount;
	}
	public void setConsumptionCount(int consumptionCount) {
		this.consumptionCount = consumptionCount;
	}
	public float getSavedMoney() {
		return savedMoney;
	}
	public void setSavedMoney(float savedMoney) {
		this.savedMoney = savedMoney;
	}
	/**
	 * The string uses the label WalletSummary and prints coupons under the name voucher, so
	 * searches of logged output must use those names.
	 */
	@Override
	public String toString() {
		return "WalletSummary [balance=" + balance + ", luckymoney="
				+ luckymoney + ", voucher=" + coupons + ", consumptionCount="
				+ consumptionCount + ", savedMoney=" + savedMoney + "]";
	}

	
}
