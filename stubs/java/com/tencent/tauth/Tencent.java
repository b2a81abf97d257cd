package com.tencent.tauth;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the QQ SDK's Tencent. There is no QQ client here and nothing
 * goes over the network: shareToQzone answers the listener's onError, on the
 * main looper.
 */
public class Tencent {

	public void shareToQzone(Activity activity, Bundle params, final IUiListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onError(new UiError(-1, "no QQ client is installed",
						"the QZone share was not sent"));
			}
		});
	}
}
