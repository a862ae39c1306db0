/*
 * Serializable bean for one vehicle: a long id, brand and model names, a brand image string and a
 * plate number. Unlike ShopInfo it does not override equals or hashCode, so two instances are
 * equal only when they are the same object.
 */
package com.galvirel.kuanterauto.model;

import java.io.Serializable;

public class VehicleInfo implements Serializable {
	private static final long serialVersionUID = -2765670983550582840L;
	private long id;
	private String brand;
	private String model;
	private String brandImage;
	private String plateNumber;
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getBrand() {
		return brand;
	}
	public void setBrand(String brand) {
		this.brand = brand;
	}
	public String getModel() {
		return model;
	}
	public void setModel(String model) {
		this.model = model;
	}
	public String getBrandImage() {
		return brandImage;
	}
	public void setBrandImage(String brandImage) {
		this.brandImage = brandImage;
	}
	public String getPlateNumber() {
		return plateNumber;
	}
	public void setPlateNumber(String plateNumber) {
		this.plateNumber = plateNumber;
	}
}
