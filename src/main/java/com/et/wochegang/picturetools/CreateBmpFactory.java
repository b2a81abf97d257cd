/*
 * Stores the Activity handed to its constructor in mActivity; it has no other members.
 */
package com.et.wochegang.picturetools;

import android.app.Activity;

/**
 * 取图工具，绑定到调用它的页面。
 */
public class CreateBmpFactory {

	private Activity mActivity;

	public CreateBmpFactory(Activity activity) {
		this.mActivity = activity;
	}
}
