package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Weibo share SDK's WeiboShareSDK. There is no Weibo client
 * here and nothing goes over the network: registerApp and sendRequest return
 * false, and sendRequest answers the activity (when it is an
 * IWeiboHandler.Response) with a failed share (errCode 2 and an errMsg saying
 * why), delivered on the main looper through handleWeiboResponse.
 */
public class WeiboShareSDK {
	private static final String EXTRA_ERR_CODE = "weibo_share_err_code";
	private static final String EXTRA_ERR_MSG = "weibo_share_err_msg";
	private static final int ERR_FAILED = 2;

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new ShareApi();
	}

	private static class ShareApi implements IWeiboShareAPI {

		@Override
		public boolean registerApp() {
			return false;
		}

		@Override
		public boolean sendRequest(final Activity activity, SendMultiMessageToWeiboRequest request) {
			if (activity instanceof IWeiboHandler.Response) {
				final Intent result = new Intent();
				result.putExtra(EXTRA_ERR_CODE, ERR_FAILED);
				result.putExtra(EXTRA_ERR_MSG, "no Weibo client is installed, the share was not sent");
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						handleWeiboResponse(result, (IWeiboHandler.Response) activity);
					}
				});
			}
			return false;
		}

		@Override
		public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
			if (intent == null || handler == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
				return false;
			}
			BaseResponse resp = new BaseResponse();
			resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, ERR_FAILED);
			resp.errMsg = intent.getStringExtra(EXTRA_ERR_MSG);
			handler.onResponse(resp);
			return true;
		}
	}
}
