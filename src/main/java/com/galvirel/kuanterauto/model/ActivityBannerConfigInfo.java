/*
 * A plain holder for one banner entry: picture path, page link, description, integer type and a
 * click flag. No field is checked or derived here.
 */
package com.galvirel.kuanterauto.model;

public class ActivityBannerConfigInfo {
	private String picUrl;
	private String html5Url;
	private String desc;
	private int type;
	private boolean clickAble;
	public String getPicUrl() {
		return picUrl;
	}
	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}
	public String getHtml5Url() {
		return html5Url;
	}
	public void setHtml5Url(String html5Url) {
		this.html5Url = html5Url;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	/**
	 * The boolean uses the isClickAble getter form rather than getClickAble.
	 */
	public boolean isClickAble() {
		return clickAble;
	}
	public void setClickAble(boolean clickAble) {
		this.clickAble = clickAble;
	}
}
