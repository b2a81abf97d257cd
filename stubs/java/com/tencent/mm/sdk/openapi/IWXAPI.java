package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK's IWXAPI (made by WXAPIFactory).
 */
public interface IWXAPI {

	/** 注册到微信；成功返回 true */
	boolean registerApp(String appId);

	/** 把请求交给微信；交出返回 true */
	boolean sendReq(SendMessageToWX.Req req);
}
