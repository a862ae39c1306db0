/*
 * Plain bean holding four strings about a city: code, name, initial and baiduLocation. Each getter
 * and setter stores or returns the value unchanged with no checks, so any field stays null until
 * set.
 */
package com.galvirel.kuanterauto.model;

public class CityInfo {
	private String code;
	private String name;
	private String initial;
	private String baiduLocation;
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getInitial() {
		return initial;
	}
	public void setInitial(String initial) {
		this.initial = initial;
	}
	public String getBaiduLocation() {
		return baiduLocation;
	}
	public void setBaiduLocation(String baiduLocation) {
		this.baiduLocation = baiduLocation;
	}
}
