/*
 * Feedback screen. send posts the text from fankui_content together with the saved user token,
 * using BaseDatePostThread with codes 200/201, which mHandler handles. A reply with status 1 opens
 * a confirmation dialog, and statuses 0 or 2 show the server's info text. The dialog closes itself
 * and the activity either when its return button is tapped or three seconds after it appears.
 */
package com.et.wochegang.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.push.example.BaseActivity;
import com.et.wochegang.dialog.CommitDialog;
import com.et.wochegang.threads.BaseDatePostThread;
import com.et.wochegang.tool.LoadDialogDao;
import com.et.wochegang.tool.LocationDatas;
import com.et.wochegang_test.activity.R;

import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class FankuiActivity extends BaseActivity implements OnClickListener {
	private Button fankui_send;
	private EditText fankui_content;
	private String getToken, getContent;
	private LinearLayout fankui_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yijian_fankui_activity);
		getToken = null;
		// The token is read once here and placed in the query string of every feedback post.
		getToken = LocationDatas.getShare(this,
				"user_token");
		initView();
	}

	private void initView() {
		fankui_send = (Button) findViewById(R.id.fankui_send);
		fankui_content = (EditText) findViewById(R.id.fankui_content);
		fankui_back = (LinearLayout) findViewById(R.id.fankui_back);
		fankui_send.setOnClickListener(this);
		fankui_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fankui_back:
			finish();
			break;
		case R.id.fankui_send:
			send();
			break;
		}
	}

	/**
	 * 提交请求
	 */
	private void send() {
		try {
			String url = "http://api.freight.example/api.php?" + "m=Member&a=feedback"
					+ "&user_token=" + getToken;
			// The content is posted exactly as typed, including an empty string; this screen does
			// no length check.
			getContent = fankui_content.getText().toString();
			AjaxParams params = new AjaxParams();
			params.put("content", getContent);
			LoadDialogDao dial = new LoadDialogDao(this, "加载中...");
			BaseDatePostThread thread = new BaseDatePostThread(this, mHandler,
					dial, params, 200, 201);
			thread.thread(url);
		} catch (Exception e) {
			// Any exception while building or starting the request shows a long retry toast.
			Toast.makeText(FankuiActivity.this, "提交失败,请重试!", Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * 回调方法
	 */
	Handler mHandler = new Handler() {
		// Only 200 and 201 are handled, because send passes exactly that pair. Status 1 opens the
		// dialog, 0 or 2 show info, and other statuses or unparsable bodies only log.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				String result = msg.getData().getString("result");
				JSONObject jo;
				try {
					jo = new JSONObject(result);
					int status = jo.getInt("status");
					Log.d("tag", "成功进入.........");
					switch (status) {
					case 0:
						Toast.makeText(FankuiActivity.this, jo.getString("info"),
								Toast.LENGTH_SHORT).show();
						break;

					case 1:
						showDialog();
						break;

					case 2:
						Toast.makeText(FankuiActivity.this, jo.getString("info"),
								Toast.LENGTH_SHORT).show();
						break;
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			case 201:
				Toast.makeText(FankuiActivity.this, "提交失败,请重试!",
						Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	/**
	 * 弹出发送成功后的对话框
	 */
	public void showDialog() {
		View vi = View.inflate(this, R.layout.dialog_fankui, null);
		final CommitDialog cd = new CommitDialog(this, vi);
		cd.setCanceledOnTouchOutside(false);
		cd.show();

		Button btn = (Button) vi.findViewById(R.id.fankui_dialog_return);
		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The button and the timer both dismiss and finish, so whichever happens first
				// closes the screen.
				cd.dismiss();
				finish();

			}
		});

		Timer timer = new Timer();// 实例化Timer类
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				cd.dismiss();// 延时自动关闭对话框
				finish();
			}
		};

		// The task runs once, 3000 ms after the dialog is shown, on the Timer's own background
		// thread rather than the main thread.
		timer.schedule(task, 3000);// 3秒后
	}

}
