/*
 * Shows a paged list of vehicle sources that match search criteria passed in the launching Intent,
 * and opens a detail screen when a row is tapped. onRefresh and onLoadMore each rebuild the same
 * filter parameters from the Intent and start a background post request. They differ in the offset
 * they send (zero versus the current list size) and in the message codes they ask for (200/201
 * versus 10/11). mHandler turns each JSON reply into beans: a refresh replaces the shared mDatas
 * list and binds a new adapter, while a load-more appends to it. Each handled status ends with
 * onLoad, which stops the list's progress indicators.
 */
package com.et.wochegang.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.push.example.BaseActivity;
import com.et.wochegang.adapter.CommonAdapter;
import com.et.wochegang.adapter.ViewHolderAdapter;
import com.et.wochegang.bean.ZhaoCheYuanBean;
import com.et.wochegang.listtools.XListView;
import com.et.wochegang.threads.BaseDatePostThread;
import com.et.wochegang.tool.LoadDialogDao;
import com.et.wochegang.tool.LocationDatas;
import com.et.wochegang.tool.TimeCheck;
import com.et.wochegang_test.activity.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找车源结果
 */
public class ZcyResultActivity extends BaseActivity implements
		View.OnClickListener, XListView.IXListViewListener {

	Context context = this;
	private LinearLayout zcyresult_back;

	private XListView mListView;
	private CommonAdapter<ZhaoCheYuanBean> mAdapter;
	private List<ZhaoCheYuanBean> mDatas = new ArrayList<ZhaoCheYuanBean>();
	/**
	 * Paging offset placed in the request URL. It is static, so every instance of this screen
	 * shares it, and each request overwrites it before building the URL.
	 */
	private static int COUNT = 0;
	private String getEnd;
	private String getStart;
	private String getLength;
	private String getWeight;
	private String getType;
	private String getCarsId;

	private String getStart_sheng;
	private String getStart_shi;
	private String getStart_xian;
	private String getEnd_sheng;
	private String getEnd_shi;
	private String getEnd_xian;

	private String getToken;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zcy_result);

		// Read once per creation and appended to every request URL from the stored "user_token"
		// preference.
		getToken = null;
		getToken = LocationDatas.getShare(context, "user_token");

		initView();

		// Loads the first page straight away, without waiting for a pull gesture.
		onRefresh();
	}

	private void initView() {
		mListView = (XListView) findViewById(R.id.zcy_result_list);
		zcyresult_back = (LinearLayout) findViewById(R.id.zcy_result_back);
		zcyresult_back.setOnClickListener(this);

		// Turns on the footer so that scrolling to the end calls onLoadMore.
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row positions are taken as offset by one, so position 1 maps to mDatas index 0.
				// Out-of-range positions are clamped: with 3 items, position 0 becomes 1 (index 0)
				// and position 4 becomes 3 (index 2).
				if (position < 1) {
					position = 1;
				} else if (position > mDatas.size()) {
					position = mDatas.size();
				}
				getCarsId = mDatas.get(position - 1).getCarsId();

				Intent intent = new Intent(ZcyResultActivity.this,
						ZcyContentActivity.class);
				intent.putExtra("id", getCarsId);
				startActivity(intent);
			}
		});

	}

	private void setAdapter() {
		// Builds a fresh adapter over the shared mDatas list each time and keeps it in mAdapter,
		// which the load-more path later notifies.
		mListView.setAdapter(mAdapter = new CommonAdapter<ZhaoCheYuanBean>(this,
				mDatas, R.layout.cheyuan_item) {
			@Override
			public void convert(ViewHolderAdapter helper, ZhaoCheYuanBean item) {
				helper.setText(R.id.zcy_item_type, item.getType());
				helper.setText(R.id.zcy_item_length, item.getLength());
				helper.setText(R.id.zcy_item_weight, item.getWeight());
				helper.setText(R.id.zcy_item_time, item.getTime());
				helper.setText(R.id.zcy_item_city_start, item.getStart_city());
				helper.setText(R.id.zcy_item_city_end, item.getEnd_city());
			}
		});
	}

	/**
	 * Copies the search criteria from the launching Intent into fields. It runs before every
	 * request, so both paths send the same filters.
	 */
	private void getData() {
		Intent i = getIntent();
		getType = i.getStringExtra("type");
		getLength = i.getStringExtra("length");
		getWeight = i.getStringExtra("weight");
		getStart = i.getStringExtra("start_free");
		getEnd = i.getStringExtra("end_free");

		getStart_sheng = i.getStringExtra("start_sheng");
		getStart_shi = i.getStringExtra("start_shi");
		getStart_xian = i.getStringExtra("start_xian");

		getEnd_sheng = i.getStringExtra("end_sheng");
		getEnd_shi = i.getStringExtra("end_shi");
		getEnd_xian = i.getStringExtra("end_xian");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.zcy_result_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Receives results from the request threads. Codes 200/201 are refresh success and failure;
	 * 10/11 are load-more success and failure.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String result;
			switch (msg.what) {
			case 200:
				// The raw response text is carried in the message bundle under "result".
				result = msg.getData().getString("result");
				try {
					JSONObject jo = new JSONObject(result);
					// Status 1 carries the "data" array. Statuses 0 and 2 only show the server's
					// "info" text, and any other status is ignored without calling onLoad.
					int status = jo.getInt("status");
					switch (status) {
					case 0:
						Toast.makeText(ZcyResultActivity.this,
								jo.getString("info"), Toast.LENGTH_SHORT)
								.show();
						onLoad();
						break;
					case 1:
						JSONArray array = jo.getJSONArray("data");
						// Cleared first so that a refresh replaces the list rather than adding to
						// it.
						mDatas.clear();

						for (int i = 0; i < array.length(); i++) {
							ZhaoCheYuanBean bean = new ZhaoCheYuanBean();
							JSONObject jj = array.getJSONObject(i);
							/**
							 * 发布时间
							 */
							String time = jj.getString("source_time");
							// An empty publish time is formatted as "0" instead.
							if (!"".equals(time)) {
								time = TimeCheck.times(time);
							} else {
								time = TimeCheck.times("0");
							}
							bean.setTime(time);
							// Builds "province-city[-area]"; for example, start_pro "A",
							// start_city "B" and an empty start_area give "A-B", while start_area
							// "C" gives "A-B-C".
							StringBuffer sb = new StringBuffer();
							sb.append(jj.getString("start_pro"));
							sb.append("-" + jj.getString("start_city"));// 市
							if (!"".equals(jj.getString("start_area"))) {// 县(区)
								sb.append("-" + jj.getString("start_area"));
							}
							bean.setStart_city(sb.toString());

							StringBuffer sb2 = new StringBuffer();
							sb2.append(jj.getString("end_pro"));
							sb2.append("-" + jj.getString("end_city"));// 市
							if (!"".equals(jj.getString("end_area"))) {// 县(区)
								sb2.append("-" + jj.getString("end_area"));
							}
							bean.setEnd_city(sb2.toString());
							bean.setType(jj.getString("cars_type_name"));
							bean.setLength(jj.getString("cars_length"));
							bean.setWeight(jj.getString("cars_weight"));
							bean.setCarsId(jj.getString("source_id"));

							mDatas.add(bean);
						}
						setAdapter();
						onLoad();
						break;
					case 2:
						Toast.makeText(ZcyResultActivity.this,
								jo.getString("info"), Toast.LENGTH_SHORT)
								.show();
						onLoad();
						break;
					default:
						break;
					}

				} catch (JSONException e) {
					// A malformed reply or a missing key is treated as no match: the list is
					// emptied and rebound so that stale rows disappear.
					e.printStackTrace();
					Toast.makeText(ZcyResultActivity.this, "未找到相匹配的内容!",
							Toast.LENGTH_SHORT).show();
					mDatas.clear();
					setAdapter();
					onLoad();
				}
				break;
			case 201:
				Toast.makeText(ZcyResultActivity.this, "数据获取失败,请重试!",
						Toast.LENGTH_SHORT).show();
				onLoad();
				break;
			// 执行分页查询
			case 10:
				// Same parsing as the refresh path, except that nothing is cleared, so each page
				// is appended after the rows already shown.
				result = msg.getData().getString("result");
				try {
					JSONObject jo = new JSONObject(result);
					int status = jo.getInt("status");
					switch (status) {
					case 0:
						Toast.makeText(ZcyResultActivity.this,
								jo.getString("info"), Toast.LENGTH_SHORT)
								.show();
						onLoad();
						break;
					case 1:
						JSONArray array = jo.getJSONArray("data");

						for (int i = 0; i < array.length(); i++) {
							ZhaoCheYuanBean bean = new ZhaoCheYuanBean();
							JSONObject jj = array.getJSONObject(i);
							/**
							 * 发布时间
							 */
							String time = jj.getString("source_time");
							if (!"".equals(time)) {
								time = TimeCheck.times(time);
							} else {
								time = TimeCheck.times("0");
							}
							bean.setTime(time);
							StringBuffer sb = new StringBuffer();
							sb.append(jj.getString("start_pro"));
							sb.append("-" + jj.getString("start_city"));// 市
							if (!"".equals(jj.getString("start_area"))) {// 县(区)
								sb.append("-" + jj.getString("start_area"));
							}
							bean.setStart_city(sb.toString());

							StringBuffer sb2 = new StringBuffer();
							sb2.append(jj.getString("end_pro"));
							sb2.append("-" + jj.getString("end_city"));// 市
							if (!"".equals(jj.getString("end_area"))) {// 县(区)
								sb2.append("-" + jj.getString("end_area"));
							}
							bean.setEnd_city(sb2.toString());
							bean.setType(jj.getString("cars_type_name"));
							bean.setLength(jj.getString("cars_length"));
							bean.setWeight(jj.getString("cars_weight"));
							bean.setCarsId(jj.getString("source_id"));

							mDatas.add(bean);
						}
						// Relies on mAdapter having been created by an earlier successful refresh.
						// The catch below takes any exception, not only JSON ones, and reports it
						// as having no more content.
						mAdapter.notifyDataSetChanged();
						onLoad();
						break;
					case 2:
						Toast.makeText(ZcyResultActivity.this,
								jo.getString("info"), Toast.LENGTH_SHORT)
								.show();
						onLoad();
						break;
					default:
						break;
					}

				} catch (Exception e) {
					Toast.makeText(ZcyResultActivity.this, "没有更多内容!",
							Toast.LENGTH_SHORT).show();
					onLoad();
					e.printStackTrace();
				}
				break;
			// Load-more failure; the rows already loaded are kept.
			case 11:
				Toast.makeText(ZcyResultActivity.this, "加载失败,请重试!",
						Toast.LENGTH_SHORT).show();
				onLoad();
				break;
			default:
				break;
			}

		};
	};

	@Override
	public void onRefresh() {
		getData();

		// A refresh always starts at offset 0; limit=10 asks for ten rows per page.
		COUNT = 0;
		String url = "http://freight.example/api.php?m=car&a=listCarSource&user_token="
				+ getToken + "&count=" + COUNT + "&limit=10";
		AjaxParams params = new AjaxParams();
		params.put("start_pro", getStart_sheng);
		params.put("start_city", getStart_shi);
		params.put("start_area", getStart_xian);
		params.put("start_address", getStart);
		params.put("end_pro", getEnd_sheng);
		params.put("end_city", getEnd_shi);
		params.put("end_area", getEnd_xian);
		params.put("end_address", getEnd);
		params.put("weight", getWeight);// 重量
		params.put("type", getType);// 车型
		params.put("length", getLength);// 车长
		
		LoadDialogDao dial = new LoadDialogDao(this, "加载中...");
		// The codes 200 and 201 passed here are the ones mHandler treats as this request's success
		// and failure.
		BaseDatePostThread thread = new BaseDatePostThread(this, mHandler,dial, params, 200, 201);
		thread.thread(url);

	}

	@Override
	public void onLoadMore() {
		getData();

		// The offset is the number of rows already held; for example, with 20 rows loaded,
		// count=20 asks for rows 21 to 30.
		COUNT = mDatas.size();
		String url = "http://freight.example/api.php?m=car&a=listCarSource&user_token="
				+ getToken + "&count=" + COUNT + "&limit=10";

		AjaxParams params = new AjaxParams();
		params.put("start_pro", getStart_sheng);
		params.put("start_city", getStart_shi);
		params.put("start_area", getStart_xian);
		params.put("start_address", getStart);
		params.put("end_pro", getEnd_sheng);
		params.put("end_city", getEnd_shi);
		params.put("end_area", getEnd_xian);
		params.put("end_address", getEnd);
		params.put("weight", getWeight);// 重量
		params.put("type", getType);// 车型
		params.put("length", getLength);// 车长
		LoadDialogDao dial = new LoadDialogDao(this, "加载中...");
		// Uses codes 10 and 11, so mHandler appends these results instead of replacing the list.
		BaseDatePostThread thread = new BaseDatePostThread(this, mHandler,dial, params, 10, 11);
		thread.thread(url);
	}

	/**
	 * Must follow every handled response; otherwise the pull-refresh and load-more indicators keep
	 * spinning. The "hh" pattern stamps the last refresh in 12-hour time.
	 */
	private void onLoad() {
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd  hh:mm:ss");
		String date = sDateFormat.format(new Date());
		mListView.stopLoadMore();
		mListView.stopRefresh();
		mListView.setRefreshTime(date);
	}

}
