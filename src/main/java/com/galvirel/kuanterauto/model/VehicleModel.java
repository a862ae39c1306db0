/*
 * Plain bean holding only a model name string, which is null until set.
 */
package com.galvirel.kuanterauto.model;

public class VehicleModel {
	private String name;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
