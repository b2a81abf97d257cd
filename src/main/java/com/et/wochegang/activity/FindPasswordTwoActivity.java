/*
 * Runs the code-check step of a password reset. The screen shows the user name and a masked phone
 * number taken from the launching intent. The send button posts the phone and device model without
 * a loading dialog, with replies coming back as 200 or 201, and starts a countdown on that button.
 * The next button posts the entered code with a loading dialog, with replies coming back as 400 or
 * 401. A 400 reply with status 1 passes the returned code and the id to FindPasswordThreeActivity.
 * This screen does not finish, so Back returns here.
 */
package com.et.wochegang.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.push.example.BaseActivity;
import com.et.wochegang.threads.BaseDatePostThread;
import com.et.wochegang.threads.PostDateThreadNodialog;
import com.et.wochegang.tool.LoadDialogDao;
import com.et.wochegang.tool.SubStringTools;
import com.et.wochegang.tool.TimeCountUtil;
import com.et.wochegang_test.activity.R;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPasswordTwoActivity extends BaseActivity implements View.OnClickListener{
	private LinearLayout find2_back;
	private Button find2_sendma,find2_next;
	private EditText find2_write;
	private TextView find2_user,find2_phone;
	/**
	 * phone, id and name come from the launching intent; model is the device model, sent as
	 * device_id.
	 */
	private String phone,id,name,model;
	private Build bd = new Build();
	/**
	 * Two request pairs share this handler: 200/201 for sending the code and 400/401 for checking
	 * it.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				Log.d("tag", "连接陈功");
				String result = msg.getData().getString("result");
				try {
					JSONObject jo = new JSONObject(result);
					int status = jo.getInt("status");
					// For the send request, statuses 1, 0 and 2 all just show the server's "info"
					// text, and nothing else changes on screen.
					switch (status) {
					case 1:
						Toast.makeText(FindPasswordTwoActivity.this, jo.getString("info"), Toast.LENGTH_SHORT).show();
						break;
					case 0:
						Toast.makeText(FindPasswordTwoActivity.this, jo.getString("info"), Toast.LENGTH_SHORT).show();
						break;
					case 2:
						Toast.makeText(FindPasswordTwoActivity.this, jo.getString("info"), Toast.LENGTH_SHORT).show();
						break;
					default:
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 201:
				Toast.makeText(FindPasswordTwoActivity.this,"验证码发送失败!", Toast.LENGTH_SHORT).show();
				break;
			// Reply to the code check from the next button.
			case 400:
				String result2 = msg.getData().getString("result");
				try {
					JSONObject jo = new JSONObject(result2);
					int status = jo.getInt("status");
					switch (status) {
					case 1:
						// The "data" string is the reset code the next step must send back, and id
						// travels with it.
						String reset_code = jo.getString("data");
						Intent intent = new Intent(FindPasswordTwoActivity.this,FindPasswordThreeActivity.class);
						intent.putExtra("reset_code", reset_code);
						intent.putExtra("id", id);
						// finish() is not called, so this screen stays on the back stack under
						// step three.
						startActivity(intent);
						break;
					case 0:
						Toast.makeText(FindPasswordTwoActivity.this, jo.getString("info"), Toast.LENGTH_SHORT).show();
						break;
					case 2:
						Toast.makeText(FindPasswordTwoActivity.this, jo.getString("info"), Toast.LENGTH_SHORT).show();
						break;
					default:
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 401:
				Toast.makeText(FindPasswordTwoActivity.this,"请求失败,请重试!", Toast.LENGTH_SHORT).show();
				break;
			
			default:
				break;
			}
			
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhaohui_mima_two_activity);
		initView();
	}
	private void initView() {
		find2_back = (LinearLayout) findViewById(R.id.find2_back);
		find2_sendma = (Button) findViewById(R.id.find2_sendma);
		find2_next = (Button) findViewById(R.id.find2_next);
		find2_write = (EditText) findViewById(R.id.find2_write);
		find2_user = (TextView) findViewById(R.id.find2_user);
		find2_phone = (TextView) findViewById(R.id.find2_phone);
		
		Intent i = getIntent();
		id = i.getStringExtra("id");
		phone = i.getStringExtra("phone");
		name = i.getStringExtra("name");
		find2_user.setText(name);
		try {
			// If SubStringTools.hidePhone throws, the exception is swallowed and the phone label
			// keeps whatever the layout set.
			String getPhone = SubStringTools.hidePhone(phone);
			find2_phone.setText(getPhone);
		} catch (Exception e) {
		}
		model = android.os.Build.MODEL;
		find2_back.setOnClickListener(this);
		find2_sendma.setOnClickListener(this);
		find2_next.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.find2_back:
			finish();
			break;
		case R.id.find2_sendma:
			try {
				String url = "http://api.example/api.php?m=Public&a=sendPhoneVerifyCode";
				AjaxParams params = new AjaxParams();
				params.put("phone", phone);
				params.put("device_id", model);
				// "1" is a fixed value for this screen.
				params.put("msg_type", "1");
				// This request has no loading dialog; only the button countdown shows that
				// something happened.
				PostDateThreadNodialog getThread = new PostDateThreadNodialog(this, mHandler, params, 200, 201);
				getThread.thread(url);
				
				// Two-minute countdown on the send button
				TimeCountUtil tcu =new TimeCountUtil(FindPasswordTwoActivity.this, 120000,1000, find2_sendma);  
		        // The countdown runs for 120000 ms in 1000 ms ticks, which is 120 ticks. It starts
		        // straight after the request is queued, whether or not that request later fails.
		        tcu.start(); 
			} catch (Exception e) {
				Toast.makeText(FindPasswordTwoActivity.this, "请求失败,请重试!", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.find2_next:
			try {
				String url = "http://api.example/api.php?m=Public&a=checkVerifyCode";
				// The entered code is sent as typed, with no empty or length check on this side.
				String num = find2_write.getText().toString();
				AjaxParams param = new AjaxParams();
				param.put("verify_code", num);
				param.put("phone", phone);
				param.put("device_id", model);
				LoadDialogDao dial = new LoadDialogDao(FindPasswordTwoActivity.this, "加载中...");
				// Unlike the send request, this one shows a loading dialog while it runs.
				BaseDatePostThread thread = new BaseDatePostThread(this, mHandler, dial, param, 400, 401);
				thread.thread(url);
			} catch (Exception e) {
				Toast.makeText(FindPasswordTwoActivity.this, "请求失败,请重试!", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
	
}
