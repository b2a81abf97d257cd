/*
 * Shows the points-store items page by page for the token saved under "user_token", and opens
 * JifenStoreActivity when an item is tapped. onStart calls onRefresh, and a pull-up calls
 * onLoadMore. Each builds the same getAllCash query with count and limit, then passes mHandler and
 * a pair of codes to PostDateThreadNodialog. The handler reads 200/400 as response text and
 * 201/401 as network failures. A refresh clears mDatas and installs a new StoreAllAdapter, a
 * load-more appends and notifies that adapter, and every branch that handles a message ends in
 * onLoad to stop the list's indicators.
 */
package com.et.wochegang.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.et.wochegang.activity.JifenStoreActivity;
import com.et.wochegang.adapter.StoreAllAdapter;
import com.et.wochegang.bean.StoreBean;
import com.et.wochegang.listtools.XListView;
import com.et.wochegang.threads.PostDateThreadNodialog;
import com.et.wochegang.tool.LocationDatas;
import com.et.wochegang_test.activity.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分商城
 */
public class JiFenStoreFragment extends Fragment implements
		XListView.IXListViewListener {

	/**
	 * Backing list for the adapter, and the list the click handler indexes into.
	 */
	private List<StoreBean> mDatas = new ArrayList<StoreBean>();
	private StoreAllAdapter adapter;

	/**
	 * Read in onViewCreated, before onStart triggers the first request.
	 */
	private String getToken;

	/**
	 * Offset sent as count; it is static, so every instance of this class shares one value.
	 */
	private static int mCount = 0;
	/**
	 * Page size sent as limit on every request.
	 */
	private static final int mLimit = 10;

	private XListView mListView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.jifen_shangpin, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getToken = null;
		getToken = LocationDatas.getShare(getActivity(), "user_token");
		initView();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Reloads the first page each time the fragment starts.
		onRefresh();
	}
	

	private void initView() {
		// Found through the activity rather than the fragment's own view.
		mListView = (XListView) getActivity()
				.findViewById(R.id.jifen_shangpin_list);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// position 0 is the list header, so items start at 1
				if (arg2 < 1) {
					// Clamps the position to the range 1..size so that arg2 - 1 indexes mDatas;
					// with 5 items, a position of 6 maps to the fifth item.
					arg2 = 1;
				} else if (arg2 > mDatas.size()) {
					arg2 = mDatas.size();
				}
				Intent intent = new Intent(getActivity(),
						JifenStoreActivity.class);
				// Passes the tapped record's id, title, content, image and cost to the detail
				// screen as extras.
				intent.putExtra("id", mDatas.get(arg2 - 1).getId());
				intent.putExtra("title", mDatas.get(arg2 - 1).getTitle());
				intent.putExtra("content", mDatas.get(arg2 - 1).getContent());
				intent.putExtra("imgUrl", mDatas.get(arg2 - 1).getImgUrl());
				intent.putExtra("money", mDatas.get(arg2 - 1).getMoney());
				startActivity(intent);
			}
		});
	}

	@Override
	public void onRefresh() {
		// With mLimit 10, a refresh always asks for count=0&limit=10.
		mCount = 0;
		String url = "http://api.example/api.php?m=Member&a=getAllCash&user_token="
				+ getToken + "&count=" + mCount + "&limit=" + mLimit;
		PostDateThreadNodialog thread = new PostDateThreadNodialog(
				getActivity(), mHandler, 200, 201);
		thread.thread(url);
	}

	@Override
	public void onLoadMore() {
		// A load-more starts after the records already held; with 20 loaded, it asks for
		// count=20&limit=10.
		mCount = mDatas.size();
		String url = "http://api.example/api.php?m=Member&a=getAllCash&user_token="
				+ getToken + "&count=" + mCount + "&limit=" + mLimit;
		PostDateThreadNodialog thread = new PostDateThreadNodialog(
				getActivity(), mHandler, 400, 401);
		thread.thread(url);
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A response can arrive after the fragment has left its activity; the Toasts and the
			// adapter constructor below need a non-null activity.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case 200:

				String result = msg.getData().getString("result");
				try {
					JSONObject jo = new JSONObject(result);
					int status = jo.getInt("status");
					switch (status) {
					case 1:
						JSONArray array = jo.getJSONArray("data");
						// Clears the list first so that a refresh replaces the records instead of
						// adding to them.
						mDatas.clear();
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							StoreBean bean = new StoreBean();
							bean.setId(obj.getString("cash_id"));
							bean.setTitle(obj.getString("cash_name"));
							bean.setContent(obj.getString("cash_des"));
							bean.setMoney(obj.getString("cash_cost"));
							String mUrl = obj.getString("cash_img");
							bean.setImgUrl(mUrl);
							mDatas.add(bean);
						}
						// 加载列表。
						adapter = new StoreAllAdapter(getActivity(), mDatas);
						// Sets a new adapter on each refresh; the load-more branch later notifies
						// this instance.
						mListView.setAdapter(adapter);
						onLoad();
						break;
					case 0:

						// Statuses 0 and 2 both show the server's info message.
						Toast.makeText(getActivity(), jo.getString("info"),
								Toast.LENGTH_SHORT).show();
						onLoad();

						break;
					case 2:

						Toast.makeText(getActivity(), jo.getString("info"),
								Toast.LENGTH_SHORT).show();
						onLoad();

						break;
					}
				} catch (Exception e) {
					// A parse failure during refresh, such as a missing field, shows a message and
					// stops the indicators.
					e.printStackTrace();
					Toast.makeText(getActivity(), "没有更多内容!",
							Toast.LENGTH_SHORT).show();
					onLoad();
				}
				break;
			case 201:

				Toast.makeText(getActivity(), "网络请求失败!",
						Toast.LENGTH_SHORT).show();
				onLoad();
				break;
			case 400:
				String resultMore = msg.getData().getString("result");
				try {
					JSONObject jo = new JSONObject(resultMore);
					int status = jo.getInt("status");
					switch (status) {
					case 1:
						JSONArray array = jo.getJSONArray("data");
						// Appends after the existing records, so the next offset grows by the
						// number of records added here.
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							StoreBean bean = new StoreBean();
							bean.setId(obj.getString("cash_id"));
							bean.setTitle(obj.getString("cash_name"));
							bean.setContent(obj.getString("cash_des"));
							bean.setMoney(obj.getString("cash_cost"));
							String murl = obj.getString("cash_img");
							// An empty cash_img is replaced with a fixed default image address
							// before it is stored.
							if (murl == null || "".equals(murl)) {
								murl = "http://pic.58pic.com/58pic/15/15/26/42758PICPmd_1024.jpg";
							}
							bean.setImgUrl(murl);
							mDatas.add(bean);
						}
						// 加载列表。
						adapter.notifyDataSetChanged();
						onLoad();
						break;
					case 0:

						Toast.makeText(getActivity(), jo.getString("info"),
								Toast.LENGTH_SHORT).show();
						onLoad();

						break;
					case 2:

						Toast.makeText(getActivity(), jo.getString("info"),
								Toast.LENGTH_SHORT).show();
						onLoad();
						break;
					}
				} catch (JSONException e) {
					// Here only JSONException is caught; records appended before the failing one
					// stay in mDatas.
					Toast.makeText(getActivity(), "没有更多内容...",
							Toast.LENGTH_SHORT).show();
					onLoad();
					e.printStackTrace();
				}
				break;
			case 401:
				Toast.makeText(getActivity(), "网络请求失败!",
						Toast.LENGTH_SHORT).show();
				onLoad();
				break;
			default:
				break;
			}
		}
	};

	private void onLoad() {
		// The hh pattern gives a 12-hour clock with no AM/PM marker.
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd  hh:mm:ss");
		String date = sDateFormat.format(new java.util.Date());
		// Stops both indicators, since either a refresh or a load-more may be running.
		mListView.stopLoadMore();
		mListView.stopRefresh();
		mListView.setRefreshTime(date);
	}
}
