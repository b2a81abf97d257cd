/*
 * Wraps one spinner ProgressDialog built on the given context; show and hide act only while that
 * context, used as an Activity, is neither destroyed nor finishing, and error shows a long Toast
 * before hiding.
 */
package com.et.wochegang.tool;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

/**
 * Function:  加载对话框
 */
public class LoadDialogDao {
	private Context mContext = null;
	ProgressDialog load = null;
	public LoadDialogDao(Context ctx, String title) {
		mContext = ctx;
		load = new ProgressDialog(mContext);
		load.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置圆形进度条
		load.setMessage(title);
		load.setIndeterminate(false);// 设置进度条是否为不明确
		// The back key may cancel the dialog, while the next setting keeps touches outside it from
		// dismissing it.
		load.setCancelable(true);// 设置进度条是否可以按退回键取消
		load.setCanceledOnTouchOutside(false);// 点击框外面不会消失
	}
	/**
	 * 改变对话框提示消息
	 * */
	public void ChangeDlgMsg(String msg){
		load.setMessage(msg);
	}
	/**
	 * 显示加载对话框
	 * */
	public void show(){
        if (load!=null && isValidContext(mContext)) {
        	load.show();
		}
	}

	/**
	 * 关闭加载对话框
	 * */
	public void hide(){
        if (load!=null && load.isShowing() && isValidContext(mContext)) {
        	load.dismiss();
		}
	}

	/**
	 * 出现异常错误（如：请求超时）
	 * */
	public void error(String err){
        Toast.makeText(mContext, err, Toast.LENGTH_LONG).show();
        hide();
	}
	
	/**
	 * Callers must pass an Activity, since the context is cast to one; a destroyed or finishing
	 * Activity yields false, so show and hide do nothing.
	 */
	private boolean isValidContext(Context c) {
        Activity a = (Activity) c;
        if (a.isDestroyed() || a.isFinishing()) {
            return false;
        } else {
            return true;
        }
    }
}
