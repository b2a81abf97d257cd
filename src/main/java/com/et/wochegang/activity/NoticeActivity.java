/*
 * Shows a pull-to-refresh, load-more list of notices. onRefresh, called from onCreate and on pull,
 * requests the first page at count 0 behind a dialog. onLoadMore requests the next page at an
 * offset equal to the current list size, without a dialog. Both share mHandler: codes 200 and 201
 * answer a refresh, which replaces mDatas and rebuilds the adapter, and codes 10 and 11 answer a
 * load-more, which appends and notifies. Tapping a row opens WebViewActivity for that notice and
 * posts a read-mark request.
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
import com.et.wochegang.bean.NoticeBean;
import com.et.wochegang.listtools.XListView;
import com.et.wochegang.threads.BaseDatePostThread;
import com.et.wochegang.threads.PostDateThreadNodialog;
import com.et.wochegang.tool.LoadDialogDao;
import com.et.wochegang.tool.LocationDatas;
import com.et.wochegang_test.activity.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoticeActivity extends BaseActivity implements
		XListView.IXListViewListener {
	private XListView mListView;
	private CommonAdapter<NoticeBean> adapter;
	private List<NoticeBean> mDatas = new ArrayList<NoticeBean>();

	private String getToken;
	Context context = this;
	/**
	 * This is static, so every instance shares it. It is reassigned just before each request, so
	 * it only holds the offset of the latest one.
	 */
	private static int mCOUNT =0; 
	private LinearLayout ptgg_back;
	/**
	 * This page size is sent as the limit on both refresh and load-more requests.
	 */
	private static final int mLimit = 10;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ptgg_activity);
		getToken = null;
		getToken = LocationDatas.getShare(context, "user_token");
		initView();
		onRefresh();

	}

	private void initView() {

		mListView = (XListView) findViewById(R.id.ptgg_list);
		ptgg_back = (LinearLayout) findViewById(R.id.ptgg_back);
		ptgg_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tap position is one ahead of the mDatas index, so position 1 maps to index
				// 0. Out-of-range positions are clamped: 0 opens the first notice, and a position
				// past the end opens the last.
				if (position < 1) {
					position = 1;
				}else if(position > mDatas.size()){
					position = mDatas.size();
				}
				
				String getid = mDatas.get(position - 1).getId();
				Intent intent = new Intent(NoticeActivity.this,
						WebViewActivity.class);
				intent.putExtra("id", getid);
				startActivity(intent);
				
				// The read-mark request replies with codes 111 and 112, which have no case in
				// mHandler, so its result is ignored.
				String url2 = "http://api.example/api.php?m=Member&a=readNotice&user_token="
						+ getToken + "&notice_id=" + getid;
				PostDateThreadNodialog thread2 = new PostDateThreadNodialog(NoticeActivity.this,
						mHandler,null,111, 112);
				thread2.thread(url2);
			}
		});
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);

	}

	private void intoItem() {
		adapter = new CommonAdapter<NoticeBean>(this, mDatas, R.layout.ptgg_item) {

			@Override
			public void convert(ViewHolderAdapter helper, NoticeBean item) {

				helper.setText(R.id.ptgg_item_title, item.getTitle());
				helper.setText(R.id.ptgg_item_content, item.getmContent());
			}
		};
		mListView.setAdapter(adapter);
	}

	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 200:
				String result = msg.getData().getString("result");
				try {
					JSONObject jo = new JSONObject(result);
					int status = jo.getInt("status");
					switch (status) {
					case 1:
						JSONArray array = jo.getJSONArray("data");
						// Clearing first makes a refresh replace the list instead of appending
						// duplicates of page one.
						mDatas.clear();
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = array.getJSONObject(i);
							NoticeBean bean = new NoticeBean();
							bean.setId(object.getString("notice_id"));
							bean.setTitle(object.getString("notice_title"));
							bean.setmContent(object.getString("notice_content"));
							mDatas.add(bean);
						}
						// A new adapter is built over the same mDatas list after every successful
						// refresh.
						intoItem();
						onLoad();
						break;
					case 0:
						onLoad();
						Toast.makeText(NoticeActivity.this,
								jo.getString("info"), Toast.LENGTH_SHORT).show();
						break;
					case 2:
						onLoad();
						Toast.makeText(NoticeActivity.this,
								jo.getString("info"), Toast.LENGTH_SHORT).show();

					}

				} catch (Exception e) {
					onLoad();
					e.printStackTrace();
				}
				break;
			case 201:
				onLoad();
				Toast.makeText(NoticeActivity.this, "获取公告失败,请重试!", Toast.LENGTH_SHORT)
						.show();
				break;
			// Code 10 answers onLoadMore. It appends rows and only notifies the adapter, so it
			// relies on a successful refresh having created the adapter first.
			case 10:
				String result3 = msg.getData().getString("result");
				try {
					JSONObject jo = new JSONObject(result3);
					int status = jo.getInt("status");
					switch (status) {
					case 1:
						JSONArray array = jo.getJSONArray("data");
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = array.getJSONObject(i);
							NoticeBean bean = new NoticeBean();
							bean.setId(object.getString("notice_id"));
							bean.setTitle(object.getString("notice_title"));
							bean.setmContent(object.getString("notice_content"));
							mDatas.add(bean);
						}
						adapter.notifyDataSetChanged();
						onLoad();
						break;

					case 0:
						onLoad();
						Toast.makeText(NoticeActivity.this,
								jo.getString("info"), Toast.LENGTH_SHORT).show();
						break;
					case 2:
						onLoad();
						Toast.makeText(NoticeActivity.this,
								jo.getString("info"), Toast.LENGTH_SHORT).show();

					}

				} catch (Exception e) {
					// Any parse failure on a load-more reply is reported to the user as "no more
					// data".
					onLoad();
					Toast.makeText(NoticeActivity.this, "没有更多数据!",
							Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				break;
			case 11:
				onLoad();
				Toast.makeText(NoticeActivity.this, "加载失败,请重试!",
						Toast.LENGTH_SHORT).show();

				break;

			}
		};
	};

	/**
	 * Every reply path calls this to stop both the refresh and load-more indicators. The hh
	 * pattern stamps the refresh time in 12-hour form.
	 */
	private void onLoad() {
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd  hh:mm:ss");
		String date = sDateFormat.format(new Date());
		mListView.stopLoadMore();
		mListView.stopRefresh();
		mListView.setRefreshTime(date);
	}

	@Override
	public void onRefresh() {
		 
		// A refresh always restarts from offset 0, whatever has been loaded so far.
		mCOUNT = 0;
		String url = "http://api.example/api.php?m=Member&a=listNotice&count="+mCOUNT+"&limit="+mLimit;
		LoadDialogDao dial = new LoadDialogDao(this, "加载中...");
		BaseDatePostThread thread = new BaseDatePostThread(this, mHandler, dial,
				null, 200, 201);
		thread.thread(url);

	}

	@Override
	public void onLoadMore() {
		 
		// The offset equals the rows already shown: with 20 loaded, the request sends
		// count=20&limit=10 for the next page.
		mCOUNT = mDatas.size();
		String url = "http://api.example/api.php?m=Member&a=listNotice&count="+mCOUNT+"&limit="+mLimit;
		PostDateThreadNodialog thread = new PostDateThreadNodialog(this, mHandler,null, 10, 11);
		thread.thread(url);
	}
}
