/*
 * Plain bean for share content: a title, content text, an html5Url string and an enable flag that
 * stays false until set. Nothing here checks or builds the URL.
 */
package com.galvirel.kuanterauto.model;

public class ShareInfo {
	private String title;
	private String content;
	private String html5Url;
	private boolean enable;
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getHtml5Url() {
		return html5Url;
	}
	public void setHtml5Url(String html5Url) {
		this.html5Url = html5Url;
	}
	public boolean isEnable() {
		return enable;
	}
	public void setEnable(boolean enable) {
		this.enable = enable;
	}
}
