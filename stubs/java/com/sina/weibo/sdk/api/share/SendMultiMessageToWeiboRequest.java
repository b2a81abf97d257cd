package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

/**
 * Stand-in for the Weibo share SDK's SendMultiMessageToWeiboRequest: a share
 * request (plain data holder).
 */
public class SendMultiMessageToWeiboRequest {
	public String transaction;
	public WeiboMultiMessage multiMessage;

	@Override
	public String toString() {
		return "SendMultiMessageToWeiboRequest[" + transaction + ", " + multiMessage + "]";
	}
}
