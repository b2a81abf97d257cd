/*
 * Shows one notice. onCreate reads the id extra and requests the notice detail on a background
 * thread without a dialog, and mHandler loads the URL from the reply's data field into the WebView
 * or shows a toast.
 */
package com.et.wochegang.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.push.example.BaseActivity;
import com.et.wochegang.threads.PostDateThreadNodialog;
import com.et.wochegang_test.activity.R;

import org.json.JSONObject;

public class WebViewActivity extends BaseActivity {
	private LinearLayout back;
	private WebView wv;
	private String getId;
	/**
	 * Activity reference used for the handler's toasts.
	 */
	Context context = this;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_layout);
		wv = (WebView) findViewById(R.id.wv);
		initView();
		connect();
		
	}

	private void initView() {
		back = (LinearLayout) findViewById(R.id.web_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

	}

	private void connect() {
		getId = getIntent().getStringExtra("id");
		String url = "http://app.example/api.php?m=Member&a=detailNotice&id=" + getId;
		// Codes 200 and 201 given to the thread match the handler's success and failure cases.
		PostDateThreadNodialog thread = new PostDateThreadNodialog(this, mHandler, 200, 201);
		thread.thread(url);
	}

	// 结果处理
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				String result = msg.getData().getString("result");
				try {
					JSONObject jo = new JSONObject(result);
					switch (jo.getInt("status")) {
					case 0:
						Toast.makeText(context, jo.getString("info"),
								Toast.LENGTH_SHORT).show();
						break;
					case 1:
						// Status 1 needs a non-empty data string, which is loaded as the page URL.
						// Statuses 0 and 2 show the server's info text, other statuses are
						// ignored, and a JSON error is only printed.
						if (jo.getString("data") != null && !jo.getString("data").equals("")) {
							String url = jo.getString("data");
							wv.loadUrl(url);
						} else {
							Toast.makeText(context, "未找到内容!",
									Toast.LENGTH_SHORT).show();
						}

						break;
					case 2:
						Toast.makeText(context, jo.getString("info"),
								Toast.LENGTH_SHORT).show();
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Failure code given to the thread; it shows a fixed notice-load failure message.
			case 201:
				Toast.makeText(context, "公告详情获取失败!",
						Toast.LENGTH_SHORT).show();
				break;

			}
		};
	};
}
