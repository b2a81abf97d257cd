/*
 * Holds one image URL, read and written through getUrl and setUrl.
 */
package com.et.wochegang.viewflow;

/**
 * 轮播图的一项
 */
public class ActivitysInfo {
	/** 图片地址 */
	private String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
