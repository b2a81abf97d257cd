package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the Weibo share SDK's IWeiboShareAPI (made by WeiboShareSDK).
 */
public interface IWeiboShareAPI {

	/** 注册到微博客户端；成功返回 true */
	boolean registerApp();

	/** 发送分享请求；结果经 handleWeiboResponse 交给 activity */
	boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request);

	/** intent 带有分享结果时回调 handler 并返回 true */
	boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);
}
