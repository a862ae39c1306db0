/*
 * Describes one banner: its image, target page and description, the area plus province, city and
 * district names, a weight, a show type, and whether it can be clicked. The class only stores
 * these values.
 */
package com.galvirel.kuanterauto.model;

import java.io.Serializable;

public class BannerInfo implements Serializable{
	private static final long serialVersionUID = -2316966769792841424L;
	/**
	 * id, weight and showType are boxed, so they read null until set rather than 0. Unboxing one
	 * of them to int without a check throws NullPointerException.
	 */
	private Long id;
	private String picUrl;
	private String area;
	private String povinceName;
	private String cityName;
	private String districtName;
	private Integer weight;
	private Integer showType;
	private String html5Url;
	private String description;
	/**
	 * This is a primitive, so a banner is not clickable until set.
	 */
	private boolean clickAble;
	
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getPicUrl() {
		return picUrl;
	}
	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}
	public String getArea() {
		return area;
	}
	public void setArea(String area) {
		this.area = area;
	}
	public String getPovinceName() {
		return povinceName;
	}
	public void setPovinceName(String povinceName) {
		this.povinceName = povinceName;
	}
	public String getCityName() {
		return cityName;
	}
	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
	public String getDistrictName() {
		return districtName;
	}
	public void setDistrictName(String districtName) {
		this.districtName = districtName;
	}
	public Integer getWeight() {
		return weight;
	}
	public void setWeight(Integer weight) {
		this.weight = weight;
	}
	public Integer getShowType() {
		return showType;
	}
	public void setShowType(Integer showType) {
		this.showType = showType;
	}
	public String getHtml5Url() {
		return html5Url;
	}
	public void setHtml5Url(String html5Url) {
		this.html5Url = html5Url;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public boolean isClickAble() {
		return clickAble;
	}
	public void setClickAble(boolean isClickAble) {
		this.clickAble = isClickAble;
	}
	
	/**
	 * clickAble is left out of this string, so two banners that differ only in that flag print the
	 * same.
	 */
	@Override
	public String toString() {
		return "BannerInfo [id=" + id + ", picUrl=" + picUrl + ", area="
				+ area + ", povinceName=" + povinceName + ", cityName="
				+ cityName + ", districtName=" + districtName + ", weight="
				+ weight + ", showType=" + showType + ", html5Url=" + html5Url
				+ ", description=" + description + "]";
	}
	

}
