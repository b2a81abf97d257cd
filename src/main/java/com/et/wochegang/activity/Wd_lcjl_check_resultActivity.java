/*
 * Shows a paged list of mileage records fetched from the server, filtered by the plate search text
 * and start/end dates passed in the launching intent. Requests run on BaseDatePostThread and
 * report back through mHandler. First-page loads arrive as message 10 (network failure 11) and
 * replace mDatas, then build a new adapter. Further pages arrive as 100 (failure 101) and are
 * appended to the same list, with the existing adapter notified. COUNT is the offset sent to the
 * server, and onLoad ends the list's refresh and load-more indicators after each handled reply.
 */
package com.et.wochegang.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.push.example.BaseActivity;
import com.et.wochegang.adapter.CommonAdapter;
import com.et.wochegang.adapter.ViewHolderAdapter;
import com.et.wochegang.bean.StartBean;
import com.et.wochegang.listtools.XListView;
import com.et.wochegang.threads.BaseDatePostThread;
import com.et.wochegang.tool.LoadDialogDao;
import com.et.wochegang.tool.LocationDatas;
import com.et.wochegang.tool.TimeCheck;
import com.et.wochegang_test.activity.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Wd_lcjl_check_resultActivity extends BaseActivity implements View.OnClickListener,
		XListView.IXListViewListener {
	private LinearLayout back;
	private TextView carnumTV, stimeTV, etimeTV, numTV;
	private XListView mListView;
	private Button completeBT, afreshBT;
	private List<StartBean> mDatas = new ArrayList<StartBean>();
	private String search, start, end, getToken;
	private CommonAdapter<StartBean> mAdapter;
	/**
	 * Static, so it is shared by every instance of this activity; onCreate resets it to 0. It is 0
	 * for a first-page request and mDatas.size() for a next-page request.
	 */
	private static int COUNT = 0;
	LinearLayout timeLayout, headL;
	/**
	 * Formats each row's distance with two decimals, e.g. end 1250.5 minus start 1200 gives
	 * "50.50".
	 */
	DecimalFormat df;
	// ///////////////////Handler消息///////////////////////////////////
	Handler mHandler = new Handler() {
		// Codes 10/11 are the ones getData hands to its thread and 100/101 the ones onLoadMore
		// hands to its thread; the server reply is JSON text under the "result" key.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10:
				// 数据请求成功
				String result = msg.getData().getString("result");// 取出数据
				try {
					JSONObject jo = new JSONObject(result);
					int status = jo.getInt("status");
					// Any status other than 1 shows a zero count before the switch runs; status 0
					// also toasts the server's "info" text.
					if (status != 1) {
						numTV.setText("您共有0条记录");
					}
					switch (status) {
					case 1:
						// setData only appends, so without this clear a refresh would show the old
						// rows followed by the same rows again.
						mDatas.clear();
						setData(result);
						setAdapter();
						onLoad();
						break;

					case 0:
						Toast.makeText(Wd_lcjl_check_resultActivity.this, jo.getString("info"), Toast.LENGTH_SHORT)
								.show();
						onLoad();
						break;

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			case 11:
				// 网络错误
				Toast.makeText(Wd_lcjl_check_resultActivity.this, "获取里程记录失败", Toast.LENGTH_SHORT).show();
				onLoad();

				break;
			case 100:
				String re = msg.getData().getString("result");// 取出数据
				try {
					JSONObject jo = new JSONObject(re);
					int s = jo.getInt("status");
					switch (s) {
					case 1:
						// Appends to mDatas, which the existing adapter already wraps, so
						// notifyDataSetChanged is enough; this relies on an earlier code-10
						// success having created mAdapter.
						setData(re);
						numTV.setText("您共有" + mDatas.size() + "条记录");
						mAdapter.notifyDataSetChanged();
						onLoad();
						break;

					case 0:
						Toast.makeText(Wd_lcjl_check_resultActivity.this, jo.getString("info"), Toast.LENGTH_SHORT)
								.show();
						onLoad();
						break;

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			case 101:
				// 网络错误
				Toast.makeText(Wd_lcjl_check_resultActivity.this, "获取里程记录失败", Toast.LENGTH_SHORT).show();
				onLoad();

				break;
			}
		};
	};

	/**
	 * Parses the "data" array and appends one StartBean per element. A missing key throws
	 * JSONException, leaving the beans added before it in mDatas. Province, city and area are
	 * stored here as names.
	 */
	private void setData(String result) throws JSONException {
		JSONObject jo = new JSONObject(result);
		JSONArray array = jo.getJSONArray("data");
		for (int i = 0; i < array.length(); i++) {
			StartBean bean = new StartBean();
			JSONObject jj = array.getJSONObject(i);
			bean.setBrand(jj.getString("cars_number"));
			bean.setStart_pro(jj.getString("start_pro_name"));
			bean.setStart_city(jj.getString("start_city_name"));
			bean.setStart_area(jj.getString("start_area_name"));
			bean.setStart_address(jj.getString("start_address"));
			bean.setStart_km(jj.getString("start_km"));
			bean.setStart_pic(jj.getString("start_pic"));

			bean.setEnd_pro(jj.getString("end_pro_name"));
			bean.setEnd_city(jj.getString("end_city_name"));
			bean.setEnd_area(jj.getString("end_area_name"));
			bean.setEnd_address(jj.getString("end_address"));
			bean.setEnd_km(jj.getString("end_km"));
			bean.setEnd_pic(jj.getString("end_pic"));
			String time = jj.getString("addtime");
			// An empty addtime is formatted from "0" instead, so every bean gets a value passed
			// through TimeCheck.times.
			if (!time.equals("")) {
				time = TimeCheck.times(time);
			} else {
				time = TimeCheck.times("0");
			}
			bean.setAddtime(time);
			mDatas.add(bean);
		}
	}

	// /////////////////////////////////////////////////////////
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wd_lcsjl_check_result);
		getToken = null;
		getToken = LocationDatas.getShare(Wd_lcjl_check_resultActivity.this, "user_token");
		search = getIntent().getStringExtra("search");
		start = getIntent().getStringExtra("start");
		end = getIntent().getStringExtra("end");
		initView();

		COUNT = 0;
		getData();
	}

	private void initView() {
		df = new DecimalFormat("0.00");
		back = (LinearLayout) findViewById(R.id.wd_lcsjl_check_result_back);
		carnumTV = (TextView) findViewById(R.id.wd_lcsjl_check_result_carnum);
		stimeTV = (TextView) findViewById(R.id.wd_lcsjl_check_result_stime);
		etimeTV = (TextView) findViewById(R.id.wd_lcsjl_check_result_etime);
		mListView = (XListView) findViewById(R.id.wd_lcsjl_check_result_listview);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		completeBT = (Button) findViewById(R.id.wd_lcsjl_check_result_complete);
		afreshBT = (Button) findViewById(R.id.wd_lcsjl_check_result_afresh);
		numTV = (TextView) findViewById(R.id.wd_lcsjl_check_result_num);
		timeLayout = (LinearLayout) findViewById(R.id.wd_lcsjl_check_time_layout);
		headL = (LinearLayout) findViewById(R.id.headinfo_layout);
		// The intent extras must be non-null, since equals is called on each of them. The header
		// is hidden only when all three filters are empty.
		if (start.equals("") && end.equals("") && search.equals("")) {
			headL.setVisibility(View.GONE);
		} else {
			headL.setVisibility(View.VISIBLE);
		}
		if (start.equals("")) {
			timeLayout.setVisibility(View.GONE);
		} else {
			// An empty end date with a start date is shown as "至今".
			if (end.equals("")) {
				etimeTV.setText("至今");
			} else {
				etimeTV.setText(end);
			}
			timeLayout.setVisibility(View.VISIBLE);
		}
		carnumTV.setText(search);
		stimeTV.setText(start);

		back.setOnClickListener(this);
		completeBT.setOnClickListener(this);
		afreshBT.setOnClickListener(this);
	}

	private void setAdapter() {
		numTV.setText("您共有" + mDatas.size() + "条记录");
		mAdapter = new CommonAdapter<StartBean>(Wd_lcjl_check_resultActivity.this, mDatas,
				R.layout.wd_lcsjl_listview_item) {
			@Override
			public void convert(ViewHolderAdapter helper, StartBean item) {
				// Distance is end_km minus start_km parsed as doubles; a non-numeric value throws
				// NumberFormatException while binding the row.
				double startKm = Double.parseDouble(item.getStart_km());
				double endKm = Double.parseDouble(item.getEnd_km());
				String start = item.getStart_pro() + item.getStart_city();
				String end = item.getEnd_pro() + item.getEnd_city();
				helper.setText(R.id.lcsjl_listview_item_carnum, item.getBrand());
				helper.setText(R.id.lcsjl_listview_item_km_nums, df.format(endKm - startKm) + "km");
				helper.setText(R.id.lcsjl_listview_item_city_start, start);
				helper.setText(R.id.lcsjl_listview_item_city_end, end);
				helper.setText(R.id.lcsjl_listview_item_city_start2,
						start + item.getStart_area() + item.getStart_address());
				helper.setText(R.id.lcsjl_listview_item_city_end2, end + item.getEnd_area() + item.getEnd_address());

			}
		};
		mListView.setAdapter(mAdapter);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.wd_lcsjl_check_result_back:
			finish();
			break;
		case R.id.wd_lcsjl_check_result_complete:
			finish();
			break;
		case R.id.wd_lcsjl_check_result_afresh:
			// Restarts from offset 0, so the reply takes the code-10 path that clears and rebuilds
			// the list.
			COUNT = 0;
			getData();
			break;

		}
	}

	/**
	 * The token, offset and page size of 10 go in the URL, and the three filters go as POST
	 * parameters. The loading dialog is passed to the thread.
	 */
	private void getData() {
		String url = "http://app.example/api.php?m=car&a=drivingList&user_token=" + getToken + "&count=" + COUNT
				+ "&limit=10";
		AjaxParams params = new AjaxParams();
		params.put("search", search);
		params.put("start", start);
		params.put("end", end);
		LoadDialogDao dial = new LoadDialogDao(this, "加载中...");
		BaseDatePostThread thread = new BaseDatePostThread(Wd_lcjl_check_resultActivity.this, mHandler, dial, params,
				10, 11);
		thread.thread(url);

	}

	@Override
	public void onRefresh() throws Exception {
		COUNT = 0;
		getData();

	}

	@Override
	public void onLoadMore() throws Exception {
		// Offset equals rows already loaded; with 10 rows the request asks for count=10 and the
		// reply is appended as code 100.
		COUNT = mDatas.size();
		String url = "http://app.example/api.php?m=car&a=drivingList&user_token=" + getToken + "&count=" + COUNT
				+ "&limit=10";
		AjaxParams params = new AjaxParams();
		params.put("search", search);
		params.put("start", start);
		params.put("end", end);
		LoadDialogDao dial = new LoadDialogDao(this, "加载中...");
		BaseDatePostThread thread = new BaseDatePostThread(Wd_lcjl_check_resultActivity.this, mHandler, dial, params,
				100, 101);
		thread.thread(url);

	}

	private void onLoad() {
		// "hh" is the 12-hour clock and the pattern has no AM/PM marker.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd  hh:mm:ss");
		String date = sDateFormat.format(new Date());
		mListView.stopLoadMore();
		mListView.stopRefresh();
		mListView.setRefreshTime(date);

	}

}
