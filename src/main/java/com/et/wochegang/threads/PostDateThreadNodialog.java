/*
 * Posts parameters to a URL with the shared FinalHttp without any dialog. It reports the outcome
 * to a Handler as a Message whose what is Result_Ok or Result_Fail. On success the response text
 * is placed in the Bundle under "result" before the message is sent.
 */
package com.et.wochegang.threads;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.et.wochegang.singleclasses.ObjFinalHttp;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 当不需要加载滚动条的时候使用
 *
 */
public class PostDateThreadNodialog {
	AjaxParams params = null;
	Context context;
	int Result_Ok;
	int Result_Fail;
	// 创建消息Message对象
	Message msg;
	/**
	 * 接收请求结果消息的Handler
	 */
	Handler mHandler;
	/**
	 * This form leaves params null, while the other constructor supplies them.
	 */
	public PostDateThreadNodialog(Context context,Handler mHandler,int Result_Ok,int Result_Fail)
	{
		this.context=context;
		this.mHandler=mHandler;
		this.Result_Ok=Result_Ok;
		this.Result_Fail=Result_Fail;
		msg=new Message();
	}
	public PostDateThreadNodialog(Context context,Handler mHandler,AjaxParams params,int Result_Ok,int Result_Fail)
	{
		this.context=context;
		this.mHandler=mHandler;
		this.Result_Ok=Result_Ok;
		this.Result_Fail=Result_Fail;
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
				mHandler.sendMessage(msg);
			}

			@Override
			public void onStart() {
				super.onStart();
			}
			/**
			 * 将Msg对象发送给Handler
			 */
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				msg.what = Result_Ok;
				Log.d("tag", "result=" + t);
				
				JSONObject j = null;
				try {
					// The response must parse as a JSON object. Otherwise the method returns early
					// and the Handler receives no message, unlike onFailure, which always sends
					// one.
					j = new JSONObject(t);
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				Log.d("tag", "result=" + j.toString());
				// The Bundle carries the unparsed response string. The JSONObject above serves
				// only as a check and for logging.
				Bundle b = new Bundle();
				b.putCharSequence("result", t);
				msg.setData(b);
				mHandler.sendMessage(msg);
				Log.d("tag", "get里面的msg====="+msg);
			}
		});
	}
}
