// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk): a web page shared to Weibo.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class WebpageObject {
	public String identify;
	public String title;
	public String description;
	public String actionUrl;
	public String defaultText;

	public void setThumbImage(Bitmap bitmap) {
	}
}
