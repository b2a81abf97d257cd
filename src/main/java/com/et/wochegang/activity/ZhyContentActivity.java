/*
 * Shows the detail of one freight listing and prepares the hand-off to the poster-details screen.
 * onCreate reads the stored token and the "id" extra, binds the views, then connect asks the
 * server for the listing through BaseDatePostThread, whose reply comes back to mHandler as message
 * 200 or 201. On a successful reply the handler fills the text views and builds the intent for
 * ZhyContentMoreActivity in the field intent. The "more" button starts that intent only once it
 * exists, so the order is request, reply, then click.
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
import com.et.wochegang.tool.SubStringTools;
import com.et.wochegang.tool.TimeCheck;
import com.et.wochegang_test.activity.R;

import org.json.JSONObject;

public class ZhyContentActivity extends BaseActivity implements View.OnClickListener {
	
	Context context = this;

	private String getToken;
	
	Intent i;
	private String id;
	private String getGoodsId;
	
	private LinearLayout hy_content_back;
	private Button hy_content_more;
	private TextView start, end, num, name, weight, bulk, carstype, length,
			width, paytype, starttime, usetime;
	
	/**
	 * Stays null until a reply with status 1 has been handled; onClick relies on that to ignore
	 * the "more" button before the details load.
	 */
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhy_content_activity);

		getToken = null;
		// May be null or empty when no user is logged in; the handler then passes a masked phone
		// number on to the next screen.
		getToken = LocationDatas.getShare(context, "user_token");
		
		// This local variable shadows the field intent, so the field is left null here.
		Intent intent = getIntent();
		id = intent.getStringExtra("id");

		initView();

		// Runs after initView because the reply handler writes into the views bound there.
		connect();
	}

	private void initView() {

		hy_content_back = (LinearLayout) findViewById(R.id.hy_content_back);
		hy_content_more = (Button) findViewById(R.id.hy_content_more);
		start = (TextView) findViewById(R.id.zhy_content_start);
		end = (TextView) findViewById(R.id.zhy_content_end);
		num = (TextView) findViewById(R.id.zhy_content_num);
		name = (TextView) findViewById(R.id.zhy_content_name);
		weight = (TextView) findViewById(R.id.zhy_content_weight);
		bulk = (TextView) findViewById(R.id.zhy_content_bulk);
		carstype = (TextView) findViewById(R.id.zhy_content_carstype);
		length = (TextView) findViewById(R.id.zhy_content_length);
		width = (TextView) findViewById(R.id.zhy_content_width);
		paytype = (TextView) findViewById(R.id.zhy_content_paytype);
		starttime = (TextView) findViewById(R.id.zhy_content_starttime);
		usetime = (TextView) findViewById(R.id.zhy_content_usetime);

		hy_content_back.setOnClickListener(this);
		hy_content_more.setOnClickListener(this);

	}

	private void connect() {

		String url = "http://freight.example/api.php?m=Goods&a=detailGoods&"
				+ "user_token=" + getToken + "&goods_id=" + id;

		LoadDialogDao dial = new LoadDialogDao(this, "加载中...");

		// The null argument means no form parameters; 200 and 201 are the message codes the thread
		// sends to mHandler for success and failure.
		BaseDatePostThread thread = new BaseDatePostThread(this, mHandler,
				dial, null, 200, 201);

		thread.thread(url);

	}

	/**
	 * Created as a field on the UI thread, so its messages are handled there and may update views
	 * directly.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:// 成功返回

				Bundle b = msg.getData();
				String result = b.getString("result");

				try {

					// Bad JSON or a missing key throws and is caught below, leaving the views
					// unchanged and intent still null.
					JSONObject jo = new JSONObject(result);

					int status = jo.getInt("status");

					switch (status) {

					case 0:// 失败

						Toast.makeText(ZhyContentActivity.this,
								jo.getString("info"),Toast.LENGTH_LONG).show();

						break;

					case 1:// 成功
						
						JSONObject json = jo.getJSONObject("data");

						// Builds "province-city[-area][newline address]", e.g. start_pro A,
						// start_city B, empty start_area and address C give "A-B" then "C" on a
						// second line.
						StringBuffer sb = new StringBuffer();
						sb.append(json.getString("start_pro") + "-");
						sb.append(json.getString("start_city"));

						if (!"".equals(json.getString("start_area"))) {
							sb.append("-" + json.getString("start_area"));
						}
						if (!"".equals(json.getString("goods_start_address"))) {
							sb.append("\n"
									+ json.getString("goods_start_address"));
						}
						start.setText(sb);

						// Same pattern for the destination: empty end_area and goods_end_address
						// are left out.
						StringBuffer sb2 = new StringBuffer();
						sb2.append(json.getString("end_pro") + "-");
						sb2.append(json.getString("end_city"));
						if (!"".equals(json.getString("end_area"))) {
							sb2.append("-" + json.getString("end_area"));
						}
						if (!"".equals(json.getString("goods_end_address"))) {
							sb2.append("\n"
									+ json.getString("goods_end_address"));
						}
						end.setText(sb2);

						num.setText(json.getString("goods_order"));
						name.setText(json.getString("goods_title"));
						weight.setText(json.getString("goods_weight"));
						bulk.setText(json.getString("goods_bulk"));
						carstype.setText(json.getString("cars_type_name"));
						length.setText(json.getString("goods_cars_length"));
						width.setText(json.getString("goods_cars_width"));

						// Codes "1", "2" and "3" get their own labels; any other value, including
						// an empty one, falls to the fourth label.
						String get = json.getString("goods_clearing_type");

						if (get.equals("1")) {
							paytype.setText("现付");
						} else if (get.equals("2")) {
							paytype.setText("货到付款");
						} else if (get.equals("3")) {
							paytype.setText("回单付款");
						} else {
							paytype.setText("月票月结");
						}

						starttime.setText(TimeCheck.times(json
								.getString("goods_expected_time")));

						String getTime = json.getString("goods_add_time");
						getTime = TimeCheck.setTilteMessage(TimeCheck
								.times(getTime));
						usetime.setText(getTime);
						
						getGoodsId = json.getString("goods_id");

						/**
						 * 调用更多详情界面
						 * */
						intent = new Intent(ZhyContentActivity.this,
								ZhyContentMoreActivity.class);
						// The "id" extra carries the poster's user id, which
						// ZhyContentMoreActivity compares with the logged-in user's id.
						intent.putExtra("id", json.getString("goods_userid"));

						intent.putExtra("company_area",
								json.getString("company_area"));
						intent.putExtra("company_name",
								json.getString("company_name"));
						
						String getPhone = json.getString("goods_phone");
						
						// The full number is passed only when a token is stored; without one it
						// goes through hidePhone first, and a missing number is sent as an empty
						// string.
						if(getPhone != null && !"".equals(getPhone)){
							if(getToken != null && !"".equals(getToken)){
								intent.putExtra("goods_phone", getPhone);
							}else{
								getPhone = SubStringTools.hidePhone(getPhone);
								intent.putExtra("goods_phone", getPhone);
							}
						}else{
							intent.putExtra("goods_phone", "");
						}
						
						intent.putExtra("goods_add_time", TimeCheck
								.times(json.getString("goods_add_time")));
						intent.putExtra("user_name",
								json.getString("user_name"));
						// The next screen forwards this goods id to the quote screen.
						intent.putExtra("goodsId", getGoodsId);

						break;

					// Status 2 is handled the same way as status 0: the server's info text is
					// shown.
					case 2:// 失败

						Toast.makeText(ZhyContentActivity.this,
								jo.getString("info"), Toast.LENGTH_LONG).show();

						break;

					default:
						break;
					}

				} catch (Exception e) {

					e.printStackTrace();

				}

				break;

			// The request itself failed, so no JSON is read and intent stays as it was.
			case 201:// 获取失败
				Toast.makeText(ZhyContentActivity.this, "获取详情失败!",
						Toast.LENGTH_LONG).show();

				break;
			}
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hy_content_back:
			finish();
			break;

		case R.id.hy_content_more:
			
			// details not loaded yet
			if (intent != null) {
				startActivity(intent);
			}
			break;
		}

	}

}
