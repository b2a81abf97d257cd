/*
 * Shows a paged list of exchange records fetched from the server for the token saved under
 * "user_token". onStart calls onRefresh, which asks for the first page. Pulling up calls
 * onLoadMore, which asks for the page that starts after the records already held. Both pass
 * mHandler and a pair of codes to PostDateThreadNodialog. The handler reads 200/400 as response
 * text and 201/401 as network failures. A refresh fills mDatas and builds a new adapter, a
 * load-more appends and notifies the existing adapter, and every branch that handles a message
 * ends in onLoad.
 */
package com.et.wochegang.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.et.wochegang.adapter.CommonAdapter;
import com.et.wochegang.adapter.ViewHolderAdapter;
import com.et.wochegang.bean.DuiHuanJiLuBean;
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

/**
 * 兑换记录
 */
public class JiFenDuiHuanFragment extends Fragment implements
		XListView.IXListViewListener {

	/**
	 * Holds the records the adapter shows: a refresh replaces them and a load-more appends to
	 * them.
	 */
	private List<DuiHuanJiLuBean> mDatas = new ArrayList<DuiHuanJiLuBean>();
	private CommonAdapter<DuiHuanJiLuBean> mAdapter;
	private XListView mListView;

	/**
	 * Set in onViewCreated, before onStart sends the first request, and sent as the user_token
	 * query parameter.
	 */
	private String getToken;

	/**
	 * Offset sent as count; it is static, so every instance of this class shares one value.
	 */
	private static int mCount = 0;
	private static final int mLimit = 10;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.jifen_duihuan, container, false);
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
		// Runs each time the fragment starts, so coming back to it reloads the first page.
		onRefresh();
	}
	
	

	private void initView() {
		// Found through the activity rather than the fragment's own view.
		mListView = (XListView) getActivity().findViewById(R.id.jifen_list_dhjl);
		// Turns on the pull-up footer that calls onLoadMore.
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		
	}
	
	/**
	 * Builds a new adapter over mDatas that writes each record's title, content and cost into a
	 * jifen_dqjf_item row; it is called after every successful refresh.
	 */
	private void intoItem() {
		mListView.setAdapter(mAdapter = new CommonAdapter<DuiHuanJiLuBean>(
				getActivity(), mDatas, R.layout.jifen_dqjf_item) {
			@Override
			public void convert(ViewHolderAdapter helper,
					DuiHuanJiLuBean item) {
				helper.setText(R.id.jifen_dqjf_item_title, item.getTitle());
				helper.setText(R.id.jifen_dqjf_item_content, item.getContent());
				helper.setText(R.id.jifen_dqjf_item_money, item.getMoney());
			}
		});
	}

	@Override
	public void onRefresh() {
		// With mLimit 10, the first request asks for count=0&limit=10.
		mCount = 0;
		String url = "http://api.example/api.php?m=Member&a=cashLog&user_token="
				+ getToken + "&count=" + mCount + "&limit=" + mLimit;
		PostDateThreadNodialog thread = new PostDateThreadNodialog(
				getActivity(), mHandler, 200, 201);
		thread.thread(url);
	}

	@Override
	public void onLoadMore() {
		// The next page starts after the records already loaded; with 10 shown, the request asks
		// for count=10&limit=10.
		mCount = mDatas.size();
		String url = "http://api.example/api.php?m=Member&a=cashLog&user_token="
				+ getToken + "&count=" + mCount + "&limit=" + mLimit;
		PostDateThreadNodialog thread = new PostDateThreadNodialog(
				getActivity(), mHandler, 400, 401);
		thread.thread(url);
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A response can arrive after the fragment has left its activity; the Toasts and
			// adapter code below need a non-null activity.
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
						// A refresh replaces the old records instead of adding to them.
						mDatas.clear();
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							DuiHuanJiLuBean bean = new DuiHuanJiLuBean();
							bean.setId(obj.getString("cash_id"));
							bean.setTitle(obj.getString("cash_name"));
							bean.setContent(obj.getString("cash_des"));
							bean.setMoney(obj.getString("cash_cost"));
							bean.setImgUrl(obj.getString("cash_img"));
							mDatas.add(bean);
						}
						intoItem();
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
					e.printStackTrace();
					Toast.makeText(getActivity(), "没有相关内容!",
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

						// Appends after the existing records, so the offsets of later load-more
						// requests keep growing.
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							DuiHuanJiLuBean bean = new DuiHuanJiLuBean();
							bean.setId(obj.getString("cash_id"));
							bean.setTitle(obj.getString("cash_name"));
							bean.setContent(obj.getString("cash_des"));
							bean.setMoney(obj.getString("cash_cost"));
							bean.setImgUrl(obj.getString("cash_img"));
							mDatas.add(bean);
						}
						// Relies on mAdapter from an earlier successful refresh.
						mAdapter.notifyDataSetChanged();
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
					e.printStackTrace();
					Toast.makeText(getActivity(), "没有更多内容!",
							Toast.LENGTH_SHORT).show();
					onLoad();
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
		// Stops both the load-more and refresh indicators, since either one may be running.
		mListView.stopLoadMore();
		mListView.stopRefresh();
		mListView.setRefreshTime(date);
	}
}
