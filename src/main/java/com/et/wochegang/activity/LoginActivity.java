/*
 * Signs a user in and records their session. login posts the typed username and password. The
 * handler's 200 case passes the reply to setJson, which saves the user fields through
 * LocationDatas, then sends an avatar request answered with 400 or 401 and a push device update
 * answered with 141 or 142. Both avatar outcomes open MainActivity with FLAG_ACTIVITY_CLEAR_TOP
 * and close this screen, as do the back button and the back key. The static LocationDatas.remember
 * flag, set by the checkbox, decides whether the password is stored.
 */
package com.et.wochegang.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.push.example.BaseActivity;
import com.et.wochegang.picturetools.CircleImageViewNew;
import com.et.wochegang.threads.BaseDatePostThread;
import com.et.wochegang.threads.PostDateThreadNodialog;
import com.et.wochegang.tool.LoadDialogDao;
import com.et.wochegang.tool.LocationDatas;
import com.et.wochegang_test.activity.R;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	String TAG = "LoginActivity";
	Context context = LoginActivity.this;

	CircleImageViewNew circle;

	private LinearLayout login_back;
	private TextView login_forget;
	private Button btn_login,btn_signup;
	
	private EditText username, password;
	private CheckBox cb;
	/**
	 * Password from the last login attempt; setJson reads it after the reply arrives to decide
	 * what to store.
	 */
	private String user_password;
	private SharedPreferences userIdPrefs;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		// The remember flag is static and outlives this screen, so it is reset here; only the
		// checkbox listener sets it to true again.
		LocationDatas.remember=false;
		initView();
	}

	@SuppressWarnings("deprecation")
	private void headImageConnect() {
		// Relies on setJson having already stored user_token, which is why the 200 case calls
		// setJson first.
		String user_token = LocationDatas.getShare(context, "user_token");
		String url = "http://api.carshop.example/api.php?m=Member&a=getUserAvatarURL&user_token="
				+ user_token;
		PostDateThreadNodialog thread = new PostDateThreadNodialog(
				LoginActivity.this, handler, null, 400, 401);
		thread.thread(url);
	}

	// pushConnect()网络连接 推送
	private void pushConnect() {
		String user_token = LocationDatas.getShare(context, "user_token");
		String url = "http://api.carshop.example/api.php?m=Push&a=updateDeviceInfo&user_token="
				+ user_token;

		AjaxParams params = new AjaxParams();
		// Values come from the separate "userId" preferences file, not from LocationDatas; an
		// absent key is sent as an empty string.
		params.put("channel_id", userIdPrefs.getString("channelId", ""));
		params.put("user_id", userIdPrefs.getString("userId_two", ""));

		PostDateThreadNodialog thread = new PostDateThreadNodialog(
				LoginActivity.this, handler, params, 141, 142);
		thread.thread(url);
	}

	// 封装json解析
	private void setJson(String result) throws Exception {
		JSONObject jo = new JSONObject(result);

		// A zero status only shows the server's info text; parsing still goes on to the data
		// object.
		if (jo.getInt("status") == 0) {
			Toast.makeText(LoginActivity.this, jo.getString("info"),
					Toast.LENGTH_LONG).show();
		}
		// getJSONObject throws rather than returning null when data is missing or not an object,
		// so such a reply ends in the handler's catch and no avatar or push request is sent.
		if (jo.getJSONObject("data") != null) {
			JSONObject obj = jo.getJSONObject("data");
			String id = obj.getString("id");
			String user_name = obj.getString("user_name");
			String phone = obj.getString("phone");
			String role = obj.getString("role");
			String score = obj.getString("score");
			String user_token = obj.getString("user_token");
			// 存储到sharedPreferences
			LocationDatas.setShare(context, "id", id);
			LocationDatas.setShare(context, "user_name", user_name);
			// The password is stored only while remember is true; otherwise an empty string
			// overwrites any earlier saved value.
			LocationDatas.setShare(context, "user_password", LocationDatas.remember ? user_password : "");
			LocationDatas.setShare(context, "phone", phone);
			LocationDatas.setShare(context, "role", role);
			LocationDatas.setShare(context, "score", score);
			LocationDatas.setShare(context, "user_token", user_token);
		}
	}

	// 复杂的点击监听!
	private void initView() {
		userIdPrefs = getSharedPreferences("userId", Context.MODE_PRIVATE);

		// findView
		login_back = (LinearLayout) findViewById(R.id.login_back);
		login_forget = (TextView) findViewById(R.id.login_forget);
		btn_login = (Button) findViewById(R.id.login_done);
		btn_signup = (Button)findViewById(R.id.login_signup);
		username = (EditText) findViewById(R.id.login_username);
		password = (EditText) findViewById(R.id.login_password);
		cb = (CheckBox)findViewById(R.id.login_check);
		circle = new CircleImageViewNew(LoginActivity.this);


		// 监听
		login_back.setOnClickListener(this);
		login_forget.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		btn_signup.setOnClickListener(this);
		
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					LocationDatas.remember=true;
				}else{
					LocationDatas.remember=false;
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.login, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_back:
			Intent intent=new Intent(LoginActivity.this,MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			break;
		case R.id.login_forget:
			Intent i=new Intent(LoginActivity.this,FindPasswordNew.class);
			startActivity(i);
			break;
		case R.id.login_done:
			login();
		
			break;
		case R.id.login_signup:
			Intent intent2=new Intent(LoginActivity.this,SignUpActivity.class);
			startActivity(intent2);
			
			break;
		default:
			break;
		}
	}

	// login()网络访问
	private void login() {
		try {
			String mUserName = username.getText().toString();
			user_password = password.getText().toString();
			
			// Both fields must be non-empty; for example a name of "abc" with an empty password
			// only shows the warning toast and sends nothing.
			if (!"".equals(mUserName)
					&& !"".equals(user_password)) {
				String url = "http://api.carshop.example/api.php?m=Public&a=login";
				AjaxParams params = new AjaxParams();
				params.put("username", mUserName);
				params.put("password", user_password);
				params.put("platform", "3");
				LoadDialogDao dial = new LoadDialogDao(this, "正在登录...");
				// The dialog and handler go to the thread; replies come back as 200 with a result
				// string or as 201, both handled below.
				BaseDatePostThread thread = new BaseDatePostThread(this,
						handler, dial, params, 200, 201);
				thread.thread(url);
			} else {
				Toast.makeText(LoginActivity.this, "用户名密码不能为空!",
						Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			Toast.makeText(LoginActivity.this, "登录失败,请重试!", Toast.LENGTH_LONG)
					.show();
		}
	}

	// 按键拦截
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Only the key-down of back is intercepted: it returns to MainActivity the same way as
			// the back button and consumes the event; any other key returns false.
			if ((keyCode == KeyEvent.KEYCODE_BACK)
					&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
				Intent intent=new Intent(LoginActivity.this,MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				return true;
			}
			return false;
		}
	// 内部类实例化
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 200:// 登录成功
				String result = msg.getData().getString("result");
				try {
					// setJson must succeed before the follow-up requests go out; any exception
					// skips both and leaves the user on this screen.
					setJson(result);
					headImageConnect();
					
					pushConnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 201:
				Toast.makeText(LoginActivity.this, "登录失败,网络不给力!",
						Toast.LENGTH_SHORT).show();
				break;
			case 400:// 请求头像
				String result2 = msg.getData().getString("result");
				try {
					JSONObject jo = new JSONObject(result2);
					int status = jo.getInt("status");
					// Status 1 carries the avatar URL in data and saves it as imgUrl; 0 and 2 only
					// show info; other values are ignored.
					switch (status) {
					case 1:
						String url = jo.getString("data");
						LocationDatas.setShare(context, "imgUrl", url);
						break;
					case 2:
						Toast.makeText(LoginActivity.this, jo.getString("info")
								, Toast.LENGTH_SHORT).show();
						break;
					case 0:
						Toast.makeText(LoginActivity.this, jo.getString("info")
								, Toast.LENGTH_SHORT).show();
						break;
					default:
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Reached whatever the status or whether parsing failed, so a finished avatar
				// request ends the login flow here.
				Intent intent = new Intent(LoginActivity.this,
						MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				Toast.makeText(LoginActivity.this, "登陆成功!", Toast.LENGTH_SHORT)
						.show();
				finish();
				break;
			// The avatar request failed, but the login still counts as done: the same navigation
			// runs and a second toast reports the missing avatar.
			case 401:

				Intent intents = new Intent(LoginActivity.this,
						MainActivity.class);
				intents.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intents);
				Toast.makeText(LoginActivity.this, "登陆成功!", Toast.LENGTH_SHORT)
						.show();
				finish();
				Toast.makeText(LoginActivity.this, "获取头像失败!",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}

	};

}
