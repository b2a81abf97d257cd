package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the WeChat SDK's WXAPIFactory. There is no WeChat app here and
 * nothing goes over the network: registerApp and sendReq return false, and
 * sendReq logs (tag "WXAPI") that the share of its page was not sent.
 */
public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return false;
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				// Only logs and returns false, where the WeChat SDK hands the request to WeChat.
				Log.w("WXAPI", "no WeChat app is installed, not sent to "
						+ (req.scene == SendMessageToWX.Req.WXSceneTimeline ? "moments: " : "chat: ")
						+ req.message.title + " " + req.message.mediaObject.webpageUrl);
				return false;
			}
		};
	}
}
