/*
 * Shows the user's uploaded bills in a pull-to-refresh list, with a search by bill type, customer
 * name and date range. onRefresh, sousuoConnect and onLoadMore each send a request to the
 * getMyBills API on a background thread, and the reply comes back tagged with a message code.
 * mHandler parses the JSON on the main thread into mDatas. Refresh and search replace mDatas and
 * rebuild the list adapter through intoItem, while load-more appends and only notifies mAdapter.
 * searchParams, getStartTime and getEndTime carry the last search's filters into load-more,
 * onRefresh clears them, and each reply branch ends in onLoad so the list's indicators stop.
 */
package com.et.wochegang.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.Toast;

import com.baidu.push.example.BaseActivity;
import com.et.wochegang.adapter.CommonAdapter;
import com.et.wochegang.adapter.ViewHolderAdapter;
import com.et.wochegang.bean.PiaojuBean;
import com.et.wochegang.listtools.XListView;
import com.et.wochegang.threads.BaseDatePostThread;
import com.et.wochegang.threads.PostDateThreadNodialog;
import com.et.wochegang.tool.LoadDialogDao;
import com.et.wochegang.tool.LocationDatas;
import com.et.wochegang.tool.TimeCheck;
import com.et.wochegang.tool.TimeDialog;
import com.et.wochegang_test.activity.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click listener for the buttons, the XListView pull listener, and the touch listener
 * for the two date fields.
 */
public class PiaojuActivity  extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener,View.OnTouchListener{
	Context context = this;
	private LinearLayout add;
	private XListView mListView;
	private EditText start;
	private EditText end;
	private ImageButton sousuo;
	private LinearLayout back;
	private Spinner pjName;
	private EditText findName;
	private ArrayAdapter<String> adapter;
	/**
	 * Spinner labels; sousuoConnect maps the first label to type 1 and any other selection to type
	 * 2.
	 */
	private String[] piaoju = new String[] {
			"承运单",
	        "回   单",
	};
	private CommonAdapter<PiaojuBean> mAdapter;
	private ImageView img;
	/**
	 * Page size, sent as limit in every request.
	 */
	private static final int mLimit = 10;
	/**
	 * Offset sent as count: 0 for refresh and search, the current mDatas size for load-more; being
	 * static, it is shared by all instances of this activity.
	 */
	private static int mCount = 0;
	private PopupWindow pw;
	/**
	 * Backing list for mAdapter; refresh and search replace its contents, load-more appends to it.
	 */
	private List<PiaojuBean> mDatas = new ArrayList<PiaojuBean>();
	public  List<String> picUrl=new ArrayList<String>(); 
	private String getToken;
	private String getStartTime;
	private String getEndTime;
	/**
	 * POST body of the last search, reused by onLoadMore; null after a refresh, so load-more pages
	 * then carry no customer or type filter.
	 */
	private AjaxParams searchParams;
	/**
	 * Receives replies from the request threads: 10/11 are search success/failure, 200/201
	 * refresh, 400/401 load-more. In each success code a JSON status of 1 carries a data array,
	 * while 0 and 2 only show the server's info text.
	 */
	Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case 10:
					String searchResult = msg.getData().getString("result");
					try {
						JSONObject jo = new JSONObject(searchResult);
						int status = jo.getInt("status");
						switch (status) {
						case 0:
							Toast.makeText(PiaojuActivity.this, jo.getString("info"), Toast.LENGTH_SHORT).show();
							onLoad();
							break;
						case 1:
							JSONArray array = jo.getJSONArray("data");
							mDatas.clear();
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.getJSONObject(i);
								PiaojuBean bean = new PiaojuBean();
								// A bill_status of "1" is labelled as a carriage bill; any other
								// value is labelled as a receipt.
								String status_type = obj.getString("bill_status");
								if(status_type.equals("1")){
									bean.setPiaojuName("承运单");
								}else{
									bean.setPiaojuName("回    单");
								}
								
								String url = obj.getString("bill_upload_path");
								bean.setImgUrl(url);
								bean.setId(obj.getString("bill_upload_id"));
								bean.setCompany(obj.getString("bill_customer"));
								String time = obj.getString("bill_upload_time");
								// An empty upload time is stored as an empty string instead of
								// going through TimeCheck.times.
								if(time!=null && !"".equals(time)){
									time = TimeCheck.times(time);
									bean.setTime(time);
								}else{
									bean.setTime("");
								}
								mDatas.add(bean);
							}
							// Rebuilding the adapter here makes the list show the replaced
							// contents of mDatas.
							intoItem();
							onLoad();
							break;
						case 2:
							Toast.makeText(PiaojuActivity.this, jo.getString("info"), Toast.LENGTH_SHORT).show();
							onLoad();
							break;
						}
					} catch (Exception e) {
						mDatas.clear();
						onLoad();
						Toast.makeText(PiaojuActivity.this, "未找到符合条件的内容!", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
					break;
				case 11:
					Toast.makeText(PiaojuActivity.this, "数据获取失败,请重试!", Toast.LENGTH_SHORT).show();
					onLoad();
					break;
				case 200:
					String refreshResult = msg.getData().getString("result");
					try {
						JSONObject jo = new JSONObject(refreshResult);
						int status = jo.getInt("status");
						switch (status) {
						case 0:
							Toast.makeText(PiaojuActivity.this, jo.getString("info"), Toast.LENGTH_SHORT).show();
							onLoad();
							break;
						case 1:
							JSONArray array = jo.getJSONArray("data");
							// Refresh starts from offset 0, so earlier rows are dropped before the
							// new page is added.
							mDatas.clear();
							for (int i = 0; i < array.length(); i++) {
								Log.d("tt","length======" +array.length());
								JSONObject obj = array.getJSONObject(i);
								PiaojuBean bean = new PiaojuBean();
								String status_type = obj.getString("bill_status");
								if(status_type.equals("1")){
									bean.setPiaojuName("承运单");
								}else{
									bean.setPiaojuName("回    单");
								}
								String url = obj.getString("bill_upload_path");
								bean.setImgUrl(url);
								bean.setId(obj.getString("bill_upload_id"));
								bean.setCompany(obj.getString("bill_customer"));
								String time = obj.getString("bill_upload_time");
								if(time!=null && !"".equals(time)){
									time = TimeCheck.times(time);
									bean.setTime(time);
								}else{
									bean.setTime("");
								}
								Log.d("tt","time====" +time);
								mDatas.add(bean);
							}
							intoItem();
							onLoad();
							break;
						case 2:
							Toast.makeText(PiaojuActivity.this, jo.getString("info"), Toast.LENGTH_SHORT).show();
							onLoad();
							break;
						}
					} catch (Exception e) {
						onLoad();
						Toast.makeText(PiaojuActivity.this, "未找到相关内容!", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
					break;
				case 201:
					Toast.makeText(PiaojuActivity.this, "数据获取失败,请重试!", Toast.LENGTH_SHORT).show();
					onLoad();
					break;
				case 400:
					String moreResult = msg.getData().getString("result");
					try {
						JSONObject jo = new JSONObject(moreResult);
						int status = jo.getInt("status");
						switch (status) {
						case 0:
							Toast.makeText(PiaojuActivity.this, jo.getString("info"), Toast.LENGTH_SHORT).show();
							onLoad();
							break;
						case 1:
								// Appends to the existing rows without clearing, so the list grows
								// by up to mLimit rows per page.
								JSONArray array = jo.getJSONArray("data");
								for (int i = 0; i < array.length(); i++) {
									Log.d("tt","length======" +array.length());
									JSONObject obj = array.getJSONObject(i);
									PiaojuBean bean = new PiaojuBean();
									String status_type = obj.getString("bill_status");
									if(status_type.equals("1")){
										bean.setPiaojuName("承运单");
									}else{
										bean.setPiaojuName("回    单");
									}
									bean.setId(obj.getString("bill_upload_id"));
									bean.setCompany(obj.getString("bill_customer"));
									String url = obj.getString("bill_upload_path");
									bean.setImgUrl(url);
									String time = obj.getString("bill_upload_time");
									if(time!=null && !"".equals(time)){
										time = TimeCheck.times(time);
										bean.setTime(time);
									}else{
										bean.setTime("");
									}
									mDatas.add(bean);
								}
								// the list shows mDatas through mAdapter, not the spinner's adapter
								if(mAdapter != null){
									mAdapter.notifyDataSetChanged();
								}
								onLoad();
							break;
						case 2:
							Toast.makeText(PiaojuActivity.this, jo.getString("info"), Toast.LENGTH_SHORT).show();
							onLoad();
							break;
						}
					} catch (Exception e) {
						onLoad();
						Toast.makeText(PiaojuActivity.this, "没有更多内容!", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
					break;
				case 401:
					Toast.makeText(PiaojuActivity.this, "加载失败,请重试!", Toast.LENGTH_SHORT).show();
					onLoad();
					break;
			}
		}
		
	};
 	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.piaoju_activity);
		getToken = null;
		getToken = LocationDatas.getShare(context, "user_token");
		initView();
		onRefresh();
		// Fills the spinner; sousuoConnect reads its selected item, so the adapter has to be in
		// place before a search runs.
		piaojType();
	}
	private void initView(){
		add = (LinearLayout) findViewById(R.id.wdpj_add);
		mListView = (XListView) findViewById(R.id.list_piaoju);
		start = (EditText) findViewById(R.id.wdpj_start_time);
		end = (EditText) findViewById(R.id.wdpj_end_time);
		sousuo = (ImageButton) findViewById(R.id.wdpj_sousuo);
		back = (LinearLayout) findViewById(R.id.pj_back);
		pjName = (Spinner)findViewById(R.id.wdpj_sp_name);
		findName = (EditText) findViewById(R.id.wdpj_find_name);
		img = (ImageView) findViewById(R.id.piaoju_img);
		// Enables the pull-up footer that triggers onLoadMore.
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		add.setOnClickListener(this);
		start.setOnTouchListener(this);
		end.setOnTouchListener(this);
		sousuo.setOnClickListener(this);
		back.setOnClickListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// List positions are offset by one, so position 1 maps to mDatas index 0;
				// positions outside 1..size are clamped to the first or last row.
				if(arg2<1){
					arg2 = 1;
				}else if(arg2>mDatas.size()){
					arg2 = mDatas.size();
				}
				String url = mDatas.get(arg2 - 1).getImgUrl();
				Intent intent = new Intent(PiaojuActivity.this,MyPiaojuPic.class);
				intent.putExtra("url", url);
				startActivity(intent);
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.pj_back :
				finish();
				break;
			case R.id.wdpj_add :
				Intent intent1 = new Intent(this,AddPiaojuActivity.class);
				startActivity(intent1);
				break;
			case R.id.wdpj_sousuo :
				sousuoConnect();
				break;
			case R.id.add_piaoju_chengyundan :
				Intent intent = new Intent(this,AddPiaojuActivity.class);
				intent.putExtra("type", "承运单");
				startActivity(intent);
				pw.dismiss();
				break;
			case R.id.add_piaoju_huidan :
				Intent intent2 = new Intent(this,AddPiaojuActivity.class);
				intent2.putExtra("type", "回  单");
				startActivity(intent2);
				pw.dismiss();
				break;
		}
	}
	/**
	 * Runs a filtered search from the first page. Example: picking the second spinner item with
	 * customer text "abc" posts customer=abc and type=2, while the two date fields go into the URL
	 * as start and end.
	 */
	private void sousuoConnect(){
		mCount = 0;
		int pjId;
		if(pjName.getSelectedItem().toString().equals("承运单")){
			pjId = 1;
		}else{
			pjId = 2;
		}
		String usersName = findName.getText().toString();
		getStartTime = start.getText().toString();
		getEndTime = end.getText().toString();
		String url = "http://api-host.example/api.php?m=Member&a=getMyBills&user_token=" + getToken + "&start="+getStartTime + "&end=" + getEndTime +"&count="+mCount+"&limit="+mLimit;
		AjaxParams params = new AjaxParams();
		params.put("customer", usersName);
		params.put("type", pjId + "");
		// 加载更多沿用这次搜索的条件
		searchParams = params;
		LoadDialogDao dial = new LoadDialogDao(this, "加载中...");
		// Codes 10 and 11 send the reply to the search branches of mHandler; this thread variant
		// shows the loading dialog while waiting.
		BaseDatePostThread thread = new BaseDatePostThread(this, mHandler, dial, params, 10, 11);
		thread.thread(url);
	}
	private void piaojType(){
		adapter = new ArrayAdapter<String>(PiaojuActivity.this, R.layout.spinner_text_two_layout, piaoju);
        //设置下拉列表的风格
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //将adapter 添加到spinner中
        pjName.setAdapter(adapter);
	}
	@Override
	public void onRefresh() {
		mCount = 0;
		// 刷新出的是不带条件的列表，加载更多也不再带搜索条件
		searchParams = null;
		getStartTime = null;
		getEndTime = null;
		String url = "http://api-host.example/api.php?m=Member&a=getMyBills&user_token=" + getToken + "&count=" + mCount+"&limit="+mLimit;
		PostDateThreadNodialog thread = new PostDateThreadNodialog(this, mHandler, null, 200, 201);
		thread.thread(url);
	}

	@Override
	public void onLoadMore() {
		// Requests the page after the rows already held: with 10 rows loaded, the URL carries
		// count=10&limit=10.
		mCount = mDatas.size();
		String url = "http://api-host.example/api.php?m=Member&a=getMyBills&user_token=" + getToken + "&count=" + mCount+"&limit="+mLimit+"&start="+getStartTime + "&end=" + getEndTime;
		// Reuses the last search's body and dates so paging keeps the same filter, replying with
		// code 400 or 401.
		PostDateThreadNodialog thread = new PostDateThreadNodialog(this, mHandler, searchParams, 400, 401);
		thread.thread(url);
	}
	/**
	 * Stops both the refresh header and the load-more footer, whichever is active, and stamps the
	 * current time; hh in the pattern is the 12-hour clock.
	 */
	private void onLoad() {
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd  hh:mm:ss");
		String date = sDateFormat.format(new Date());
		mListView.stopLoadMore();
		mListView.stopRefresh();
		// 刷新时间
		mListView.setRefreshTime(date);
	}
	/**
	 * Creates a fresh adapter over mDatas and keeps it in mAdapter, so load-more can call
	 * notifyDataSetChanged instead of rebuilding.
	 */
	private void intoItem(){
		mListView.setAdapter(mAdapter = new CommonAdapter<PiaojuBean>(PiaojuActivity.this, mDatas, R.layout.piaoju_item) {

			@Override
			public void convert(final ViewHolderAdapter helper,final PiaojuBean item) {
				// Each row shows the type label, the customer and the formatted upload time.
				helper.setText(R.id.piaoju_pjtype, item.getPiaojuName());
				helper.setText(R.id.piaoju_name, item.getCompany());
				helper.setText(R.id.piaoju_time, item.getTime());
			}
		});
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			if(v.getId() == R.id.wdpj_start_time){
					int inType = start.getInputType();
					start.setInputType(InputType.TYPE_NULL);
					start.onTouchEvent(event);
					start.setInputType(inType);
					start.setSelection(start.getText().length());
					TimeDialog.TimeDialogShow(this, start);
			}else if(v.getId() == R.id.wdpj_end_time){
				int inType = end.getInputType();
				end.setInputType(InputType.TYPE_NULL);
				end.onTouchEvent(event);
				end.setInputType(inType);
				end.setSelection(end.getText().length());
				TimeDialog.TimeDialogShow(this, end);
			}
		}
		return true;
	}

}
