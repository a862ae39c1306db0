/*
 * Holds a bank card's name, number and type as strings, with no validation or formatting.
 */
package com.galvirel.kuanterauto.model;

import java.io.Serializable;

public class BankCardInfo implements Serializable
{
	private String bankcardName;
	private String bankcardNumber;
	private String bankcardType;

	public String getBankcardName()
	{
		return bankcardName;
	}

	public void setBankcardName( String bankcardName )
	{
		this.bankcardName = bankcardName;
	}

	public String getBankcardNumber()
	{
		return bankcardNumber;
	}

	public void setBankcardNumber( String bankcardNumber )
	{
		this.bankcardNumber = bankcardNumber;
	}

	public String getBankcardType()
	{
		return bankcardType;
	}

	public void setBankcardType( String bankcardType )
	{
		this.bankcardType = bankcardType;
	}

	/**
	 * Each field is printed twice, once directly and once through its getter. The string then adds
	 * the class, hashCode() and Object's own toString. The card number appears in the string
	 * exactly as stored.
	 */
	@Override
	public String toString() {
		return "BankCardIo [bankcardName=" + bankcardName
				+ ", bankcardNumber=" + bankcardNumber + ", bankcardType="
				+ bankcardType + ", getBankcardName()=" + getBankcardName()
				+ ", getBankcardNumber()=" + getBankcardNumber()
				+ ", getBankcardType()=" + getBankcardType() + ", getClass()="
				+ getClass() + ", hashCode()=" + hashCode() + ", toString()="
				+ super.toString() + "]";
	}

}
