/*
 * Shows a paged list of goods listings that match search criteria passed in the launching Intent.
 * onCreate reads the user token and calls onRefresh to fetch the first page, and pulling for more
 * calls onLoadMore, which fetches the next page. Both requests run through BaseDatePostThread,
 * which reports back to mHandler with different message codes: 200/201 for a refresh and 10/11 for
 * load-more. From that code the handler knows whether to replace mDatas and rebuild the adapter or
 * append to mDatas and notify the adapter. mDatas is shared by the handler, the adapter and the
 * row click listener, which opens ZhyContentActivity with the tapped row's id.
 */
package com.et.wochegang.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.push.example.BaseActivity;
import com.et.wochegang.adapter.CommonAdapter;
import com.et.wochegang.adapter.ViewHolderAdapter;
import com.et.wochegang.bean.HuoyuanBean;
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

public class ZhyResultActivity extends BaseActivity implements View.OnClickListener,
		XListView.IXListViewListener {
	/**
	 * Search criteria are reloaded from the Intent by getData before every request, while getToken
	 * is read once in onCreate.
	 */
	private String getTypeId,getWeight, getLength,getStart,getEnd,getId,getStart_sheng,getStart_shi, getToken,getStart_xian,
		getEnd_sheng,getEnd_shi,getEnd_xian;
	private LinearLayout zhyresult_back;
	private XListView mListView;
	private CommonAdapter<HuoyuanBean> mAdapter;
	/**
	 * Paging offset sent as the count query parameter: reset to 0 on refresh and set to the number
	 * of rows already held on load-more.
	 */
	private int COUNT=0;
	Context context=this;
	/**
	 * Rows shown in the list; the handler fills it from responses and the click listener maps
	 * tapped positions back into it.
	 */
	private List<HuoyuanBean> mDatas = new ArrayList<HuoyuanBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhy_jieguo_activity);
		getToken=null;
		getToken=LocationDatas.getShare(context, "user_token");
		initView();
		// Fetches the first page at once; the adapter is only created when that refresh response
		// succeeds or fails to parse.
		onRefresh();
	}

	private void initView() {
		mListView = (XListView) findViewById(R.id.list_zhyresult);
		zhyresult_back = (LinearLayout) findViewById(R.id.zhyresult_back);
		zhyresult_back.setOnClickListener(this);
		// Enables the footer, so scrolling to the end triggers onLoadMore through the listener set
		// below.
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (mDatas.isEmpty()) {
					return;
				}
				// position 0 is the list header; clamp into the data range
				if (arg2 < 1) {
					arg2 = 1;
				} else if (arg2 > mDatas.size()) {
					arg2 = mDatas.size();
				}
				// List positions are one ahead of data indexes, so position 1 reads index 0. With
				// 10 rows, a tap on position 11 is clamped to 10 and opens the last row.
				getId=mDatas.get(arg2 - 1).getId();
				Intent intent=new Intent(ZhyResultActivity.this,ZhyContentActivity.class);
				intent.putExtra("id", getId);
				startActivity(intent);
			}
		});
	}

	/**
	 * Builds a new adapter over mDatas on each successful refresh. The length and bulk views
	 * receive the origin and destination route strings the handler stores in those bean fields,
	 * not sizes.
	 */
	private void setAdapter() {
		mListView.setAdapter(mAdapter = new CommonAdapter<HuoyuanBean>(this,
				mDatas, R.layout.huoyuan_item) {
			@Override
			public void convert(ViewHolderAdapter helper,
					HuoyuanBean item) {
				helper.setText(R.id.huoyuan_type,
						item.getName());
				helper.setText(R.id.huoyuan_length,
						item.getLength());
				helper.setText(R.id.huoyuan_bulk,
						item.getBulk());
				helper.setText(R.id.huoyuan_time, item.getTime()); 
				helper.setText(R.id.huoyuan_weight,  item.getWeight()); 
			}
		});
	}
	
	/**
	 * Each extra that is absent comes back as null and is passed unchanged into the request
	 * parameters.
	 */
	private void getData(){
		Intent i=getIntent();
		getTypeId=i.getStringExtra("type");
		getLength=i.getStringExtra("length");
		getWeight=i.getStringExtra("weight");
		getStart=i.getStringExtra("start_free");
		getEnd=i.getStringExtra("end_free");
		getStart_sheng=i.getStringExtra("start_sheng");
		getStart_shi=i.getStringExtra("start_shi");
		getStart_xian=i.getStringExtra("start_xian");
		getEnd_sheng=i.getStringExtra("end_sheng");
		getEnd_shi=i.getStringExtra("end_shi");
		getEnd_xian=i.getStringExtra("end_xian");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.zhyresult_back:
			finish();
			break;
		}
	}

	@Override
	public void onRefresh() {
		getData();
		COUNT = 0;
		// Token, offset and a fixed page size of 10 go in the query string; the criteria below go
		// as request parameters.
		String url = "http://api.example/api.php?m=Goods&a=goodsList&user_token="
				+ getToken+"&count="+COUNT+"&limit=10";
		AjaxParams params = new AjaxParams();
		params.put("start_pro", getStart_sheng);
		params.put("start_city", getStart_shi);
		params.put("start_area", getStart_xian);
		params.put("start_address", getStart);
		params.put("end_pro", getEnd_sheng);
		params.put("end_city", getEnd_shi);
		params.put("end_area", getEnd_xian);
		params.put("end_address", getEnd);
		params.put("weight", getWeight);
		params.put("type", getTypeId);
		params.put("length", getLength);
		// The dialog is handed to the request thread, which is left to show and dismiss it.
		LoadDialogDao dial = new LoadDialogDao(this,"加载中...");
		// 200 is the success code and 201 the failure code; mHandler uses them to treat the reply
		// as a fresh first page.
		BaseDatePostThread thread=new BaseDatePostThread(this,mHandler,dial,params,200,201);
		thread.thread(url);
	}

	@Override
	public void onLoadMore() {
		getData();
		// The offset is the number of rows already loaded, so after two full pages count is 20 and
		// the server is asked for rows from 20 onward.
		COUNT = mDatas.size();
		String url = "http://api.example/api.php?m=Goods&a=goodsList&user_token="
				+ getToken+"&count="+COUNT+"&limit=10";
		AjaxParams params = new AjaxParams();
		params.put("start_pro", getStart_sheng);
		params.put("start_city", getStart_shi);
		params.put("start_area", getStart_xian);
		params.put("start_address", getStart);
		params.put("end_pro", getEnd_sheng);
		params.put("end_city", getEnd_shi);
		params.put("end_area", getEnd_xian);
		params.put("end_address", getEnd);
		params.put("weight", getWeight);
		params.put("type", getTypeId);
		params.put("length", getLength);
		LoadDialogDao dial = new LoadDialogDao(this,"加载中...");
		// 10 and 11 mark the reply as a next page, so the handler appends rows instead of
		// replacing them.
		BaseDatePostThread thread=new BaseDatePostThread(this,mHandler,dial,params,10,11);
		thread.thread(url);
	}

	/**
	 * Created on the main thread during activity construction, so handleMessage runs on the UI
	 * thread and may touch views and mDatas directly.
	 */
	Handler mHandler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Load-more success: parses the next page and appends it to the rows already shown.
			case 10:
				String result3 = msg.getData().getString("result");
				try {
					JSONObject jo = new JSONObject(result3);
					// Status 1 carries a data array; statuses 2 and 0 only carry an info message,
					// which is shown as a toast.
					int status = jo.getInt("status");
					switch (status) {
					// 数据
					case 1:
						JSONArray array = jo.getJSONArray("data");
						Log.d("tt", "array==========" + array);
						for (int i = 0; i < array.length(); i++) {
							HuoyuanBean bean = new HuoyuanBean();
							JSONObject jj = array.getJSONObject(i);
							bean.setId(jj.getString("goods_id"));
							bean.setName(jj.getString("goods_title"));
							StringBuffer sb = new StringBuffer();
							// Route text is province-city, with "-area" added only when the area
							// is non-empty; province A, city B and empty area give "A-B".
							sb.append(jj.getString("start_pro"));
							sb.append("-" + jj.getString("start_city"));
							if(!"".equals(jj.getString("start_area"))){
								sb.append("-" + jj.getString("start_area"));
							}
							bean.setLength(sb.toString());
							StringBuffer sb2 = new StringBuffer();
							sb2.append(jj.getString("end_pro"));
							sb2.append("-" + jj.getString("end_city"));
							if(!"".equals(jj.getString("end_area"))){
								sb2.append("-" + jj.getString("end_area"));
							}
							bean.setBulk(sb2.toString());
							bean.setWeight(jj.getString("goods_weight"));
							String temp=jj.getString("goods_update_time");
							// The raw update time is formatted by TimeCheck.times before display.
							String time=TimeCheck.times(temp);
							bean.setTime(time);
							mDatas.add(bean);
						}
						// Relies on the adapter created by an earlier refresh, since this branch
						// only notifies it.
						mAdapter.notifyDataSetChanged();
						onLoad();
						break;
					case 2:
						onLoad();
						Toast.makeText(ZhyResultActivity.this,
								jo.getString("info"), Toast.LENGTH_LONG).show();
						break;
					case 0:
						onLoad();
						Toast.makeText(ZhyResultActivity.this,
								jo.getString("info"), Toast.LENGTH_LONG).show();
						break;
					}
				} catch (JSONException e) {
					Toast.makeText(ZhyResultActivity.this, "没有更多内容!",
							Toast.LENGTH_LONG).show();
					onLoad();
					e.printStackTrace();
				}
				break;
			case 11:
				// The request failed; the footer spinner is stopped and a "load failed, please
				// retry" toast is shown.
				onLoad();
				Toast.makeText(ZhyResultActivity.this, "加载失败,请重试!",
						Toast.LENGTH_LONG).show();
				break;
			case 200:
				String result = msg.getData().getString("result");
				try {
					JSONObject jo = new JSONObject(result);
					int status = jo.getInt("status");
					switch (status) {
					// 数据
					case 1:
						JSONArray array = jo.getJSONArray("data");
						// Clearing first makes a refresh replace the list instead of adding to it.
						mDatas.clear();
						for (int i = 0; i < array.length(); i++) {
							HuoyuanBean bean = new HuoyuanBean();
							JSONObject jj = array.getJSONObject(i);
							bean.setId(jj.getString("goods_id"));
							bean.setName(jj.getString("goods_title"));
							StringBuffer sb = new StringBuffer();
							sb.append(jj.getString("start_pro"));
							sb.append("-" + jj.getString("start_city"));
							if(!"".equals(jj.getString("start_area"))){
								sb.append("-" + jj.getString("start_area"));
							}
							bean.setLength(sb.toString());
							StringBuffer sb2 = new StringBuffer();
							sb2.append(jj.getString("end_pro"));
							sb2.append("-" + jj.getString("end_city"));
							if(!"".equals(jj.getString("end_area"))){
								sb2.append("-" + jj.getString("end_area"));
							}
							bean.setBulk(sb2.toString());
							bean.setWeight(jj.getString("goods_weight"));
							String temp=jj.getString("goods_update_time");
							String time=TimeCheck.times(temp);
							bean.setTime(time);
							mDatas.add(bean);
						}
						// Rebuilds the adapter over the refilled list, then stops the pull
						// indicators.
						setAdapter();
						onLoad();
						break;
					case 2:
						onLoad();
						Toast.makeText(ZhyResultActivity.this,
								jo.getString("info"), Toast.LENGTH_LONG).show();
						break;
					case 0:
						onLoad();
						Toast.makeText(ZhyResultActivity.this,
								jo.getString("info"), Toast.LENGTH_LONG).show();
						break;
					}
				} catch (Exception e) {
					// Any exception empties the list and rebuilds the adapter, so stale rows from
					// a previous search are not left showing; the toast reads "no matching
					// content".
					mDatas.clear();
					setAdapter();
					onLoad();
					Toast.makeText(ZhyResultActivity.this, "未找到匹配内容!",
							Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
				break;
			case 401:
				Toast.makeText(ZhyResultActivity.this, "详情获取失败,请重试!",
						Toast.LENGTH_LONG).show();
				break;
			case 201:
				// Refresh request failed: the header spinner stops and a "data fetch failed" toast
				// appears.
				onLoad();
				Toast.makeText(ZhyResultActivity.this, "数据获取失败!", Toast.LENGTH_LONG)
						.show();
				break;
			case 400:
				String result2 = msg.getData().getString("result");
				try {
					JSONObject jo = new JSONObject(result2);
					int status = jo.getInt("status");
					switch (status) {
					// 数据
					case 1:
						// Copies the detail object's fields into extras for ZhyContentActivity,
						// formatting the expected and added times through TimeCheck.times.
						JSONObject json = jo.getJSONObject("data");
						Intent intent = new Intent(ZhyResultActivity.this,
								ZhyContentActivity.class);
						intent.putExtra("goods_title", json.getString("goods_title"));
						intent.putExtra("goods_expected_time", TimeCheck.times(json.getString("goods_expected_time")));
						intent.putExtra("goods_cars_width", json.getString("goods_cars_width"));
						intent.putExtra("company_area", json.getString("company_area"));
						intent.putExtra("goods_weight", json.getString("goods_weight"));
						intent.putExtra("end_city", json.getString("end_city"));
						intent.putExtra("user_name", json.getString("user_name"));
						intent.putExtra("goods_cars_length", json.getString("goods_cars_length"));
						intent.putExtra("start_city", json.getString("start_city"));
						intent.putExtra("company_name", json.getString("company_name"));
						intent.putExtra("goods_phone", json.getString("goods_phone"));
						intent.putExtra("goods_id", json.getString("goods_id"));
						intent.putExtra("goods_add_time", TimeCheck.times(json.getString("goods_add_time")));
						intent.putExtra("goods_clearing_type", json.getString("goods_clearing_type"));
						intent.putExtra("goods_bulk", json.getString("goods_bulk"));
						intent.putExtra("goods_carriage_type", json.getString("goods_carriage_type"));
						intent.putExtra("cars_type_name", json.getString("cars_type_name"));
						intent.putExtra("goods_order", json.getString("goods_order"));
						intent.putExtra("cars_typeId", getTypeId);
						String getTime=json.getString("goods_add_time");
						// use_time is the add time formatted by TimeCheck.times and then passed
						// through setTilteMessage.
						getTime=TimeCheck.setTilteMessage(TimeCheck.times(getTime));
						intent.putExtra("use_time",getTime);
						startActivity(intent);
						break;
					case 2:
						Toast.makeText(ZhyResultActivity.this,
								jo.getString("info"), Toast.LENGTH_LONG).show();
						break;
					case 0:
						Toast.makeText(ZhyResultActivity.this,
								jo.getString("info"), Toast.LENGTH_LONG).show();
						break;
					}
				} catch (Exception e) {
					// Parse errors in the detail reply are only logged, so the user gets no
					// message and no screen opens.
					e.printStackTrace();
				}
				break;
			}
		};
	};

	/**
	 * Called after every response, good or bad, to stop both the header refresh and footer load
	 * indicators and to stamp the current time as the last refresh time.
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
