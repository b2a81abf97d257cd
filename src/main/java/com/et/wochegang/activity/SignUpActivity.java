/*
 * Runs account registration: the user picks one of three roles, requests an SMS or voice code for
 * an 11-digit phone number, and submits name, password pair, code and optional promoter code. Each
 * request is posted by a thread class that is given mHandler plus a success and a failure message
 * code, so every server reply comes back through handleMessage keyed by those codes. The username
 * is checked on the server whenever its field loses focus. A successful registration saves the
 * returned profile, reports the device to the push endpoint and returns to MainActivity.
 */
package com.et.wochegang.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.push.example.BaseActivity;
import com.et.wochegang.connection.NetCheckTool;
import com.et.wochegang.threads.BaseDatePostThread;
import com.et.wochegang.threads.PostDateThreadNodialog;
import com.et.wochegang.tool.LoadDialogDao;
import com.et.wochegang.tool.LocationDatas;
import com.et.wochegang.tool.TimeCountUtil;
import com.et.wochegang_test.activity.R;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册界面
 */
public class SignUpActivity extends BaseActivity implements View.OnClickListener {
	Context context = SignUpActivity.this;
	private Button btn_signup; //提交按钮
	private LinearLayout tv_back;
	private RelativeLayout rl_qiye,rl_wuliu,rl_geren;
	private ImageView img_qiye,img_wuliu,img_geti;
	private EditText phone;
	private EditText edit_mima;
	private EditText edit_mima_again;
	private Button yanzheng;	//短信验证码按钮
	private EditText edit_yanzheng;
	private EditText username;	//用户名
	private EditText tuiguangma;	//推广码
	/**
	 * Holds the role value sent with registration; it is set together with the highlighted choice
	 * in onCreate and onClick.
	 */
	private int type;
	/**
	 * These are server role numbers, not the 0 to 2 indices setSelection uses, so rl_qiye maps to
	 * 2, rl_wuliu to 3 and rl_geti to 5.
	 */
	private final int COMPNAY = 2, LOGISTICS = 3, PERSION = 5; //企业、物流、个人
	/**
	 * Assigned only by the two code buttons, and reused by the register request as its phone
	 * parameter.
	 */
	private String phone_num;	//获取手机号码
	private String model;	//型号识别码
	/**
	 * Preferences file "userId"; pushConnect reads its channelId and userId_two entries.
	 */
	private SharedPreferences getId;
	/**
	 * Filled from the data field of a successful SMS reply; being static, it is shared by every
	 * instance of this screen.
	 */
	private static String get_yanzhengma;
	Build bd = new Build();
	private LinearLayout yuyinYZM;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signup_activity);
		
		// The dialog does not block, so initView still runs below and the form stays usable; "去设置"
		// opens Wi-Fi settings and closes this screen, while the other button only dismisses the
		// dialog.
		if(!NetCheckTool.isNetworkConnected(SignUpActivity.this)){
			AlertDialog alertDialog = new AlertDialog.Builder(SignUpActivity.this)
			.setMessage("无网络连接！")
			.setCancelable(false)
			.setNegativeButton("去设置", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
					finish();
				}
			})
			.setPositiveButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
				}
			})
			.create();
			alertDialog.show();
		}
		
		// Company is the default role; setSelection must come after initView because it uses the
		// image views that initView looks up.
		type = COMPNAY;
		initView();
		setSelection(0);
	}
	private void initView() {
		getId = getSharedPreferences("userId", MODE_PRIVATE);
		rl_qiye = (RelativeLayout) findViewById(R.id.rl_qiye);
		rl_wuliu = (RelativeLayout) findViewById(R.id.rl_wuliu);
		rl_geren = (RelativeLayout) findViewById(R.id.rl_geti);
		tv_back = (LinearLayout) findViewById(R.id.tv_back);
		img_qiye = (ImageView) findViewById(R.id.img_qiye);
		img_wuliu = (ImageView) findViewById(R.id.img_wuliu);
		img_geti = (ImageView) findViewById(R.id.img_geti);
		btn_signup = (Button) findViewById(R.id.btn_signup);
		phone = (EditText) findViewById(R.id.signup_phone);
		yanzheng = (Button) findViewById(R.id.signup_yanzhengma);	//验证码按钮
		edit_mima = (EditText) findViewById(R.id.signup_edit_passwored);	//密码
		edit_mima_again = (EditText) findViewById(R.id.signup_edit_passwored_again); //再次输入密码
		edit_yanzheng = (EditText) findViewById(R.id.signup_edit_yanzheng);	//验证码     
		username = (EditText) findViewById(R.id.signup_username);	//用户名
		tuiguangma = (EditText) findViewById(R.id.signup_edit_tuiguangma);	//推广码
		yuyinYZM = (LinearLayout) findViewById(R.id.signup_yuyinyzm_linear);	//语音验证码
		// MODEL is a static Build field read through the instance; it is sent as device_id in
		// every code and register request.
		model = bd.MODEL; //获取设备型号
		
		
		
		
		//按钮监听
		yanzheng.setOnClickListener(this);
		rl_qiye.setOnClickListener(this);
		rl_wuliu.setOnClickListener(this);
		rl_geren.setOnClickListener(this);
		tv_back.setOnClickListener(this);
		btn_signup.setOnClickListener(this);
		yuyinYZM.setOnClickListener(this);
		// arg1 is the new focus state, so the server check fires each time the field loses focus,
		// even when it is empty.
		username.setOnFocusChangeListener(new View.OnFocusChangeListener() {	//用户名失去焦点验证
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				if(!arg1){
					String user_name = username.getText().toString();
					yzUserName(user_name);
				}
			}
		});
	}
	
	/*客户端注册完成推送接口*/
	private void pushConnect(String user_token) {
		Log.d("ttt", "注册完成推送接口------------");
		String url = "http://api.example/api.php?m=Push&a=updateDeviceInfo&user_token="+ user_token;
		AjaxParams params = new AjaxParams();
		params.put("channel_id",getId.getString("channelId", ""));
		params.put("user_id",getId.getString("userId_two", ""));
		PostDateThreadNodialog thread = new PostDateThreadNodialog(SignUpActivity.this, mHandler, params, 141, 142);
		thread.thread(url);
		
	}
	
	/*验证用户名是否可用*/
	private void yzUserName(String name) {
		String url = "http://api.example/api.php?m=Public&a=checkUsernameisExist";
		AjaxParams params = new AjaxParams();
		params.put("username", name);
		PostDateThreadNodialog thread = new PostDateThreadNodialog(context, mHandler, params, 10, 11);
		thread.thread(url);
	}

	/**
	 * Created on the main thread, so handleMessage runs there and may touch views; each reply case
	 * reads the body from the "result" bundle entry.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			String result3;
			JSONObject jo;
			String id, phone;
			String role, score;
			Intent intent;
			String user_token;

			switch (msg.what) {
			case 10:	//用户名验证成功
				try {
					// A reply that is not valid JSON throws here, is only logged, and shows no
					// message.
					yzNameJson(msg.getData().getString("result"));
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				break;
			case 11:	//用户名验证失败
				Toast.makeText(SignUpActivity.this, "用户名验证请求失败!", Toast.LENGTH_SHORT).show();
				break;
			// Register reply: status 1 is success, while 0 and 2 just show the server's info text;
			// any parse or missing-key error is logged without a toast.
			case 400:
				String user_name;
				result3 = msg.getData().getString("result");
				try {
					jo = new JSONObject(result3);
					int status = jo.getInt("status");
					switch (status) {
					case 1:
						Log.d("tag", "注册成功------");
						JSONObject obj = jo.getJSONObject("data");
						id = obj.getString("id");
						user_name = obj.getString("user_name");
						phone = obj.getString("phone");
						role = obj.getString("role");
						score = obj.getString("score");
						user_token = obj.getString("user_token");
						
						// The returned profile is written to shared storage under these six keys
						// before the screen closes.
						LocationDatas.setShare(context, "id", id);
						LocationDatas.setShare(context, "user_name", user_name);
						LocationDatas.setShare(context, "phone", phone);
						LocationDatas.setShare(context, "role", role);
						LocationDatas.setShare(context, "score", score);
						LocationDatas.setShare(context, "user_token", user_token);
						
						intent = new Intent(SignUpActivity.this,MainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						Toast.makeText(SignUpActivity.this, jo.getString("info"), Toast.LENGTH_SHORT).show();	//Toast注册成功
						// The push update is sent before finish; its reply goes to mHandler, which
						// has no case for 141 or 142.
						pushConnect(user_token);
						startActivity(intent);
						finish();
						
						break;
					case 2:
						Toast.makeText(SignUpActivity.this,jo.getString("info"), Toast.LENGTH_SHORT).show();
						break;
					case 0:
						Toast.makeText(SignUpActivity.this, jo.getString("info"), Toast.LENGTH_SHORT).show();
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 401:
				Toast.makeText(SignUpActivity.this, "请求失败,请重试!", Toast.LENGTH_SHORT).show();
				break;
				
			case 200:	//短信验证请求成功
				result3 = msg.getData().getString("result");
				try {
					jo = new JSONObject(result3);
					int status = jo.getInt("status");
					switch (status) {
					case 1:
						// Status 1 stores the code returned in data; no toast is shown for this
						// success.
						get_yanzhengma = jo.getString("data");
						break;
					case 2:
						Toast.makeText(SignUpActivity.this,
								jo.getString("info"), Toast.LENGTH_SHORT).show();
						break;
					case 0:
						Toast.makeText(SignUpActivity.this, jo.getString("info"),
								Toast.LENGTH_SHORT).show();
						break;
					}
				} catch (Exception e) {
					Toast.makeText(SignUpActivity.this, "验证码发送错误!", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				break;
			case 201:	//短信验证请求失败
				Toast.makeText(SignUpActivity.this, "验证码发送失败!", Toast.LENGTH_SHORT).show();
				break;
			// Voice code reply, where status 1 and 0 both show the info text; the voice request's
			// failure code 25 has no case here.
			case 15:
				String result5 = msg.getData().getString("result");
				try {
					jo = new JSONObject(result5);
					int status = jo.getInt("status");
					switch (status) {
					case 1:
						Toast.makeText(SignUpActivity.this,
								jo.getString("info"), Toast.LENGTH_SHORT).show();
						break;
					case 0:
						Toast.makeText(SignUpActivity.this, jo.getString("info"),
								Toast.LENGTH_SHORT).show();
						break;
					}
				} catch (Exception e) {
					Toast.makeText(SignUpActivity.this, "验证码发送错误!", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				break;
			}
		}
	};
	
	/*验证用户名是否可用结果*/
	private void yzNameJson(String string) throws JSONException {
		JSONObject jo = new JSONObject(string);
		int status = jo.getInt("status");
		switch (status) {
		case 1:
			Toast.makeText(context, jo.getString("info"), Toast.LENGTH_SHORT).show();
			break;
		case 2:
			Toast.makeText(context, jo.getString("info"), Toast.LENGTH_SHORT).show();
			break;
		case 0:
			Toast.makeText(context, jo.getString("info"), Toast.LENGTH_SHORT).show();
			break;
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.sign_up, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Back returns to MainActivity with CLEAR_TOP instead of only finishing this screen.
		case R.id.tv_back:
			Intent intent = new Intent(SignUpActivity.this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			break;
		case R.id.rl_qiye:
			type = COMPNAY;
			setSelection(0);
			break;
		case R.id.rl_wuliu:
			type = LOGISTICS;
			setSelection(1);
			break;
		case R.id.rl_geti:
			type = PERSION;
			setSelection(2);
			break;
		case R.id.signup_yanzhengma:	//短信验证码按钮
			// The SMS path trims the number before its length check while the voice path below
			// does not, so surrounding spaces only pass the 11-character test here.
			phone_num = phone.getText().toString().trim();
			if (phone_num.length() != 11) { //判断手机号码长度
				Toast.makeText(SignUpActivity.this, "请输入正确的手机号码!", Toast.LENGTH_SHORT).show();
			} else {
				String url = "http://api.example/api.php?m=Public&a=sendPhoneVerifyCode";	//短信验证码
				AjaxParams params = new AjaxParams();
				params.put("phone", phone_num);	//发送的手机号
				params.put("device_id", model);	//设备识别码
				params.put("msg_type", "2");
				PostDateThreadNodialog getThread = new PostDateThreadNodialog(
						SignUpActivity.this, mHandler, params, 200, 201);
				getThread.thread(url);

				// 发送验证码时自动开启定时器
				TimeCountUtil tcu = new TimeCountUtil(SignUpActivity.this,
						60 * 1000, 1000, yanzheng);
				tcu.start();
			}
			
			
			break;
		case R.id.signup_yuyinyzm_linear:	//语音验证码按钮
			phone_num = phone.getText().toString();
			if (phone_num.length() != 11) { //判断手机号码长度
				Toast.makeText(SignUpActivity.this, "请输入正确的手机号码!", Toast.LENGTH_SHORT).show();
			} else {
				getYuYinYZM();
			}
			
			break;
		case R.id.btn_signup:
			
			Log.d("tag",model);
			// Checks run in order, and the first one that fails shows its toast and breaks out of
			// the switch; any exception while building the request shows a generic failure toast.
			try{
				if("".equals(phone.getText().toString()) || phone.getText().toString() == null){ //手机号码控件判断
					Toast.makeText(SignUpActivity.this, "请填写手机号码!", Toast.LENGTH_SHORT).show();
					break;
					
				}else if("".equals(edit_yanzheng.getText().toString()) || edit_yanzheng.getText().toString() == null){	//验证码判断
					Toast.makeText(SignUpActivity.this, "请填写验证码!", Toast.LENGTH_SHORT).show();
					break;
				}else if("".equals(edit_mima.getText().toString()) || edit_mima.getText().toString() == null){	//第一次密码判断
					Toast.makeText(SignUpActivity.this, "请填写密码!", Toast.LENGTH_SHORT).show();
					break;
				}else if("".equals(edit_mima_again.getText().toString()) || edit_mima_again.getText().toString() == null){		//第二次密码判断
					Toast.makeText(SignUpActivity.this, "请填写密码!", Toast.LENGTH_SHORT).show();
					break;
				}else if(edit_mima.getText().length() >= 6 && edit_mima_again.getText().length() >= 6){
					
					if(!edit_mima.getText().toString().equals(edit_mima_again.getText().toString())){
						Toast.makeText(SignUpActivity.this, "两次密码不一致!", Toast.LENGTH_SHORT).show();
						break;
					}else{
					
					String pass = edit_mima.getText().toString();
					String password = edit_mima_again.getText().toString();
					String yan = edit_yanzheng.getText().toString();
					String name = username.getText().toString();
					String promoter = tuiguangma.getText().toString();
					String url = "http://api.example/api.php?m=Public&a=register";
					AjaxParams params = new AjaxParams();
					// role is the type constant as text, e.g. logistics sends "3"; platform is
					// always "3".
					params.put("role",type+"");
					// phone_num is the number captured at the last code request, not the field's
					// current text.
					params.put("phone",phone_num);
					params.put("password",pass);
					params.put("re_password",password);
					params.put("verify",yan);
					
					params.put("username",name);
					
					params.put("device_id",model);
					params.put("promoter",promoter);
					
					params.put("platform","3");
					// This loading dialog is handed to the posting thread, and the reply comes
					// back as 400 or 401.
					LoadDialogDao dial = new LoadDialogDao(this, "提交信息...");
					BaseDatePostThread thread = new BaseDatePostThread(SignUpActivity.this,mHandler, dial, params, 400, 401);
					thread.thread(url);
					}
				}
				else{
					Toast.makeText(SignUpActivity.this, "密码不能小于六位!", Toast.LENGTH_SHORT).show();
					break;
				}			
								
			}catch(Exception e){
				Toast.makeText(SignUpActivity.this, "提交失败,请重试!", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}
	/**
	 * 获得语音验证码
	 */
	private void getYuYinYZM() {
		
		// Replies come back as 15 on success and 25 on failure.
		String YUYIN_url = "http://api.example/api.php?m=Public&a=sendMobileCode";
		AjaxParams params = new AjaxParams();
		params.put("phone", phone_num);
		params.put("device_id", model);
		
		PostDateThreadNodialog getYUYIN = new PostDateThreadNodialog(SignUpActivity.this, mHandler, params, 15, 25);
		getYUYIN.thread(YUYIN_url);
	}

	/*初始化选择框样式*/
	private void setSelection(int i) {
		clearSelection();
		switch (i) {
		case 0:
			img_qiye.setImageResource(R.drawable.choice_sure);
			break;
		case 1:
			img_wuliu.setImageResource(R.drawable.choice_sure);
			break;
		case 2:
			img_geti.setImageResource(R.drawable.choice_sure);
			break;
		}
	}
	/*清空选择框样式*/
	private void clearSelection() {
		img_qiye.setImageResource(R.drawable.choice);
		img_wuliu.setImageResource(R.drawable.choice);
		img_geti.setImageResource(R.drawable.choice);
	}
}
