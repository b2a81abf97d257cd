/*
 * Shows the user's own goods entries in a pull-to-refresh list. onRefresh asks for the first page
 * (count 0, limit 10) with a loading dialog; its 200 reply replaces mDatas and builds a new
 * adapter. onLoadMore asks from offset mDatas.size() without a dialog; its 400 reply appends to
 * mDatas and notifies the existing adapter. Both paths turn each JSON item into a HuoyuanBean with
 * start and end route strings. Every reply path that handles a result calls onLoad to stop the
 * list indicators. Tapping a row opens ZhyContentActivity with that entry's goods_id.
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
import com.et.wochegang.bean.HuoyuanBean;
import com.et.wochegang.listtools.XListView;
import com.et.wochegang.threads.BaseDatePostThread;
import com.et.wochegang.threads.PostDateThreadNodialog;
import com.et.wochegang.tool.LoadDialogDao;
import com.et.wochegang.tool.LocationDatas;
import com.et.wochegang.tool.TimeCheck;
import com.et.wochegang_test.activity.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HuoyuanActivity extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener{
	Context context = this;
	private LinearLayout back;
	private CommonAdapter<HuoyuanBean> mAdapter;
	/**
	 * The adapter is built on this same list, so both paths only change its contents: refresh
	 * clears it and load-more appends to it.
	 */
	private List<HuoyuanBean> mDatas = new ArrayList<HuoyuanBean>();
	private String getToken;
	private XListView mListView;
	private static final int mLimit = 10;
	/**
	 * Static, so it is shared across instances. It is reset to 0 on refresh and set to the list
	 * size on load-more.
	 */
	private static int mCount;
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				String result = msg.getData().getString("result");
				try {
					JSONObject jo = new JSONObject(result);
					int status = jo.getInt("status");
					switch (status) {
					case 1:
						// An empty "data" string takes the else branch as "no results". A missing
						// key or a non-array value throws and ends in the catch block.
						if (jo.getString("data") != null && !"".equals(jo.getString("data"))) {
							JSONArray array = jo.getJSONArray("data");
							// Cleared only once a status 1 reply with data arrives, so failures
							// and status 0/2 keep the list that was already shown.
							mDatas.clear();
							for(int i =0 ;i < array.length(); i++){
								JSONObject obj = array.getJSONObject(i);
								HuoyuanBean bean = new HuoyuanBean();
								bean.setId(obj.getString("goods_id"));
								bean.setName(obj.getString("goods_title"));
								// The route is joined as province-city, with -area added only when
								// area is not empty. For example, "A","B","" gives "A-B" and
								// "A","B","C" gives "A-B-C".
								StringBuffer sb = new StringBuffer();
								sb.append(obj.getString("start_pro"));
								sb.append("-"+obj.getString("start_city"));
								if (!"".equals(obj.getString("start_area"))) {
									sb.append("-"+obj.getString("start_area"));
								}
								// The start route is stored through setLength and the end route
								// through setBulk; convert shows them in huoyuan_length and
								// huoyuan_bulk.
								bean.setLength(sb.toString());
								bean.setWeight(obj.getString("goods_weight"));
								StringBuffer sb2 = new StringBuffer();
								sb2.append(obj.getString("end_pro"));
								sb2.append("-"+obj.getString("end_city"));
								if (!"".equals(obj.getString("end_area"))) {
									sb2.append("-"+obj.getString("end_area"));
								}
								bean.setBulk(sb2.toString());
								String temp = obj.getString("goods_update_time");
								// The raw update time is passed through TimeCheck.times before it
								// is stored for display.
								String time = TimeCheck.times(temp);
								bean.setTime(time);
								mDatas.add(bean);
							}
							// intoItem builds a new adapter on the refilled list, then onLoad
							// stops the refresh indicator.
							intoItem();
							onLoad();
						}else {
							// An empty result still rebuilds the adapter, so the list shows no
							// rows.
							mDatas.clear();
							intoItem();
							onLoad();
							Toast.makeText(HuoyuanActivity.this, "未找到我的货源!", Toast.LENGTH_SHORT).show();
						}
						break;
					case 0:
						onLoad();
						Toast.makeText(HuoyuanActivity.this, jo.getString("info"), Toast.LENGTH_SHORT).show();
						break;
					case 2:
						onLoad();
						Toast.makeText(HuoyuanActivity.this, jo.getString("info"), Toast.LENGTH_SHORT).show();
						break;
					default:
						break;
					}
				} catch (JSONException e) {
					// A bad reply still stops the indicators so the list does not stay in its
					// loading state.
					onLoad();
					e.printStackTrace();
					
				}
				break;
			case 201:
				onLoad();
				Toast.makeText(HuoyuanActivity.this, "获取我的货源失败!", Toast.LENGTH_SHORT).show();
				break;
			case 400:
				String result2 = msg.getData().getString("result");
				try {
					JSONObject jo = new JSONObject(result2);
					int status = jo.getInt("status");
					switch (status) {
					case 1:
						if (jo.getString("data") != null && !"".equals(jo.getString("data"))) {
							JSONArray array = jo.getJSONArray("data");
							// Load-more does not clear the list; the new items go after those
							// already shown.
							for(int i =0 ;i < array.length(); i++){
								JSONObject obj = array.getJSONObject(i);
								HuoyuanBean bean = new HuoyuanBean();
								bean.setId(obj.getString("goods_id"));
								bean.setName(obj.getString("goods_title"));
								StringBuffer sb = new StringBuffer();
								sb.append(obj.getString("start_pro"));
								sb.append("-"+obj.getString("start_city"));
								if (!"".equals(obj.getString("start_area"))) {
									sb.append("-"+obj.getString("start_area"));
								}
								bean.setLength(sb.toString());
								bean.setWeight(obj.getString("goods_weight"));
								StringBuffer sb2 = new StringBuffer();
								sb2.append(obj.getString("end_pro"));
								sb2.append("-"+obj.getString("end_city"));
								if (!"".equals(obj.getString("end_area"))) {
									sb2.append("-"+obj.getString("end_area"));
								}
								bean.setBulk(sb2.toString());
								String temp = obj.getString("goods_update_time");
								String time = TimeCheck.times(temp);
								bean.setTime(time);
								mDatas.add(bean);
							}
							// Notifies the existing adapter instead of building a new one, so the
							// list stays where the user scrolled.
							mAdapter.notifyDataSetChanged();
							onLoad();
						}else {
							onLoad();
							// An empty "data" is taken as the end of the list.
							Toast.makeText(HuoyuanActivity.this, "没有更多数据!", Toast.LENGTH_SHORT).show();
						}
						break;
					case 0:
						onLoad();
						Toast.makeText(HuoyuanActivity.this, jo.getString("info"), Toast.LENGTH_SHORT).show();
						break;
					case 2:
						onLoad();
						Toast.makeText(HuoyuanActivity.this, jo.getString("info"), Toast.LENGTH_SHORT).show();
						break;
					default:
						break;
					}
				} catch (JSONException e) {
					onLoad();
					// On load-more, a reply that cannot be parsed is reported as "no more data".
					Toast.makeText(HuoyuanActivity.this, "没有更多数据!", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				break;
			case 401:
				onLoad();
				Toast.makeText(HuoyuanActivity.this, "加载更多失败!", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.huoyuan_layout);
		getToken = null;
		// The stored user_token is put straight into the request URLs below.
		getToken = LocationDatas.getShare(context, "user_token");
		initView();
		// The first page is loaded through the same refresh path as a pull-down.
		onRefresh();
	}
	private void initView() {
		back = (LinearLayout) findViewById(R.id.hy_back);
		mListView = (XListView) findViewById(R.id.hy_list);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the list header; clamp into the data range
				if (position < 1) {
					position =1;
				}else if (position > mDatas.size()) {
					position = mDatas.size();
				}
				// After clamping, position - 1 is the data index. With 3 items, position 2 gives
				// index 1, and a footer position of 4 is clamped to 3, giving index 2.
				String getId = mDatas.get(position - 1).getId();
				Intent intent = new Intent(HuoyuanActivity.this,ZhyContentActivity.class);
				intent.putExtra("id", getId);
				startActivity(intent);
			}
			
		});
		back.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hy_back:
			finish();
			break;
		default:
			break;
		}
	}
	private void intoItem() {
		// Each call builds a fresh adapter on mDatas; convert copies one bean's fields into one
		// row.
		mListView.setAdapter(mAdapter = new CommonAdapter <HuoyuanBean>(HuoyuanActivity.this, mDatas, R.layout.huoyuan_item){

			@Override
			public void convert(ViewHolderAdapter helper, HuoyuanBean item) {
				helper.setText(R.id.huoyuan_weight, item.getWeight());
				helper.setText(R.id.huoyuan_type, item.getName());
				helper.setText(R.id.huoyuan_time, item.getTime());
				helper.setText(R.id.huoyuan_length, item.getLength());
				helper.setText(R.id.huoyuan_bulk, item.getBulk());
			}
			
		});
	}
	private void onLoad() {
		// "hh" gives a 12-hour clock hour.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd  hh:mm:ss");  
		String date = sDateFormat.format(new Date());  
		// Both stop calls run because onLoad serves the refresh path and the load-more path alike.
		mListView.stopLoadMore();
		mListView.stopRefresh();
		mListView.setRefreshTime(date);
	}
	@Override
	public void onRefresh() {
		mCount = 0;
		// No post parameters are passed (null); the token, offset and page size all go in the
		// query string.
		String url = "http://api.example/api.php?m=Goods&a=getMyGoodsList&user_token="+getToken+"&count="+mCount+"&limit="+mLimit;
		LoadDialogDao dial = new LoadDialogDao(HuoyuanActivity.this, "加载中...");
		BaseDatePostThread thread = new BaseDatePostThread(this, mHandler, dial, null, 200, 201);
		thread.thread(url);
	}
	@Override
	public void onLoadMore() {
		
		// The offset is the number of items already held. For example, after 10 items it asks for
		// count=10, limit=10, which is the next ten.
		mCount = mDatas.size();
		String url = "http://api.example/api.php?m=Goods&a=getMyGoodsList&user_token="+getToken+"&count="+mCount+"&limit="+mLimit;
		// No loading dialog here; the list footer shows the progress.
		PostDateThreadNodialog thread = new PostDateThreadNodialog(HuoyuanActivity.this, mHandler, null, 400, 401);
		thread.thread(url);
	}
}
