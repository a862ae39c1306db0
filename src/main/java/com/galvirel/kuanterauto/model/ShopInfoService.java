/*
 * Holds the same four values as ServiceItemInfo, a service name, its category and two float
 * prices, but as a separate type with no link between the two.
 */
package com.galvirel.kuanterauto.model;

import java.io.Serializable;

public class ShopInfoService implements Serializable {
	
	private static final long serialVersionUID = 9049452657414585735L;
	private String serviceName;
	private String categoryName;
	private float cashPrice;//收款价格（元）
	private float facePrice;
	public String getServiceName() {
		return serviceName;
	}
	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}
	public String getCategoryName() {
		return categoryName;
	}
	
	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}
	public float getCashPrice() {
		return cashPrice;
	}
	public void setCashPrice(float cashPrice) {
		this.cashPrice = cashPrice;
	}
	public float getFacePrice() {
		return facePrice;
	}
	public void setFacePrice(float facePrice) {
		this.facePrice = facePrice;
	}
	
	/**
	 * The string begins with the label ServiceItemInfo, so logged output from this class and from
	 * ServiceItemInfo looks the same.
	 */
	@Override
	public String toString() {
		return "ServiceItemInfo [serviceName=" + serviceName
				+ ", categoryName=" + categoryName + ", cashPrice=" + cashPrice
				+ ", facePrice=" + facePrice + "]";
	}
	
	

}
