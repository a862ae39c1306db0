/*
 * Serializable bean for a shop. It holds an id, display fields, the order count, minimum prices,
 * distance text, business hours, and latitude and longitude as doubles. getPoint converts the
 * coordinates to the map SDK's GeoPoint. equals and hashCode use only the id, so two instances
 * with the same id count as one shop in sets and maps whatever their other fields hold.
 */
package com.galvirel.kuanterauto.model;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import java.io.Serializable;

public class ShopInfo implements Serializable {
	private static final long serialVersionUID = -7546942363919820996L;
	private long id;
	private String name;
	private String img;
	private String address;
	private String phone;
	private String score;
	private int orderCount;
	private float minFacePrice;
	private float minCashPrice;
	private String distance;
	private String beginBusinessHours;
	private String endBusinessHours;
	private double lat;
	private double lon;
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
	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getScore() {
		return score;
	}
	public void setScore(String score) {
		this.score = score;
	}
	public int getOrderCount() {
		return orderCount;
	}
	public void setOrderCount(int orderCount) {
		this.orderCount = orderCount;
	}
	public float getMinFacePrice() {
		return minFacePrice;
	}
	public void setMinFacePrice(float minFacePrice) {
		this.minFacePrice = minFacePrice;
	}
	public float getMinCashPrice() {
		return minCashPrice;
	}
	public void setMinCashPrice(float minCashPrice) {
		this.minCashPrice = minCashPrice;
	}
	public String getDistance() {
		return distance;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
	public String getBeginBusinessHours() {
		return beginBusinessHours;
	}
	public void setBeginBusinessHours(String beginBusinessHours) {
		this.beginBusinessHours = beginBusinessHours;
	}
	public String getEndBusinessHours() {
		return endBusinessHours;
	}
	public void setEndBusinessHours(String endBusinessHours) {
		this.endBusinessHours = endBusinessHours;
	}
	public double getLat() {
		return lat;
	}
	public void setLat(double lat) {
		this.lat = lat;
	}
	public double getLon() {
		return lon;
	}
	public void setLon(double lon) {
		this.lon = lon;
	}

	/**
	 * 地图上的位置（E6 整数坐标）
	 */
	public GeoPoint getPoint() {
		// Scales degrees to integer microdegrees and truncates toward zero. For example, lat
		// 31.2304567 gives 31230456.7, which the cast turns into 31230456. A new point is built on
		// each call.
		return new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6));
	}

	@Override
	public boolean equals(Object o) {
		// instanceof is false for null, so equals(null) returns false, and ids alone decide
		// equality.
		return o instanceof ShopInfo && ((ShopInfo) o).getId() == id;
	}
	@Override
	public int hashCode() {
		// Folds the 64-bit id into 32 bits in the same way as Long.hashCode, so id 5 gives 5.
		// Equal ids always give equal hashes, as equals requires.
		return (int) (id ^ (id >>> 32));
	}
}
