/*
 * Loads the details of one vehicle source by id from an HTTP API and fills the screen's text views
 * with them. It also lets a logged-in user ask the server to connect a call or open a message
 * screen. onCreate reads the saved token and the "id" and "tag" extras, binds the views and then
 * starts the detail request. Replies come back as messages to mHandler: 200 and 201 for the detail
 * fetch, 400 and 401 for the call request. The handler and the click paths share getToken and
 * getPhone, and getPhone is set only after a detail reply with status 1 has been parsed.
 */
package com.et.wochegang.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.push.example.BaseActivity;
import com.et.wochegang.threads.BaseDatePostThread;
import com.et.wochegang.threads.PostDateThreadNodialog;
import com.et.wochegang.tool.LoadDialogDao;
import com.et.wochegang.tool.LocationDatas;
import com.et.wochegang.tool.SubStringTools;
import com.et.wochegang_test.activity.R;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class ZcyContentActivity extends BaseActivity implements View.OnClickListener{
	
	Context context = this;
	private TextView type,weight,bulk,length,start,end,hot,phone,person,carsNum;  
	private Button zcy_content_message;
	private Button zcy_content_phone;
	private  LinearLayout zcy_content_back;
	/**
	 * Appended to the detail URL as it is; if the "id" extra is missing, the URL ends in the text
	 * "null".
	 */
	private String id;
	/**
	 * A null or empty getToken means logged out in every check below. getPhone stays null until
	 * the details have loaded.
	 */
	private String tag,getToken,getPhone;
	private LinearLayout btnLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zcy_content_activity);
		getToken=null;
		// Read once in onCreate, so a login made on another screen is not seen until this activity
		// is created again.
		getToken = LocationDatas.getShare(context, "user_token");
		Intent i = getIntent();
		id = i.getStringExtra("id");
		tag=i.getStringExtra("tag");
		initView();
		connect();
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Any non-null tag hides the button row, even an empty string. onStart runs each time the
		// activity becomes visible, so the row is hidden again each time.
		if(tag!=null ){
			btnLayout.setVisibility(View.GONE);
		}
	}
	private void initView(){
		btnLayout=(LinearLayout)findViewById(R.id.layout_btn);
		zcy_content_back = (LinearLayout)findViewById(R.id.zcy_content_back);
		zcy_content_message=(Button)findViewById(R.id.zcy_content_message);
		type = (TextView)findViewById(R.id.zcy_content_type);
		weight = (TextView)findViewById(R.id.zcy_content_weight);
		length = (TextView)findViewById(R.id.zcy_content_length);
		bulk = (TextView)findViewById(R.id.zcy_content_bulk);
		start = (TextView)findViewById(R.id.zcy_content_start);
		end = (TextView)findViewById(R.id.zcy_content_end);
		hot = (TextView)findViewById(R.id.zcy_content_hot);
		phone = (TextView)findViewById(R.id.zcy_content_tell);
		person = (TextView)findViewById(R.id.zcy_content_person);
		carsNum = (TextView)findViewById(R.id.zcy_content_carnum);
		zcy_content_phone=(Button)findViewById(R.id.zcy_content_phone);
		
		zcy_content_back.setOnClickListener(this);
		zcy_content_message.setOnClickListener(this);
		zcy_content_phone.setOnClickListener(this);
		
	}
	private void connect()
	{
		String url = "http://freight-api.example/api.php?m=" +
				"car&a=carSourceDetail&source_id=" + id;
		// The thread reports 200 on success and 201 on failure, and shows no loading dialog.
		PostDateThreadNodialog threads = new PostDateThreadNodialog(this, mHandler, 200, 201);
		threads.thread(url);
	}
	/**
	 * Created as a field, so it binds to the main thread's looper and may touch views directly.
	 */
	Handler mHandler =new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200://成功
				
				String result2 = msg.getData().getString("result");
				try {
					JSONObject jo = new JSONObject(result2);
					int status = jo.getInt("status");
					// Status 1 fills the views and status 0 shows the server's "info" text. Status
					// 2 shows the same toast and then falls into default, which only breaks.
					switch (status) {
					case 1:
						// getString throws if a key is missing. Filling then stops at that field,
						// and the catch below only logs it.
						JSONObject json = jo.getJSONObject("data");
						type.setText(json.getString("cars_type_name"));
						weight.setText(json.getString("cars_weight"));
						length.setText(json.getString("cars_length"));
						bulk.setText(json.getString("cars_area"));
						
						// For example, "A", "B", an empty area and address "X" build "A-B\nX".
						// Empty parts are skipped together with their separator.
						StringBuffer sb = new StringBuffer();
						sb.append(json.getString("start_pro")+"-");
						sb.append(json.getString("start_city"));
						if (!"".equals(json.getString("start_area"))){
							sb.append("-"+json.getString("start_area"));
						}
						if (!"".equals(json.getString("source_start_address"))){
							sb.append("\n"+json.getString("source_start_address"));
						}
						start.setText(sb);
						
						StringBuffer sb2 = new StringBuffer();
						sb2.append(json.getString("end_pro")+"-");
						sb2.append(json.getString("end_city"));
						if (!"".equals(json.getString("end_area"))){
							sb2.append("-"+json.getString("end_area"));
						}
						if (!"".equals(json.getString("source_end_address"))){
							sb2.append("\n"+json.getString("source_end_address"));
						}
						end.setText(sb2);
						hot.setText(json.getString("source_hot_city"));
						getPhone=json.getString("source_phone");
						// A logged-out user sees the number passed through
						// SubStringTools.hidePhone. A logged-in user sees it in full.
						if(getPhone!=null&&!"".equals(getPhone)){
							if(getToken!=null&&!"".equals(getToken)){
								phone.setText(getPhone);
							}else{
								String mPhone = SubStringTools.hidePhone(getPhone);
								phone.setText(mPhone);
							}
						}else{
							phone.setText("");
						}
						carsNum.setText(json.getString("cars_number"));
						person.setText(json.getString("source_linkman"));
						break;
					case 0:
						Toast.makeText(ZcyContentActivity.this,jo.getString("info"), Toast.LENGTH_SHORT).show();
						break;
					case 2:
						Toast.makeText(ZcyContentActivity.this,jo.getString("info"), Toast.LENGTH_SHORT).show();
					default:
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 201: //失败
				Toast.makeText(ZcyContentActivity.this, "获取详情失败,请重试!", Toast.LENGTH_SHORT).show();
				break;
			case 400://成功
				
				String result = msg.getData().getString("result");
				Log.d("ttt", result);
				try {
					JSONObject jo = new JSONObject(result);
					// This reply uses error_code, not status. 200 and 500 show toasts, and any
					// other code does nothing.
					int status = jo.getInt("error_code");
					switch (status) {
					case 200:
						Toast.makeText(ZcyContentActivity.this,"通话成功,请等待!", Toast.LENGTH_SHORT).show();
						Log.d("ttt", "通话成功,请等待!");
						break;
					case 500:
						Toast.makeText(ZcyContentActivity.this,"通话失败!", Toast.LENGTH_LONG).show();
						break;
					default:
						break;
					}
				} catch (Exception e) {
					Toast.makeText(ZcyContentActivity.this, "通话失败!", Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
				break;
			case 401: //失败
				Toast.makeText(ZcyContentActivity.this, "通话失败,请检查网络!", Toast.LENGTH_LONG).show();
				break;	
			default:
				break;
				
			}
		}
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.zcy_content_back:
			finish();
			break;
		case R.id.zcy_content_phone://拨打电话
			callPhone();
			break;
		case R.id.zcy_content_message:
			try {
				// getPhone may still be null if the details have not loaded, and the next screen
				// then receives a null "phone" extra.
				if(getToken!=null&&!"".equals(getToken)){
					Intent intent=new Intent(ZcyContentActivity.this,ZcyMessageCallCar.class);
					intent.putExtra("phone",getPhone);
					startActivity(intent);
				}else{
					Toast.makeText(this, "请登录!", Toast.LENGTH_LONG).show();
				}
				
			} catch (Exception e) {
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Returns true only when the SIM state is READY, and false if the telephony lookup throws.
	 */
	public boolean isCanUseSim() {
		try {
			TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			return TelephonyManager.SIM_STATE_READY == mgr.getSimState();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	private void callPhone() {
		try {
			if(getToken!=null&&!"".equals(getToken)){
				// The user's own stored number is sent as "from" and the source's number as "to".
				// The server places the call, and LoadDialogDao shows a connecting dialog while
				// the request runs.
				String phone = LocationDatas.getShare(context, "phone");
				String url = "http://freight-api.example/index.php?m=" + "Find&a=call_from_to";
				AjaxParams params = new AjaxParams();
				params.put("from", phone);
				params.put("to", getPhone);
				LoadDialogDao dial = new LoadDialogDao(this, "正在连接通话...");
				// The reply arrives at mHandler as 400 on success or 401 on network failure.
				BaseDatePostThread thread = new BaseDatePostThread(this, mHandler, dial, params, 400, 401);
				thread.thread(url);
			}else{
				Toast.makeText(this, "请登录!", Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			Toast.makeText(this, "未找到sim卡!", Toast.LENGTH_LONG).show();
		}
	}
}
