/*
 * Has no state or methods and only encloses ViewSwitchListener, which is called with the view and
 * position reached.
 */
package com.et.wochegang.viewflow;

import android.view.View;

/**
 * 横向逐屏滑动的视图。程序里只有 FlowIndicator 用到它：它的类型和翻页监听接口。
 */
public class ViewFlow {

	/**
	 * 翻到某一屏时通知
	 */
	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}
}
