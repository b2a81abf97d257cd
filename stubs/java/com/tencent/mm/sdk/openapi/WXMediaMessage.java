package com.tencent.mm.sdk.openapi;

import android.graphics.Bitmap;

/**
 * Stand-in for the WeChat SDK's WXMediaMessage: the message of a WeChat share
 * (plain data holder).
 */
public class WXMediaMessage {
	public WXWebpageObject mediaObject;
	public String title;
	public String description;
	public Bitmap thumbImage;

	public WXMediaMessage(WXWebpageObject mediaObject) {
		this.mediaObject = mediaObject;
	}

	public void setThumbImage(Bitmap bitmap) {
		thumbImage = bitmap;
	}
}
