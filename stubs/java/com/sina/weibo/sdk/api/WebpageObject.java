package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

/**
 * Stand-in for the Weibo share SDK's WebpageObject: the web page a Weibo
 * share would carry (plain data holder, no Weibo client here).
 */
public class WebpageObject {
	public String identify;
	public String title;
	public String description;
	public String actionUrl;
	public String defaultText;
	public Bitmap thumbImage;

	public void setThumbImage(Bitmap bitmap) {
		thumbImage = bitmap;
	}

	@Override
	public String toString() {
		return "WebpageObject[" + identify + ", " + title + ", " + actionUrl + "]";
	}
}
