package com.sina.weibo.sdk.api.share;

/**
 * Stand-in for the Weibo share SDK's IWeiboHandler: holds the Response
 * callback that receives the result of a share.
 */
public interface IWeiboHandler {

	interface Response {
		void onResponse(BaseResponse baseResp);
	}
}
