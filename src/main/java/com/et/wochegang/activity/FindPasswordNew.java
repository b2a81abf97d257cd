/*
 * First step of password recovery: the entered username is posted to the server to look up the
 * account. On success, the phone, name and id from the reply are passed to
 * FindPasswordTwoActivity. onClick rejects an empty username before getPhone starts the background
 * post, and mHandler handles the reply as what 200 or a failure as 201.
 */
package com.et.wochegang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.push.example.BaseActivity;
import com.et.wochegang.threads.BaseDatePostThread;
import com.et.wochegang.tool.LoadDialogDao;
import com.et.wochegang_test.activity.R;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  忘记密码第一步
 */
public class FindPasswordNew extends BaseActivity implements View.OnClickListener{

	private LinearLayout back;
	private EditText username;
	private Button next;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_password_new);
		initView();
	}

	private void initView() {
		back = (LinearLayout) findViewById(R.id.find_password_back);
		username = (EditText) findViewById(R.id.find_username);
		next = (Button) findViewById(R.id.find_p_next);
		
		back.setOnClickListener(this);
		next.setOnClickListener(this);
	}

	private void getPhone() {
		String url = "http://freight.example/" + "api.php?m=Public&a=getUserInfoByUsername";

		AjaxParams params = new AjaxParams();
		params.put("username", username.getText().toString());
		
		LoadDialogDao loadDialog = new LoadDialogDao(this,"加载中...");

		// Passes the loading dialog to the post thread; 200 and 201 are the codes mHandler
		// switches on.
		BaseDatePostThread thread = new BaseDatePostThread(this, mHandler,loadDialog, params,200, 201);
		thread.thread(url);
	}
	
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				String result = msg.getData().getString("result");
				JSONObject jo;
				try {
					jo = new JSONObject(result);
					int status = jo.getInt("status");
					switch (status) {
					case 1:
						// A missing "data" key throws JSONException, which is only logged; the
						// name and id fields are also required or the same happens.
						if(jo.getString("data") != null){
							Log.d("tt", "成功获取-----");
							JSONObject obj = jo.getJSONObject("data");
							String phone = obj.getString("phone");
							String name =  obj.getString("user_name");
							String id = obj.getString("id");
							Intent intent = new Intent(FindPasswordNew.this,FindPasswordTwoActivity.class);
							intent.putExtra("phone", phone);
							intent.putExtra("name", name);
							intent.putExtra("id", id);
							startActivity(intent);
						}else{
							Toast.makeText(FindPasswordNew.this, jo.getString("info"), Toast.LENGTH_SHORT).show();
						}
						break;
					// Status 0 or 2 shows the server's info text; any other status is ignored.
					case 0:
					case 2:
						Toast.makeText(FindPasswordNew.this, jo.getString("info"), Toast.LENGTH_SHORT).show();
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 201:
				Toast.makeText(FindPasswordNew.this, "请求失败,请重试!", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.find_password_back:
			finish();
			break;
		case R.id.find_p_next:
			// An empty username shows a toast and sends no request.
			if(username != null && !"".equals(username.getText().toString())){
				getPhone();
			}else{
				Toast.makeText(this, "用户名不能为空!", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
	
}
