/*
 * Loads one goods order named by the "id" extra and fills a detail page with its route, cargo,
 * vehicle, payment and time fields. Each onStart sends a background request through
 * BaseDatePostThread behind a loading dialog, and the thread reports back to mHandler with what
 * 200 carrying the JSON "result" or with 201 on failure. On status 1 the handler fills the views
 * and also builds the intent for MoneyMessageContentMore from the company and contact fields. The
 * "more" button launches that intent.
 */
package com.et.wochegang.activity;

import android.content.Context;
import android.content.Intent;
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
import com.et.wochegang.tool.TimeCheck;
import com.et.wochegang_test.activity.R;

import org.json.JSONObject;

public class MoneyMessageContent extends BaseActivity implements View.OnClickListener{

	private LinearLayout money_message_content_back;
	private Button money_message_content_more;
	private TextView start;
	private TextView end;
	private TextView num;
	private TextView thingsName;
	private TextView weight;
	private TextView bulk;
	private TextView carsType;
	private TextView length;
	private TextView width;
	private TextView payType;
	private TextView startTime;
	private TextView useTime;
	private TextView payMoney;
	private String id;
	private String getToken;
	private String tag;
	Context context = this;
	Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.money_message_content);

		// The id is read once here and appended as-is to the request URL in sendConnect.
		id = getIntent().getStringExtra("id");
		initView();

	}
	/**
	 * The order is requested on every onStart, so coming back from the more screen reloads it and
	 * rebuilds the more intent.
	 */
	protected void onStart() {
		super.onStart();
		sendConnect();
	}

	private void initView() {

		money_message_content_back = (LinearLayout) findViewById(R.id.money_message_content_back);
		money_message_content_more = (Button) findViewById(R.id.money_message_content_more);
		start = (TextView) findViewById(R.id.bjxx_start);
		end = (TextView) findViewById(R.id.bjxx_end);
		num = (TextView) findViewById(R.id.bjxx_num);
		thingsName = (TextView) findViewById(R.id.bjxx_thingsName);
		weight = (TextView) findViewById(R.id.bjxx_weight);
		bulk = (TextView) findViewById(R.id.bjxx_bulk);
		carsType = (TextView) findViewById(R.id.bjxx_carsType);
		length = (TextView) findViewById(R.id.bjxx_length);
		width = (TextView) findViewById(R.id.bjxx_width);
		payType = (TextView) findViewById(R.id.bjxx_payType);
		startTime = (TextView) findViewById(R.id.bjxx_startTime);
		useTime = (TextView) findViewById(R.id.bjxx_useTime);
		payMoney = (TextView) findViewById(R.id.bjxx_payMoney);

		money_message_content_back.setOnClickListener(this);
		money_message_content_more.setOnClickListener(this);
	}

	
	private void sendConnect() {
		// The token is re-read on each load, so the request always uses whatever token is
		// currently stored.
		getToken = LocationDatas.getShare(context, "user_token");
		
		String url = "http://api.example/api.php?m=Member&a=getMyGoodsOrderDetail&user_token="+getToken+"&is_receive=1&id="+id;
		
		LoadDialogDao dial = new LoadDialogDao(this, "加载中...");
		// 200 and 201 are the what codes this thread posts for success and failure; mHandler
		// switches on exactly these two.
		BaseDatePostThread thread = new BaseDatePostThread(this, mHandler,dial,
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
					// Status 1 carries "data". Statuses 0 and 2 show the server's "info" text as a
					// toast, and any other status does nothing.
					int status = jo.getInt("status");
					switch (status) {
					case 1:
						JSONObject jj = jo.getJSONObject("data");
						
						StringBuffer sb = new StringBuffer();
						
						// For example, start_pro "A", start_city "B", start_area "C" and
						// goods_start_address "D" give "A-B-C" followed by "D" on a new line. With
						// an empty area and address the result is just "A-B".
						sb.append(jj.getString("start_pro") + "-");
						sb.append(jj.getString("start_city"));
						
						if(!"".equals(jj.getString("start_area"))){
							sb.append("-"+jj.getString("start_area"));
						}
						if(!"".equals(jj.getString("goods_start_address"))){
							sb.append("\n"+jj.getString("goods_start_address"));
						}
						start.setText(sb);
						
						
						StringBuffer sb1 = new StringBuffer();
						sb1.append(jj.getString("end_pro") + "-");
						sb1.append(jj.getString("end_city"));
						
						if(!"".equals(jj.getString("end_area"))){
							sb1.append("-"+jj.getString("end_area"));
						}
						if(!"".equals(jj.getString("goods_end_address"))){
							sb1.append("\n"+jj.getString("goods_end_address"));
						}
						end.setText(sb1);

						num.setText(jj.getString("goods_order"));
						thingsName.setText(jj.getString("goods_title"));
						weight.setText(jj.getString("rob_cars_weight"));
						bulk.setText(jj.getString("rob_cars_area"));
						carsType.setText(jj.getString("cars_type_name"));
						length.setText(jj.getString("rob_cars_length"));
						width.setText(jj.getString("rob_cars_width"));
						payMoney.setText(jj.getString("rob_offer"));

						// Only "1", "2" and "3" map to their own labels; any other value,
						// including an empty one, falls through to the month-settlement label.
						String get = jj.getString("goods_clearing_type");
						if (get.equals("1")) {
							payType.setText("现付");
						} else if (get.equals("2")) {
							payType.setText("货到付款");
						} else if (get.equals("3")) {
							payType.setText("回单付款");
						} else {
							payType.setText("月票月结");
						}
						// Time formatting has its own try block, so a timestamp that fails to
						// format leaves the two time views unset without stopping the more-intent
						// setup below.
						try {
							if (jj.getString("rob_expected_time") != null
									&& !"".equals(jj
											.getString("rob_expected_time"))) {
								startTime.setText(TimeCheck.times(jj
										.getString("rob_expected_time")));
							}
							// useTime shows the formatted time passed through
							// TimeCheck.setTilteMessage, while startTime shows the formatted time
							// itself.
							String getTime = jj.getString("rob_expected_time");
							if (getTime != null && !getTime.equals("")) {
								getTime = TimeCheck.setTilteMessage(TimeCheck
										.times(getTime));
								useTime.setText(getTime);
							}

						} catch (Exception e) {
						}
						
						//设置更多信息跳转
						intent = new Intent(MoneyMessageContent.this,MoneyMessageContentMore.class);
						
						if(jj.getString("company_name") != null && !"".equals(jj.getString("company_name"))){
							intent.putExtra("company_name", jj.getString("company_name"));
						}
						if(jj.getString("rob_linkman") != null && !"".equals(jj.getString("rob_linkman"))){
							intent.putExtra("rob_linkman", jj.getString("rob_linkman"));
						}
						//货源所在地区
						if(jj.getString("company_area") != null && !"".equals(jj.getString("company_area"))){
							intent.putExtra("company_area", jj.getString("company_area"));
						}
						//发货时间
						if(jj.getString("goods_add_time") != null && !"".equals(jj.getString("goods_add_time"))){
							
							// A send time that fails to format is simply left out of the intent.
							try {
								String time = TimeCheck.times(jj.getString("goods_add_time"));
								intent.putExtra("goods_add_time", time);
						} catch (Exception e) {}
							
						}
						
						if(jj.getString("rob_phone") != null && !"".equals(jj.getString("rob_phone"))){
							intent.putExtra("rob_phone", jj.getString("rob_phone"));
						}
						
						break;
					case 0:
						Toast.makeText(MoneyMessageContent.this,
								jo.getString("info"), Toast.LENGTH_SHORT)
								.show();
						break;
					case 2:
						Toast.makeText(MoneyMessageContent.this,
								jo.getString("info"), Toast.LENGTH_SHORT)
								.show();

					}

				} catch (Exception e) {
					// Any JSON error, such as a missing key, ends here and is only logged, leaving
					// the views filled up to the field that failed.
					e.printStackTrace();
				}
				break;
			case 201:
				Toast.makeText(MoneyMessageContent.this, "获取详情失败,请重试!",
						Toast.LENGTH_SHORT).show();
				break;
			}

		}
	};

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.money_message_content_back:
			finish();
			break;
		case R.id.money_message_content_more:
			// the details are only available once the order has loaded
			if (intent != null) {
				startActivity(intent);
			}
			break;
		}

	}

}
