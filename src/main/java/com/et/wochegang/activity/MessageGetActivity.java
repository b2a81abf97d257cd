/*
 * Loads the detail of one record, chosen by the "id" intent extra, and fills in the vehicle, offer
 * and contact fields. onCreate reads the id, binds the views, then starts a request. Its result
 * comes back to mHandler as message 200 carrying a "result" string, or as 201 on failure. The
 * phone number saved from a successful reply is the one the call and SMS buttons use.
 */
package com.et.wochegang.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.push.example.BaseActivity;
import com.et.wochegang.threads.BaseDatePostThread;
import com.et.wochegang.tool.LoadDialogDao;
import com.et.wochegang.tool.LocationDatas;
import com.et.wochegang_test.activity.R;

import org.json.JSONObject;

/**
 * 收到的报价详情：车辆、报价、联系人，可拨打电话或发短信
 */
public class MessageGetActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout back;
	private TextView money, person, phone;
	private TextView carsNum, carsType, carsLength, carsWidth, carsWeight;
	private Button msg_phone, msg_sms;
	/**
	 * Read once in onCreate and sent as the id query parameter.
	 */
	private String id;
	/**
	 * Null until a reply with status 1 arrives, so the call and SMS buttons do nothing before
	 * then.
	 */
	private String getPhone;
	Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.get_message);
		id = getIntent().getStringExtra("id");
		initView();
		connect();
	}

	private void initView() {
		back = (LinearLayout) findViewById(R.id.get_message_back);
		money = (TextView) findViewById(R.id.get_msg_money);
		person = (TextView) findViewById(R.id.get_msg_person);
		phone = (TextView) findViewById(R.id.get_msg_phone);
		carsNum = (TextView) findViewById(R.id.get_msg_carsnum);
		carsType = (TextView) findViewById(R.id.get_msg_carstype);
		carsLength = (TextView) findViewById(R.id.get_msg_carslength);
		carsWidth = (TextView) findViewById(R.id.get_msg_carswidth);
		carsWeight = (TextView) findViewById(R.id.get_msg_carsweight);
		msg_phone = (Button) findViewById(R.id.msg_phone);
		msg_sms = (Button) findViewById(R.id.msg_sms);

		back.setOnClickListener(this);
		msg_phone.setOnClickListener(this);
		msg_sms.setOnClickListener(this);
	}

	private void connect() {
		// The saved user token and the record id are appended to the request as query parameters.
		String getToken = LocationDatas.getShare(context, "user_token");
		String url = "http://app-api.example/api.php"
				+ "?m=Member&a=getMyGoodsOrderDetail&user_token=" + getToken
				+ "&id=" + id;
		LoadDialogDao dial = new LoadDialogDao(this, "加载中...");
		// 200 and 201 are passed to the thread and are the what codes handleMessage tests for
		// success and failure, so both places must agree.
		BaseDatePostThread thread = new BaseDatePostThread(this, mHandler, dial,
				null, 200, 201);
		thread.thread(url);
	}

	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				String result = msg.getData().getString("result");
				try {
					JSONObject jo = new JSONObject(result);
					// getInt throws if status is missing or not numeric, which lands in the catch
					// below. Status 1 fills the views; any other value shows the reply's info
					// text.
					int status = jo.getInt("status");
					if (status == 1) {
						JSONObject jj = jo.getJSONObject("data");
						// optString returns an empty string for a missing key, so an absent field
						// leaves blank text instead of failing.
						money.setText(jj.optString("rob_offer"));
						person.setText(jj.optString("rob_linkman"));
						getPhone = jj.optString("rob_phone");
						phone.setText(getPhone);
						carsNum.setText(jj.optString("cars_number"));
						carsType.setText(jj.optString("cars_type_name"));
						carsLength.setText(jj.optString("rob_cars_length"));
						carsWidth.setText(jj.optString("rob_cars_width"));
						carsWeight.setText(jj.optString("rob_cars_weight"));
					} else {
						Toast.makeText(MessageGetActivity.this,
								jo.getString("info"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 201:
				Toast.makeText(MessageGetActivity.this, "获取详情失败,请重试!",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.get_message_back:
			finish();
			break;
		case R.id.msg_phone: // 拨打电话
			// ACTION_DIAL only opens the dialer with the number filled in; the user still has to
			// place the call.
			if (getPhone != null && !"".equals(getPhone)) {
				Intent call = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getPhone));
				startActivity(call);
			}
			break;
		case R.id.msg_sms: // 发短信
			if (getPhone != null && !"".equals(getPhone)) {
				Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + getPhone));
				startActivity(sms);
			}
			break;
		}
	}
}
