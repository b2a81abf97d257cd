/*
 * Lets the user quote a price on a listing with one of their vehicles. Three kinds of request go
 * through BaseDatePostThread and come back to the one mHandler, told apart by message codes:
 * 200/201 for the user's plate list, 400/401 for one plate's vehicle details, and 10/11 for the
 * submitted quote. The plate list fills mList and the spinner; each selection stores that car's id
 * and requests its details. Submitting sends goods id, car id and offer, and on success returns to
 * MainActivity.
 */
package com.et.wochegang.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.et.wochegang.bean.GetCarsNumBean;
import com.et.wochegang.threads.BaseDatePostThread;
import com.et.wochegang.tool.LoadDialogDao;
import com.et.wochegang.tool.LocationDatas;
import com.et.wochegang_test.activity.R;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZhyMoneyActivity extends Activity implements View.OnClickListener {

	Context context = this;

	private String getToken;

	Intent i;

	/** 货源id */
	private String getGoodsId;
	/** 车辆id */
	private String getCarsId;

	/** 返回 */
	private LinearLayout zhy_money_back;
	/** 提交 */
	private Button zhy_money_done;

	/** 车牌号 */
	private Spinner carsnum;

	/** 车辆编号 */
	private TextView carsNum;
	/** 车辆类型 */
	private TextView carsType;
	/** 车辆长度 */
	private TextView carsLength;
	/** 车辆载重 */
	private TextView carsWeight;
	/** 联系人 */
	private TextView person;
	/** 联系方式 */
	private TextView phone;
	/** 车辆型式 */
	private TextView carsStyle;
	/** 车辆长度 */
	private TextView length;
	/** 车辆宽度 */
	private TextView width;
	/** 体积 */
	private TextView bulk;
	/** 行驶证 */
	private TextView xingshi;
	/** 报价 */
	private EditText money;

	private ArrayAdapter<String> adapter;

	/**
	 * Plate strings in the same order as mList, so a spinner position indexes both.
	 */
	private String[] mDatas;

	/** 获取所有车牌号 */

	private List<GetCarsNumBean> mList = new ArrayList<GetCarsNumBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhy_mashang_baojia_activity);

		getToken = null;
		getToken = LocationDatas.getShare(context, "user_token");

		// initView runs before connect so the goods id and the spinner listener are in place
		// before the plate list arrives.
		initView();

		connect();

	}

	private void connect() {
		String url = "http://freight.example/api.php?m=car&a=getCarNumber&" + "user_token=" + getToken;

		LoadDialogDao dial = new LoadDialogDao(this, "加载中...");

		BaseDatePostThread thread = new BaseDatePostThread(this, mHandler,
				dial, null, 200, 201);

		thread.thread(url);
	}

	private void initView() {

		i = getIntent();
		getGoodsId = i.getStringExtra("goods_id");

		zhy_money_back = (LinearLayout) findViewById(R.id.zhy_money_back);
		zhy_money_done = (Button) findViewById(R.id.zhy_money_done);

		carsnum = (Spinner) findViewById(R.id.baojia_carsnum);

		carsNum = (TextView) findViewById(R.id.baojia_carsNum);
		carsType = (TextView) findViewById(R.id.baojia_carsType);
		carsLength = (TextView) findViewById(R.id.baojia_carsLength);
		carsWeight = (TextView) findViewById(R.id.baojia_carsWeight);
		person = (TextView) findViewById(R.id.baojia_person);
		phone = (TextView) findViewById(R.id.baojia_phone);
		carsStyle = (TextView) findViewById(R.id.baojia_carsStyle);
		length = (TextView) findViewById(R.id.baojia_length);
		width = (TextView) findViewById(R.id.baojia_width);
		bulk = (TextView) findViewById(R.id.baojia_bulk);
		xingshi = (TextView) findViewById(R.id.baojia_xingshi);

		money = (EditText) findViewById(R.id.baojia_money);

		zhy_money_back.setOnClickListener(this);
		zhy_money_done.setOnClickListener(this);

		carsnum.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {

				// arg2 is the selected position; because the adapter was built from mList in
				// order, it picks the matching car.
				getCarsId = mList.get(arg2).getId();

				String url = "http://freight.example/api.php?m=car&a=getCarByNumber&" + "user_token=" + getToken
						+ "&cars_number=" + mList.get(arg2).getNum();

				LoadDialogDao dial = new LoadDialogDao(ZhyMoneyActivity.this,
						"加载中...");

				// Details use codes 400/401 so the shared handler keeps them apart from the plate
				// list reply.
				BaseDatePostThread thread = new BaseDatePostThread(
						ZhyMoneyActivity.this, mHandler, dial, null, 400, 401);

				thread.thread(url);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
	}

	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:// 车牌号获取成功

				Bundle b = msg.getData();
				String result = b.getString("result");

				try {

					JSONObject jo = new JSONObject(result);

					int status = jo.getInt("status");

					switch (status) {

					case 0:// 失败

						Toast.makeText(ZhyMoneyActivity.this,
								jo.getString("info"), Toast.LENGTH_SHORT)
								.show();

						break;

					case 1:// 成功

						JSONArray array = jo.getJSONArray("data");

						// Each array element supplies cars_id and cars_number; they are appended
						// to mList, which the next step turns into spinner entries.
						for (int i = 0; i < array.length(); i++) {
							GetCarsNumBean getCarsNumBean = new GetCarsNumBean();
							JSONObject json = array.getJSONObject(i);
							getCarsNumBean.setId(json.getString("cars_id"));
							getCarsNumBean
									.setNum(json.getString("cars_number"));
							mList.add(getCarsNumBean);
						}

						// Setting a non-empty adapter lets the spinner report its first entry as
						// selected, which fetches that car's details.
						setAdapter();

						break;
					case 2:// 失败

						Toast.makeText(ZhyMoneyActivity.this,
								jo.getString("info"), Toast.LENGTH_SHORT)
								.show();

						break;

					default:
						break;
					}

				} catch (Exception e) {

					e.printStackTrace();

				}
				break;
			case 201:// 车牌号获取失败
				Toast.makeText(ZhyMoneyActivity.this, "车牌号获取失败!",
						Toast.LENGTH_SHORT).show();
				break;
			case 400:// 车辆信息获取成功

				Bundle b400 = msg.getData();
				String result400 = b400.getString("result");

				try {

					JSONObject jo = new JSONObject(result400);

					int status = jo.getInt("status");

					switch (status) {

					case 0:// 失败

						Toast.makeText(ZhyMoneyActivity.this,
								jo.getString("info"), Toast.LENGTH_SHORT)
								.show();

						break;

					case 1:// 成功

						JSONObject json = jo.getJSONObject("data");

						Log.d("tt", "json=====" + json);

						carsNum.setText(json.getString("cars_number"));
						carsType.setText(json.getString("cars_type_name"));
						carsLength.setText(json.getString("cars_length"));
						carsWeight.setText(json.getString("cars_weight"));
						person.setText(json.getString("cars_driver"));
						phone.setText(json.getString("cars_phone"));

						// Type and length are shown a second time in these views, from the same
						// keys as above.
						carsStyle.setText(json.getString("cars_type_name"));
						length.setText(json.getString("cars_length"));
						width.setText(json.getString("cars_width"));
						bulk.setText(json.getString("cars_area"));

						xingshi.setText(json.getString("cars_driving"));

						break;
					case 2:// 失败

						Toast.makeText(ZhyMoneyActivity.this,
								jo.getString("info"), Toast.LENGTH_SHORT)
								.show();

						break;

					default:
						break;
					}

				} catch (Exception e) {

					e.printStackTrace();

				}
				break;
			case 401:// 车辆信息获取失败
				Toast.makeText(ZhyMoneyActivity.this, "车辆信息获取失败!",
						Toast.LENGTH_SHORT).show();
				break;

			case 10:// 提交成功

				Bundle b_2 = msg.getData();
				String result_2 = b_2.getString("result");

				try {

					JSONObject jo = new JSONObject(result_2);

					int status = jo.getInt("status");

					switch (status) {

					case 0:// 失败

						Toast.makeText(ZhyMoneyActivity.this,
								jo.getString("info"), Toast.LENGTH_SHORT)
								.show();

						break;

					case 1:// 成功

						Toast.makeText(ZhyMoneyActivity.this,
								jo.getString("info"), Toast.LENGTH_SHORT)
								.show();

						Intent intent = new Intent(ZhyMoneyActivity.this,
								MainActivity.class);

						// CLEAR_TOP removes the activities above an existing MainActivity in the
						// task, and finish closes this screen too.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

						startActivity(intent);

						finish();

						break;
					case 2:// 失败

						Toast.makeText(ZhyMoneyActivity.this,
								jo.getString("info"), Toast.LENGTH_SHORT)
								.show();

						break;

					default:
						break;
					}

				} catch (Exception e) {

					e.printStackTrace();

				}

				break;

			case 11:// 提交失败

				Toast.makeText(ZhyMoneyActivity.this, "提交失败,请重试!",
						Toast.LENGTH_SHORT).show();

				break;
			}

		};
	};

	/**
	 * Rebuilds the spinner from mList; called only after the plate list has been parsed.
	 */
	private void setAdapter() {
		mDatas = new String[mList.size()];

		for (int i = 0; i < mList.size(); i++) {
			mDatas[i] = mList.get(i).getNum();
		}

		adapter = new ArrayAdapter<String>(this,
				R.layout.spinner_text_two_layout, mDatas);

		// The closed spinner uses the app's layout, the open list the platform's standard
		// drop-down row.
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		carsnum.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.zhy_money_back:
			finish();
			break;
		case R.id.zhy_money_done:

			try {

				// Only an empty price is rejected; the text is sent as typed, with no check that
				// it is a number.
				if (money.getText().toString() == null
						|| "".equals(money.getText().toString())) {
					Toast.makeText(ZhyMoneyActivity.this, "请填写价格!",
							Toast.LENGTH_SHORT).show();
					break;
				}

				String url = "http://freight.example/api.php?m=Goods&a=robGoods&" + "user_token=" + getToken;

				// Unlike the two lookups, this request carries form parameters instead of null.
				AjaxParams params = new AjaxParams();

				params.put("goods_id", getGoodsId);
				params.put("cars_id", getCarsId);
				params.put("offer", money.getText().toString());

				LoadDialogDao dial = new LoadDialogDao(this, "加载中...");

				// Codes 10 and 11 route the reply to the submit branches of mHandler.
				BaseDatePostThread thread = new BaseDatePostThread(this,
						mHandler, dial, params, 10, 11);

				thread.thread(url);

			} catch (Exception e) {

				// Any exception while building or starting the request shows the same retry
				// message as a failed reply.
				Toast.makeText(ZhyMoneyActivity.this, "提交失败,请重试!",
						Toast.LENGTH_SHORT).show();

			}

			break;
		}

	}

}
