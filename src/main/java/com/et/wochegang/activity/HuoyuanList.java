/*
 * Shows a paged list of freight goods listings fetched from the server, with pull-to-refresh and
 * load-more. onRefresh asks for offset 0 and onLoadMore asks from the current list size, 10 rows
 * at a time. A background post thread reports back to mHandler: codes 200/201 for refresh and
 * 400/401 for load-more. The handler parses the JSON into HuoyuanBean rows, replacing or appending
 * to mDatas, then onLoad stops the list's indicators. Tapping a row opens ZhyContentActivity with
 * that row's goods id.
 */
package com.et.wochegang.activity;

import android.annotation.SuppressLint;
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

/**
 * 货源列表
 */
@SuppressLint("SimpleDateFormat")
public class HuoyuanList extends BaseActivity implements XListView.IXListViewListener,
		View.OnClickListener {
	
	/**
	 * Page size, sent as the limit query parameter on every request.
	 */
	private static final int mLimit=10;
	
	/**
	 * Offset sent as the count parameter; it is static, so all instances of this screen share one
	 * value.
	 */
	private static int mCount=0;
	
	private LinearLayout back;

	private XListView mListView;
	private CommonAdapter<HuoyuanBean> mAdapter;
	/**
	 * Backing list shared by the adapter, the click handler and both response paths: refresh
	 * clears it, and load-more appends to it.
	 */
	private List<HuoyuanBean> mDatas = new ArrayList<HuoyuanBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.huoyuan_list);

		initView();
		// Loads the first page at launch; the list has no adapter until a refresh response
		// succeeds, because only the 200 path and the JSON-error path call setAdapter.
		onRefresh();
	
	}

	private void initView() {
		back=(LinearLayout)findViewById(R.id.list_hy_back);
		mListView = (XListView) findViewById(R.id.list_hy);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 列表第0项为下拉刷新头部，数据从位置1开始
				if(position<1){
					position=1;
				}else if(position>mDatas.size()){
					position=mDatas.size();
				}
				// Clamped row position minus one indexes mDatas; with 10 items, a tap reported at
				// position 11 is clamped to 10 and reads index 9.
				String getId=mDatas.get(position-1).getId();
				Intent intent=new Intent(HuoyuanList.this,ZhyContentActivity.class);
				intent.putExtra("id", getId);
				startActivity(intent);
			}
		});
		back.setOnClickListener(this);
		// Enables the footer that triggers onLoadMore.
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.list_hy_back:
			finish();
			break;
		}
	}

	private void setAdapter() {
		// Each call builds a fresh adapter over the same mDatas list; load-more relies on mAdapter
		// already existing so that it can call notifyDataSetChanged.
		mListView.setAdapter(mAdapter = new CommonAdapter<HuoyuanBean>(this,
		mDatas, R.layout.huoyuan_item) {
			@Override
			public void convert(ViewHolderAdapter helper,
					HuoyuanBean item) {
				helper.setText(R.id.huoyuan_type, item.getName());
				helper.setText(R.id.huoyuan_length, item.getLength());
				helper.setText(R.id.huoyuan_bulk, item.getBulk());
				helper.setText(R.id.huoyuan_time, item.getTime());
				helper.setText(R.id.huoyuan_weight, item.getWeight());

			}

		});
	}
	
	@Override
	public void onRefresh() {
		// Resets the offset so the request returns the first page.
		mCount=0;
		String url="http://freight-api.example/api.php?m=Goods&a=goodsList&count="+mCount+"&limit="+mLimit;
		LoadDialogDao dial=new LoadDialogDao(this, "加载中...");
		// Null params; 200 and 201 are the success and failure codes this thread sends to
		// mHandler, kept apart from load-more's codes.
		BaseDatePostThread thread=new BaseDatePostThread(this, mHandler, dial, null, 200, 201);
		thread.thread(url);
	}

	@Override
	public void onLoadMore() {
		// Offset equals the rows already shown; after two full pages mDatas holds 20, so count=20
		// fetches the third page.
		mCount=mDatas.size();
		String url="http://freight-api.example/api.php?m=Goods&a=goodsList&count="+mCount+"&limit="+mLimit;
		LoadDialogDao dial=new LoadDialogDao(this, "加载中...");
		// Codes 400/401 route the reply to the appending branch instead of the replacing one.
		BaseDatePostThread thread=new BaseDatePostThread(this, mHandler, dial, null, 400, 401);
		thread.thread(url);
	}
	
	/**
	 * Created on the UI thread, so every branch can touch views and mDatas directly.
	 */
	Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			JSONObject jo;
			JSONArray array;
			HuoyuanBean bean;
			switch (msg.what) {
			//刷新
			case 200:
				String result=msg.getData().getString("result");
				try {
					jo=new JSONObject(result);
					// Status 1 carries rows in data; statuses 2 and 0 only show the server's info
					// text.
					int status=jo.getInt("status");
					switch (status) {
					case 1:
						if(jo.getString("data")!=null){
							array=jo.getJSONArray("data");
							// Cleared before parsing so a refresh replaces the list rather than
							// adding duplicates.
							mDatas.clear();
							for(int i=0; i<array.length(); i++){
									JSONObject obj=array.getJSONObject(i);
									bean=new HuoyuanBean();
									bean.setId(obj.getString("goods_id"));
									bean.setName(obj.getString("goods_title"));
									// Origin text is province-city, plus -area only when the area
									// is non-empty; for example start_pro A, start_city B and an
									// empty start_area give "A-B". It is stored via setLength and
									// shown in huoyuan_length.
									StringBuffer sb=new StringBuffer();
									sb.append(obj.getString("start_pro"));
									sb.append("-"+obj.getString("start_city"));
									if(!"".equals(obj.getString("start_area"))){
									sb.append("-"+obj.getString("start_area"));
									}
									bean.setLength(sb.toString());
									bean.setWeight(obj.getString("goods_weight"));
									StringBuffer sb2=new StringBuffer();
									sb2.append(obj.getString("end_pro"));
									sb2.append("-"+obj.getString("end_city"));
									
									if(!"".equals(obj.getString("end_area"))){
										sb2.append("-"+obj.getString("end_area"));
									}
									// Destination text, built the same way, goes through setBulk
									// and is shown in huoyuan_bulk.
									bean.setBulk(sb2.toString());
									String temp=obj.getString("goods_update_time");
									// The raw update time is reformatted by TimeCheck.times before
									// display.
									String time=TimeCheck.times(temp);
									bean.setTime(time);
									mDatas.add(bean);
								}
							setAdapter();
							onLoad();
						}
						break;
					case 2:
						onLoad();
						Toast.makeText(HuoyuanList.this,jo.getString("info"), Toast.LENGTH_SHORT).show();
						break;
					case 0:
						onLoad();
						Toast.makeText(HuoyuanList.this,jo.getString("info"), Toast.LENGTH_SHORT).show();
						break;
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					// On unparsable refresh JSON the list is emptied and rebound, so no stale rows
					// remain on screen.
					mDatas.clear();
					setAdapter();
					onLoad();
					e.printStackTrace();
				}
				break;
			case 201:
				onLoad();
				Toast.makeText(HuoyuanList.this,"请求失败,请重试!", Toast.LENGTH_SHORT).show();
				break;
				//加载更多
			case 400:
				String results=msg.getData().getString("result");
				try {
					jo=new JSONObject(results);
					int status=jo.getInt("status");
					switch (status) {
					case 1:
						// Load-more path: same parsing as refresh, but it never clears mDatas.
						if(jo.getString("data")!=null){
							array=jo.getJSONArray("data");
							for(int i=0; i<array.length(); i++){
									JSONObject obj=array.getJSONObject(i);
									bean=new HuoyuanBean();
									bean.setId(obj.getString("goods_id"));
									bean.setName(obj.getString("goods_title"));
									StringBuffer sb=new StringBuffer();
									sb.append(obj.getString("start_pro"));
									sb.append("-"+obj.getString("start_city"));
									if(!"".equals(obj.getString("start_area"))){
										sb.append("-"+obj.getString("start_area"));
									}
									bean.setLength(sb.toString());
									bean.setWeight(obj.getString("goods_weight"));
									StringBuffer sb2=new StringBuffer();
									sb2.append(obj.getString("end_pro"));
									sb2.append("-"+obj.getString("end_city"));
									
									if(!"".equals(obj.getString("end_area"))){
										sb2.append("-"+obj.getString("end_area"));
									}
									bean.setBulk(sb2.toString());
									String temp=obj.getString("goods_update_time");
									String time=TimeCheck.times(temp);
									bean.setTime(time);
									mDatas.add(bean);

							}
							// Refreshes the existing adapter in place so the scroll position is
							// kept.
							mAdapter.notifyDataSetChanged();
							onLoad();
						}else{
							Toast.makeText(HuoyuanList.this, "没有更多内容!", Toast.LENGTH_SHORT).show();
						     onLoad();
						}
						break;
					case 2:
						onLoad();
						Toast.makeText(HuoyuanList.this,jo.getString("info"), Toast.LENGTH_SHORT).show();
						break;
					case 0:
						onLoad();
						Toast.makeText(HuoyuanList.this,jo.getString("info"), Toast.LENGTH_SHORT).show();
						break;
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					// A JSON failure on load-more is reported as no more content, for example when
					// data holds no array.
					Toast.makeText(HuoyuanList.this, "没有更多内容!", Toast.LENGTH_SHORT).show();
				     onLoad();
					e.printStackTrace();
				}
				break;
			case 401:
				onLoad();
				Toast.makeText(HuoyuanList.this, "加载更多失败!", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * Stops both the refresh and the load-more indicators whichever one started, then stamps the
	 * header with the current time.
	 */
	private void onLoad() {
		SimpleDateFormat sDateFormat    =   new    SimpleDateFormat("yyyy-MM-dd  hh:mm:ss");
	    String    date    =    sDateFormat.format(new    Date());  
	    
		mListView.stopLoadMore();
		mListView.stopRefresh();
		mListView.setRefreshTime(date);
	}

}
