/*
 * Posts form parameters to a URL with the shared FinalHttp and reports the outcome to a Handler
 * supplied by the caller, showing a loading dialog while the request runs. onStart shows the
 * dialog. onSuccess or onFailure hides it, sets msg.what to the matching result code and sends
 * msg. On success the raw response text goes into the message's Bundle under "result".
 */
package com.et.wochegang.threads;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.et.wochegang.singleclasses.ObjFinalHttp;
import com.et.wochegang.tool.LoadDialogDao;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 *当需要提交到服务器一些数据的时候，显示加载对话框
 */
public class BaseDatePostThread {
	LoadDialogDao dial=null;
	AjaxParams params = null;
	ProgressDialog load;
	int Result_Ok;
	int Result_Fail;
	Context context;
	// 创建消息Message对象
	Message msg;
	/**
	 * 接收请求结果消息的Handler
	 */
	Handler mHandler;
	/**
	 * The Message is created once here and reused by the request callbacks. Result_Ok and
	 * Result_Fail are the what codes the Handler receives.
	 */
	public BaseDatePostThread(Context context,Handler mHandler,LoadDialogDao dial,AjaxParams params,int Result_Ok,int Result_Fail)
	{
		this.context=context;
		this.mHandler=mHandler;
		this.Result_Ok=Result_Ok;
		this.Result_Fail=Result_Fail;
		this.dial=dial;
		this.params=params;
		msg=new Message();
	}
	/**
	 * 这个方法用来传递到后台去的
	 * 
	 * @param url 请求地址
	 */
	public void thread(String url) {
		Log.d("tag", "url=" + url);
		FinalHttp fHttp = ObjFinalHttp.getFinalHttp();
		fHttp.post(url, params, new AjaxCallBack<String>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				msg.what = Result_Fail;
				Log.d("tag", "onFailure");
				if (isValidContext(context)&&dial!=null) {
					dial.hide();
				}
				mHandler.sendMessage(msg);
			}

			@Override
			public void onStart() {
				super.onStart();
				if (isValidContext(context)&&dial!=null) {
					dial.show();
				}
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				msg.what = Result_Ok;
				Log.d("tag", "result=" + t);
				if (isValidContext(context)&&dial!=null) {
					dial.hide();
				}
				JSONObject j = null;
				Bundle b = new Bundle();
				try {
					// Parsing only checks that the body is a JSON object. If it is not, the method
					// returns before sending, so the Handler gets no message even though the
					// dialog is already hidden.
					j = new JSONObject(t);
					b.putCharSequence("result", t);
					msg.setData(b);
					mHandler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				Log.d("tag", "result=" + j.toString());
			}
		});
	}

	/**
	 * The dialog is touched only while the Activity is neither destroyed nor finishing. The
	 * context passed in must be an Activity for this cast to succeed.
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
