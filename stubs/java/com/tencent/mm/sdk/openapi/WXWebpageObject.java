package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK's WXWebpageObject: the web page a WeChat share
 * carries (plain data holder).
 */
public class WXWebpageObject {
	public String webpageUrl;
}
