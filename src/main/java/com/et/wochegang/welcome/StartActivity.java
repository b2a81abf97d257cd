/*
 * Shows the splash screen for three seconds and routes the user onward. On each start it tries an
 * automatic login when a user token is stored, sending the saved user name and password; a
 * successful reply overwrites the saved profile fields, and a failed request is retried while the
 * activity is not finishing. After the delay the first launch goes to GuideActivity and later ones
 * to MainActivity, carrying the "tag" and "id" extras.
 */
package com.et.wochegang.welcome;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.baidu.push.example.BaseActivity;
import com.baidu.push.example.MyPushMessageReceiver;
import com.et.wochegang.activity.MainActivity;
import com.et.wochegang.threads.PostDateThreadNodialog;
import com.et.wochegang.tool.FileTool;
import com.et.wochegang.tool.LocationDatas;
import com.et.wochegang.update.UpdateManager;
import com.et.wochegang_test.activity.R;

import java.io.File;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Function:欢迎界面
 */
public class StartActivity extends BaseActivity {

	private SharedPreferences preferences;

	private SharedPreferences.Editor editor;

	/**
	 * 启动界面显示的时间
	 */
	private final int SPLASH_DISPLAY_LENGHT = 3000;
	private String tag;
	private String id;
	private Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
		MyPushMessageReceiver.tag = true;
		
		// Removes an update package left by an earlier download, using the same path UpdateManager
		// writes to.
		FileTool.deleteFile(new File(UpdateManager.apkPath));		
	}
	private void rememberLoginConnect(){
		
		String userName = LocationDatas.getShare(context, "user_name");
		String password = LocationDatas.getShare(context, "user_password");
		// Without both saved values no request is sent, so the login attempt ends silently.
		if ("".equals(userName)||"".equals(password)) {
			return;
		}
		String url = "http://api.example/api.php?m=Public&a=login";
		AjaxParams params = new AjaxParams();
		params.put("username", userName);
		params.put("password", password);
		// 200 marks a reply and 201 a failed request in mHandler.
		PostDateThreadNodialog thread = new PostDateThreadNodialog(StartActivity.this, mHandler, params, 200, 201);
		thread.thread(url);
	}

	@Override
	protected void onStart() {
		super.onStart();

		//判断是否有用户登录。如果有，就自动登录
		if (!(LocationDatas.getShare(context, "user_token")==null) && !"".equals(LocationDatas.getShare(context, "user_token"))) {
			rememberLoginConnect();
		}
		Intent i = getIntent();
		tag = i.getStringExtra("tag");
		id = i.getStringExtra("id");
		// 判断是否首次启动（为实现引导页）
		preferences = getSharedPreferences("phone", Context.MODE_PRIVATE);
		// The Handler is bound to the main thread's Looper, so routing runs there after 3000 ms;
		// each onStart posts another delayed task.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				// 进入引导页
				if (preferences.getBoolean("firststart", true)) {
					editor = preferences.edit();
					// 将首次启动标志设为false
					editor.putBoolean("firststart", false);
					editor.commit();
					Intent intent = new Intent();
					intent.setClass(StartActivity.this, GuideActivity.class);
					startActivity(intent);
					finish();
				} else {
					Intent intent = new Intent();
					intent.setClass(StartActivity.this, MainActivity.class);
					// The tag and id extras from the launching intent pass through unchanged, null
					// if absent.
					intent.putExtra("tag", tag);
					intent.putExtra("id", id);
					startActivity(intent);
					// 销毁当前的activity
					finish();
				}

			}
		}, SPLASH_DISPLAY_LENGHT);

	}
	Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 200:
				String result2 = msg.getData().getString("result");
				try {
					JSONObject jo = new JSONObject(result2);
					int status = jo.getInt("status");
					// Status 1 writes the returned id, name, phone, role, score and token into the
					// "user" file; status 0 changes nothing.
					switch (status) {
					case 1:
						//请求成功。
						if (jo.getString("data")==null) {
							if (!isFinishing()) {
								rememberLoginConnect();
							}
						}else {
							JSONObject obj = jo.getJSONObject("data");
							String id = obj.getString("id");
							String user_name = obj.getString("user_name");
							String phone = obj.getString("phone");
							String role = obj.getString("role");
							String score = obj.getString("score");
							String user_token = obj.getString("user_token");
							LocationDatas.setShare(context, "id", id);
							LocationDatas.setShare(context, "user_name", user_name);
							LocationDatas.setShare(context, "phone", phone);
							LocationDatas.setShare(context, "role", role);
							LocationDatas.setShare(context, "score", score);
							LocationDatas.setShare(context, "user_token", user_token);
						}
					case 0:
						break;

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 201:
				// 启动页还在时才重试，启动页结束后不再重发
				if (!isFinishing()) {
					rememberLoginConnect();
				}
				break;
			}

		};
	};

}
