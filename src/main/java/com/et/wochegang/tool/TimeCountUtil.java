/*
 * Drives a verification-code button with a CountDownTimer. Each tick disables the button and shows
 * the remaining seconds, and onFinish restores its label and clickability.
 */
package com.et.wochegang.tool;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.Button;

/**
 * 发送验证码按钮的倒计时：计时中按钮不可点并显示剩余秒数，结束后恢复可点。
 */
public class TimeCountUtil extends CountDownTimer {

	private Activity mActivity;
	private Button btn;

	/**
	 * @param millisInFuture 总时长（毫秒）
	 * @param countDownInterval 刷新间隔（毫秒）
	 * @param btn 发送验证码的按钮
	 */
	public TimeCountUtil(Activity mActivity, long millisInFuture,
			long countDownInterval, Button btn) {
		super(millisInFuture, countDownInterval);
		this.mActivity = mActivity;
		this.btn = btn;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		// 页面已关闭就停止计时
		if (mActivity.isFinishing()) {
			// After cancel, this timer runs no further ticks and no onFinish.
			cancel();
			return;
		}
		btn.setClickable(false);
		// Integer division: 59500 ms left shows as 59.
		btn.setText(millisUntilFinished / 1000 + "秒后重新获取");
	}

	@Override
	public void onFinish() {
		btn.setText("重新获取验证码");
		btn.setClickable(true);
	}
}
