/*
 * A serializable holder for one card: number, type, integer status, status text, activation date
 * as text and the card-pay flag. It has no logic.
 */
package com.galvirel.kuanterauto.model;

import java.io.Serializable;

public class CardInfo implements Serializable {
	/**
	 * The fixed serialVersionUID keeps stored or passed instances readable while fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 7459671235719589202L;
	private String cardNumber;
	private int cardType;
	/**
	 * status is an int, matching the int status parameter of cardStatusUpdate, which converts it
	 * to text.
	 */
	private int status;
	private String statusDesc;
	private String activationDate;
	/**
	 * This is stored as a boolean, while the card API calls send the flag as "true" or "false".
	 */
	private boolean enableCardPay;
	public String getCardNumber() {
		return cardNumber;
	}
	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}
	public int getCardType() {
		return cardType;
	}
	public void setCardType(int cardType) {
		this.cardType = cardType;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getStatusDesc() {
		return statusDesc;
	}
	public void setStatusDesc(String statusDesc) {
		this.statusDesc = statusDesc;
	}
	public String getActivationDate() {
		return activationDate;
	}
	public void setActivationDate(String activationDate) {
		this.activationDate = activationDate;
	}
	public boolean isEnableCardPay() {
		return enableCardPay;
	}
	public void setEnableCardPay(boolean enableCardPay) {
		this.enableCardPay = enableCardPay;
	}
}
