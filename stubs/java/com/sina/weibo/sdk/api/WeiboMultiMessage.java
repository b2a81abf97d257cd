package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Weibo share SDK's WeiboMultiMessage: the message of a
 * Weibo share (plain data holder).
 */
public class WeiboMultiMessage {
	public WebpageObject mediaObject;
}
