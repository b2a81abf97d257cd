/*
 * Shows the user's current points total and a paged list of redeemable items from the remote API,
 * with pull-to-refresh and load-more through XListView. The token is read once when the view is
 * created, and every onStart calls onRefresh. Refresh results reach mHandler as what 200 or 201
 * and replace mDatas. Load-more results arrive as 400 or 401 and append to it, and both update the
 * total from the same response. Tapping a row passes that item's fields to JifenStoreActivity.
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
import android.widget.TextView;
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
import org.json.JSONObject;

public class JiFenDangQianFragment extends Fragment implements
		XListView.IXListViewListener {
	private StoreAllAdapter adapter;
	private XListView mListView;
	private List<StoreBean> mDatas = new ArrayList<StoreBean>();
	private TextView total;

	private String getToken;

	/**
	 * Static, so the offset is shared by all instances. onRefresh sets it to 0 and onLoadMore sets
	 * it to the current row count.
	 */
	private static int mCount = 0;
	private static int mLimit = 10;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.jifen_dqjf_list, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getToken = null;
		// Read only here, so a token stored later is picked up only after the view is created
		// again.
		getToken = LocationDatas.getShare(getActivity(), "user_token");
		initView();
	}

	@Override
	public void onStart() {
		super.onStart();
		onRefresh();
	}

	private void initView() {
		total = (TextView) getActivity().findViewById(R.id.jifen_total);
		mListView = (XListView) getActivity().findViewById(R.id.jifen_list_dqjf);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long rowId) {
				// Clamps the position into 1..mDatas.size() before subtracting one. With 3 rows,
				// position 0 becomes index 0 and position 5 becomes index 2.
				if (position < 1) {
					position = 1;
				}else if(position > mDatas.size()){
					position = mDatas.size();
				}
				Intent intent = new Intent(getActivity(),
						JifenStoreActivity.class);
				intent.putExtra("id", mDatas.get(position - 1).getId());
				intent.putExtra("title", mDatas.get(position - 1).getTitle());
				intent.putExtra("content", mDatas.get(position - 1).getContent());
				intent.putExtra("imgUrl", mDatas.get(position - 1).getImgUrl());
				intent.putExtra("money", mDatas.get(position - 1).getMoney());
				startActivity(intent);
			}
		});
	}

	private void onLoad() {
		// hh is the 12-hour clock field, so 14:05 shows as 02:05 with no AM/PM marker. The pattern
		// also has two spaces between the date and the time.
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd  hh:mm:ss");
		String date = sDateFormat.format(new Date());
		mListView.stopLoadMore();
		mListView.stopRefresh();
		mListView.setRefreshTime(date);
	}

	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Responses may arrive after the fragment has detached. With no activity there is no
			// context for toasts, so the message is dropped.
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
						// Here data is an object holding the points score and the cash array of
						// items, not a bare array.
						JSONObject jj = jo.getJSONObject("data");
						total.setText(jj.getString("score"));
						JSONArray array = jj.getJSONArray("cash");
						mDatas.clear();
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							StoreBean bean = new StoreBean();
							bean.setId(obj.getString("cash_id"));
							bean.setTitle(obj.getString("cash_name"));
							bean.setContent(obj.getString("cash_des"));
							bean.setImgUrl(obj.getString("cash_img"));
							bean.setMoney(obj.getString("cash_cost"));
							mDatas.add(bean);
						}
						// A new adapter is built on each refresh. The 400 branch calls
						// notifyDataSetChanged on it, so a load-more result needs an earlier
						// successful refresh.
						adapter = new StoreAllAdapter(getActivity(), mDatas);
						mListView.setAdapter(adapter);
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
				} catch (Exception e) {
					// Any parse error, such as a missing key or a non-JSON body, shows a message
					// and still stops the indicators.
					Toast.makeText(getActivity(), "没有相关内容!",
							Toast.LENGTH_SHORT).show();
					onLoad();
					e.printStackTrace();
				}
				break;
			case 201:
				Toast.makeText(getActivity(), "网络请求失败!", Toast.LENGTH_SHORT)
						.show();
				onLoad();
				break;
			case 400:
				String result400 = msg.getData().getString("result");
				try {
					JSONObject jo = new JSONObject(result400);
					int status = jo.getInt("status");
					switch (status) {
					case 1:
						JSONObject jj = jo.getJSONObject("data");
						// The total is updated from every page, so it stays current even when only
						// more rows are loaded.
						total.setText(jj.getString("score"));
						JSONArray array = jj.getJSONArray("cash");
						// Appends to the existing rows instead of clearing them, so earlier pages
						// remain.
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							StoreBean bean = new StoreBean();
							bean.setId(obj.getString("cash_id"));
							bean.setTitle(obj.getString("cash_name"));
							bean.setContent(obj.getString("cash_des"));
							bean.setImgUrl(obj.getString("cash_img"));
							bean.setMoney(obj.getString("cash_cost"));
							mDatas.add(bean);
						}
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
				} catch (Exception e) {
					Toast.makeText(getActivity(), "没有更多内容!",
							Toast.LENGTH_SHORT).show();
					onLoad();
					e.printStackTrace();
				}
				break;
			case 401:
				Toast.makeText(getActivity(), "网络请求失败!", Toast.LENGTH_SHORT)
						.show();
				onLoad();
				break;

			}
		}

	};

	@Override
	public void onRefresh() {
		mCount = 0;
		// For example, count=0&limit=10 requests the first ten items.
		String url = "http://app-api.example/api.php"
				+ "?m=Member&a=currentScore&user_token="
				+ getToken
				+ "&count="
				+ mCount + "&limit=" + mLimit;

		// Reports with codes 200 and 201, which send the result to the branch of mHandler that
		// replaces the list.
		PostDateThreadNodialog thread = new PostDateThreadNodialog(
				getActivity(), mHandler, 200, 201);
		thread.thread(url);
	}

	@Override
	public void onLoadMore() {
		// With 10 rows loaded, this sends count=10&limit=10 for the next page.
		mCount = mDatas.size();
		String url = "http://app-api.example/api.php"
				+ "?m=Member&a=currentScore&user_token="
				+ getToken
				+ "&count="
				+ mCount+ "&limit=" + mLimit;

		PostDateThreadNodialog thread = new PostDateThreadNodialog(
				getActivity(), mHandler, 400, 401);
		thread.thread(url);
	}

}
