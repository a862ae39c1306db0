/*
 * Plain bean for a vehicle brand: a long id, a name, an icon string and an initial. Each is stored
 * and returned unchanged with no checks.
 */
package com.galvirel.kuanterauto.model;

public class VehicleBrand {
	private long id;
	private String name;
	private String icon;
	private String initial;
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public String getInitial() {
		return initial;
	}
	public void setInitial(String initial) {
		this.initial = initial;
	}
}
