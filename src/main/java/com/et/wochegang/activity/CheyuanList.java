/*
 * Shows a pull-to-refresh list of car sources fetched in pages of ten. A refresh asks for the
 * first page and rebuilds the list and adapter from the reply. Loading more asks from the current
 * list size onward and appends to the same list. The two requests report to mHandler with
 * different codes (200/201 and 400/401), so each reply reaches its own parser. Every reply ends in
 * onLoad, and tapping a row opens ZcyContentActivity with that row's source id.
 */
package com.et.wochegang.activity;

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
import com.et.wochegang.tool.TimeCheck;
import com.et.wochegang_test.activity.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheyuanList extends BaseActivity implements XListView.IXListViewListener,View.OnClickListener{
	
	/**
	 * Backs the adapter: reJson clears and refills it, onJson appends to it, and the item click
	 * indexes into it.
	 */
	private List<ZhaoCheYuanBean> mDatas=new ArrayList<ZhaoCheYuanBean>();
	private CommonAdapter<ZhaoCheYuanBean> mAdapter;
	private LinearLayout back;
	/**
	 * Page size, sent as the limit parameter of each request.
	 */
	private static final int mLimit = 10;
	/**
	 * Offset, sent as the count parameter. It is static, so it is shared by every instance of this
	 * screen, and each request sets it before use.
	 */
	private static int mCount = 0;
	
	private XListView mListView;
	Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// 200/201 answer a refresh and 400/401 answer a load-more, matching the codes given to
			// each BaseDatePostThread.
			switch (msg.what) {
			case 200:
				String str=msg.getData().getString("result");
					try {
						reJson(str);
					} catch (JSONException e1) {
						// On a malformed refresh reply the list is emptied and a fresh adapter is
						// set, so stale rows are not left showing.
						mDatas.clear();
						intoItem();
						onLoad();
						e1.printStackTrace();
					}
				break;
			case 201:
				Toast.makeText(CheyuanList.this, "车源获取失败!", Toast.LENGTH_SHORT).show();
				onLoad();
				break;
			case 400:
				String str2=msg.getData().getString("result");
				try {
					onJson(str2);
				} catch (JSONException e) {
					onLoad();
					e.printStackTrace();
				}
				break;
			case 401:
				Toast.makeText(CheyuanList.this, "车源获取失败!", Toast.LENGTH_SHORT).show();
				onLoad();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cheyuan_list);
		initView();
		try {
			// onRefresh declares Exception, so the first load is wrapped here.
			onRefresh();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void reJson(String str) throws JSONException {
		JSONObject jo=new JSONObject(str);
		int status=jo.getInt("status");
		switch (status) {
		case 0:
				Toast.makeText(this, jo.getString("info"), Toast.LENGTH_SHORT).show();
				onLoad();
			break;
		case 1:
			if(jo.getString("data")!=null){
				JSONArray array= jo.getJSONArray("data");
				// The list is cleared only when the status is 1 and the data array is read, so a
				// status 0 or 2 reply leaves the old rows in place.
				mDatas.clear();
				
				for(int i=0;i<array.length();i++){
					JSONObject obj=array.getJSONObject(i);
					ZhaoCheYuanBean bean=new ZhaoCheYuanBean();
					bean.setType(obj.getString("cars_type_name"));
					bean.setLength(obj.getString("cars_length"));
					String time=obj.getString("source_time");
					// An empty source_time is replaced by "0" before TimeCheck.times formats it.
					if(!"".equals(time)){
						time=TimeCheck.times(time);
					}else{
						time=TimeCheck.times("0");
					}
					bean.setTime(time);
					// The place is joined with hyphens as province-city, or province-city-area
					// when an area is present, e.g. "A-B" or "A-B-C".
					StringBuffer sb=new StringBuffer();
					sb.append(obj.getString("start_pro"));
					sb.append("-"+obj.getString("start_city"));
					if(!"".equals(obj.getString("start_area"))){
						sb.append("-"+obj.getString("start_area"));
					}
					bean.setStart_city(sb.toString());
					StringBuffer sb2=new StringBuffer();
					sb2.append(obj.getString("end_pro"));
					sb2.append("-"+obj.getString("end_city"));
					if(!"".equals(obj.getString("end_area"))){
						sb2.append("-"+obj.getString("end_area"));
					}
					
					bean.setEnd_city(sb2.toString());
					bean.setWeight(obj.getString("cars_weight"));
					bean.setCarsId(obj.getString("source_id"));
					mDatas.add(bean);
				}
				// A new adapter is built for the refreshed list instead of notifying the old one.
				intoItem();
				onLoad();
			}
			
			break;
		case 2:
			Toast.makeText(this, jo.getString("info"), Toast.LENGTH_SHORT).show();
			onLoad();
			break;

		default:
			break;
		}
	}
	private void onJson(String str2) throws JSONException {
		JSONObject jo=new JSONObject(str2);
		int status=jo.getInt("status");
		switch (status) {
		case 0:
				Toast.makeText(this, jo.getString("info"), Toast.LENGTH_SHORT).show();
				onLoad();
			break;
		case 1:
			if(jo.getString("data")!=null){
				JSONArray array= jo.getJSONArray("data");
				for(int i=0;i<array.length();i++){
					JSONObject obj=array.getJSONObject(i);
					ZhaoCheYuanBean bean=new ZhaoCheYuanBean();
					String time=obj.getString("source_time");
					if(!"".equals(time)){
						time=TimeCheck.times(time);
					}else{
						time=TimeCheck.times("0");
					}
					bean.setTime(time);
					StringBuffer sb=new StringBuffer();
					sb.append(obj.getString("start_pro"));
					sb.append("-"+obj.getString("start_city"));
					if(!"".equals(obj.getString("start_area"))){
						sb.append("-"+obj.getString("start_area"));
					}
					bean.setStart_city(sb.toString());
					StringBuffer sb2=new StringBuffer();
					sb2.append(obj.getString("end_pro"));
					sb2.append("-"+obj.getString("end_city"));
					if(!"".equals(obj.getString("end_area"))){
						sb2.append("-"+obj.getString("end_area"));
					}
					
					bean.setEnd_city(sb2.toString());
					bean.setType(obj.getString("cars_type_name"));
					bean.setLength(obj.getString("cars_length"));
					bean.setWeight(obj.getString("cars_weight"));
					bean.setCarsId(obj.getString("source_id"));
					mDatas.add(bean);
				}
				// Appended rows reuse the existing adapter, so an adapter from a refresh must
				// already be set.
				mAdapter.notifyDataSetChanged();
				onLoad();
			}else{
				Toast.makeText(this, "没有更多数据...", Toast.LENGTH_LONG).show();
				onLoad();
			}
			
			break;
		case 2:
			Toast.makeText(this, jo.getString("info"), Toast.LENGTH_SHORT).show();
			onLoad();
			break;
		default:
			break;
		}
		
	}
	private void initView() {
		mListView =(XListView) findViewById(R.id.list_cy);
		back=(LinearLayout) findViewById(R.id.list_cy_back);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The tapped position is treated as one-based and clamped to 1..size before index
				// position-1 is read. For example, with 10 rows position 0 opens row 0 and
				// position 11 opens row 9.
				if(arg2<1){
					arg2=1;
				}else if(arg2>mDatas.size()){
					arg2=mDatas.size();
				}
				String getCarsId=mDatas.get(arg2-1).getCarsId();
				Intent intent=new Intent(CheyuanList.this,ZcyContentActivity.class);
				intent.putExtra("id", getCarsId);
				startActivity(intent);
			}
		});
		back.setOnClickListener(this);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
	}
	private void intoItem() {
		mAdapter=new CommonAdapter<ZhaoCheYuanBean>(this, mDatas, R.layout.cheyuan_item) {
			@Override
			public void convert(ViewHolderAdapter helper, ZhaoCheYuanBean item) {
				
				helper.setText(R.id.zcy_item_type, item.getType());
				helper.setText(R.id.zcy_item_length, item.getLength());
				helper.setText(R.id.zcy_item_weight, item.getWeight());
				helper.setText(R.id.zcy_item_time, item.getTime());
				helper.setText(R.id.zcy_item_city_start, item.getStart_city());
				helper.setText(R.id.zcy_item_city_end, item.getEnd_city());
			}
		};
		mListView.setAdapter(mAdapter);
		
	}
	@Override
	public void onRefresh() throws Exception {
		// Resetting to 0 asks for the first page, so the URL carries count=0&limit=10.
		mCount = 0;
		String url="http://app.example/api.php?m=car&a=listCarSource&count="+mCount+"&limit="+mLimit;
		LoadDialogDao dial=new LoadDialogDao(this, "加载中...");
		BaseDatePostThread thread=new BaseDatePostThread(this, mHandler, dial, null, 200, 201);
		thread.thread(url);
	}
	@Override
	public void onLoadMore() throws Exception {
		// The offset is the number of rows already held, so after one page of 10 the next request
		// carries count=10&limit=10.
		mCount = mDatas.size();
		String url="http://app.example/api.php?m=car&a=listCarSource&count="+mCount+"&limit="+mLimit;
		LoadDialogDao dial=new LoadDialogDao(this, "加载中...");
		BaseDatePostThread thread=new BaseDatePostThread(this, mHandler, dial, null, 400, 401);
		thread.thread(url);
	}
	
	/**
	 * Stops both the refresh and load-more indicators, since either kind of request may have
	 * started one.
	 */
	private void onLoad() {
		// Formats the current time for the last-refresh label; hh is the 12-hour hour.
		SimpleDateFormat  sDateFormat = new SimpleDateFormat("yyyy-MM-dd  hh:mm:ss"); 
		String date = sDateFormat.format(new Date());
		mListView.stopLoadMore();
		mListView.stopRefresh();
		mListView.setRefreshTime(date);
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.list_cy_back:
			finish();
			break;

		default:
			break;
		}
		
	}
}
