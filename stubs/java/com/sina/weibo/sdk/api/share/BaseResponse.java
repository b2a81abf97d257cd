package com.sina.weibo.sdk.api.share;

/**
 * Stand-in for the Weibo share SDK's BaseResponse: the result of a share,
 * errCode 0 = success, 1 = cancelled, 2 = failed (as TuiguangActivity reads it).
 */
public class BaseResponse {
	public int errCode;
	public String errMsg;
}
