/*
 * An area record with code, name, initial and coordinates, plus a list of smaller Circle areas
 * that carry the same five fields without a further list. All coordinates are kept as strings.
 * circleList stays null until it is set.
 */
package com.galvirel.kuanterauto.model;

import java.util.List;

public class CityArea {
	private String code;
	private String name;
	private String initial;
	/**
	 * lat and lon are text, so parse them before any arithmetic. A blank value would fail to
	 * parse.
	 */
	private String lat;
	private String lon;
	private List<Circle> circleList;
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
	public String getLat() {
		return lat;
	}
	public void setLat(String lat) {
		this.lat = lat;
	}
	public String getLon() {
		return lon;
	}
	public void setLon(String lon) {
		this.lon = lon;
	}
	public List<Circle> getCircleList() {
		return circleList;
	}
	public void setCircleList(List<Circle> circleList) {
		this.circleList = circleList;
	}

	/**
	 * Circle is a static nested class, so it can be created without an enclosing CityArea
	 * instance. It is the element type of circleList.
	 */
	public static class Circle {
		private String code;
		private String name;
		private String initial;
		private String lat;
		private String lon;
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
		public String getLat() {
			return lat;
		}
		public void setLat(String lat) {
			this.lat = lat;
		}
		public String getLon() {
			return lon;
		}
		public void setLon(String lon) {
			this.lon = lon;
		}
	}
}
