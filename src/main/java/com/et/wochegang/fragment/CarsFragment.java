/*
 * Shows the user's own vehicle listings in a paged pull-to-refresh list, optionally filtered by a
 * plate keyword. onActivityCreated reads the saved token and calls getUrl for the first page,
 * whose reply reaches mHandler as message 200 or 201. Pull-down refresh and the search button both
 * clear the list and call getUrl again with a loading dialog. Pull-up load-more requests the next
 * page from an offset, and its reply comes back as 10 or 11. Both reply paths parse JSON rows into
 * ZhaoCheYuanBean objects appended to mDatas, which the adapter renders, and both finish with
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.et.wochegang.activity.ZcyContentActivity;
import com.et.wochegang.adapter.CommonAdapter;
import com.et.wochegang.adapter.ViewHolderAdapter;
import com.et.wochegang.bean.ZhaoCheYuanBean;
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

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarsFragment extends Fragment implements XListView.IXListViewListener {
	private Button done;
	/**
	 * Shared by the adapter, the item click handler and both reply paths; its size is also the
	 * offset for the next page.
	 */
	private List<ZhaoCheYuanBean> mDatas = new ArrayList<ZhaoCheYuanBean>();
	private CommonAdapter<ZhaoCheYuanBean> mAdapter; // 适配器
	private XListView mListView;
	private EditText carsNum;
	/**
	 * Page size sent as the limit on every request.
	 */
	private static final int mLimit = 10;
	/**
	 * Static, so one value is shared by every instance of this fragment; getUrl resets it to 0 and
	 * onLoadMore sets it to the list size before building the URL.
	 */
	private static int mCount = 0; // 分页计数;

	private String getToken;//token
	private TextView numTV;//我的车源条数
	/**
	 * Stays null until the search button is pressed, so the first request puts a null keyword;
	 * after that, refresh and load-more reuse the last entered text.
	 */
	private String getCarsNum;//车牌号关键字
	private String getCarsId;//记录点击是哪一条车源

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.mycar_cars, container, false);
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getToken = null;
		// The token is read before initView and getUrl because every request URL embeds it.
		getToken = LocationDatas.getShare(getActivity(), "user_token");
		initView();
		// The first load passes no loading dialog, unlike onRefresh.
		getUrl(null);
	}

	private void initView() {
		carsNum = (EditText) getActivity().findViewById(
				R.id.mycars_two_carsnum); // 车牌号
		done = (Button) getActivity().findViewById(
				R.id.mycars_two_carsnum_done);
		numTV = (TextView) getActivity().findViewById(
				R.id.mycars_two_num);//我的车源条数
		mListView = (XListView) getActivity().findViewById(R.id.cars_lists);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The click position is treated as one-based, and position 0 maps to the first
				// item; a position past the end maps to the last, e.g. with 3 items position 4
				// becomes 3 and reads mDatas index 2.
				if (position < 1) {
					position = 1;
				} else if (position > mDatas.size()) {
					position = mDatas.size();
				}
				getCarsId = mDatas.get(position - 1).getCarsId();//点击车源条对应的车源id
				Intent intent = new Intent(getActivity(), ZcyContentActivity.class);
				intent.putExtra("tag", "me");
				intent.putExtra("id", getCarsId);
				startActivity(intent);
			}
		});

		// 验证
		done.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				getCarsNum = carsNum.getText().toString();
				// Empty input only shows a toast; any other text restarts from the first page with
				// that keyword through onRefresh.
				if (getCarsNum == null || "".equals(getCarsNum)) {
					Toast.makeText(getActivity(), "请输入车牌号!",
							Toast.LENGTH_SHORT).show();
				} else {
					onRefresh();
				}

			}
		});
	}

	/** 适配器 */
	private void setAdapter() {
		// Called after every first-page reply, so each time a new adapter is bound over the same
		// mDatas list.
		mListView.setAdapter(mAdapter = new CommonAdapter<ZhaoCheYuanBean>(
				getActivity(), mDatas, R.layout.cheyuan_item) {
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

	private void onLoad() {

		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd  hh:mm:ss");
		String date = sDateFormat.format(new Date());
		// Both indicators are stopped because onLoad ends refresh and load-more replies alike.
		mListView.stopLoadMore();
		mListView.stopRefresh();
		mListView.setRefreshTime(date);
	}

	@Override
	public void onRefresh() {
		// Clearing first makes the 200 reply append into an empty list, and notifying at once
		// hides stale rows during the wait; before the first reply there is no adapter to notify.
		mDatas.clear();
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		LoadDialogDao dial = new LoadDialogDao(getActivity(), "加载中...");
		getUrl(dial);
	}

	@Override
	public void onLoadMore() {

		// Offset equals the rows already loaded, e.g. after two full pages 20 rows give
		// count=20&limit=10.
		mCount = mDatas.size();
		String url = "http://freight.example/api.php?" + "m=Car&a=getMySourceList&user_token=" + getToken
				+ "&count=" + mCount + "&limit=" + mLimit;
		AjaxParams params = new AjaxParams();
		params.put("keyword", getCarsNum);
		// Uses the thread without a dialog; 10 reports a reply and 11 a failure.
		PostDateThreadNodialog thread = new PostDateThreadNodialog(
				getActivity(), mHandler, params, 10, 11);
		thread.thread(url);
	}

	public void getUrl(LoadDialogDao dial) {
		// Always restarts at offset 0; replies come back as 200 or 201.
		mCount = 0;
		String url = "http://freight.example/api.php?" + "m=Car&a=getMySourceList&user_token=" + getToken
				+ "&count=" + mCount + "&limit=" + mLimit;
		AjaxParams params = new AjaxParams();
		params.put("keyword", getCarsNum);
		BaseDatePostThread thread = new BaseDatePostThread(getActivity(),
				mHandler, dial, params, 200, 201);
		thread.thread(url);
	}

	// 网络数据获取
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Replies can arrive after the fragment has left its activity; they are dropped so no
			// Toast or view work runs without one.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case 10:
				Bundle b = msg.getData();
				String result = b.getString("result");
				try {
					JSONObject jo = new JSONObject(result);
					int status = jo.getInt("status");
					// Status 1 appends rows, 0 and 2 show the server's info text, and any other
					// status changes nothing.
					switch (status) {
					case 1:
						JSONArray array = jo.getJSONArray("data");
						for (int i = 0; i < array.length(); i++) {
							ZhaoCheYuanBean bean = new ZhaoCheYuanBean();
							JSONObject jj = array.getJSONObject(i);

							//时间
							String time = jj.getString("source_time");
							// An empty source_time is formatted as "0" through TimeCheck.times.
							if (!"".equals(time)) {
								time = TimeCheck.times(time);
							} else {
								time = TimeCheck.times("0");
							}
							bean.setTime(time);
							//起始城市
							StringBuffer sb = new StringBuffer();
							// Builds province-city with an optional area, e.g. "A","B","" gives
							// "A-B" and "A","B","C" gives "A-B-C".
							sb.append(jj.getString("start_pro"));
							sb.append("-"+jj.getString("start_city"));
							if (!"".equals(jj.getString("start_area"))) {
								sb.append("-"+jj.getString("start_area"));
							}
							bean.setStart_city(sb.toString());
							//目的地
							StringBuffer sb2 = new StringBuffer();
							sb2.append(jj.getString("end_pro"));
							sb2.append("-"+jj.getString("end_city"));
							if (!"".equals(jj.getString("end_area"))) {
								sb2.append("-"+jj.getString("end_area"));
							}
							bean.setEnd_city(sb2.toString());
							
							bean.setType(jj.getString("cars_type_name"));//类型
							bean.setLength(jj.getString("cars_length"));//车长
							bean.setWeight(jj.getString("cars_weight"));//吨位
							bean.setCarsId(jj.getString("source_id"));//车源id
							mDatas.add(bean);
						}
						break;
					case 0:
						Toast.makeText(getActivity(), jo.getString("info"),
								Toast.LENGTH_SHORT).show();
						break;
					case 2:
						Toast.makeText(getActivity(), jo.getString("info"),
								Toast.LENGTH_SHORT).show();
						break;
					}
				} catch (Exception e) {
					Toast.makeText(getActivity(), "没有更多内容!",
							Toast.LENGTH_SHORT).show();
					onLoad();
					e.printStackTrace();
				}
				// Notifies after success and failure alike, so rows appended before an exception
				// are still shown.
				mAdapter.notifyDataSetChanged();
				onLoad();
				break;
			case 11:
				Toast.makeText(getActivity(), "加载失败,请重试!",
						Toast.LENGTH_SHORT).show();
				onLoad();
				break;
			case 200:
				Bundle b2 = msg.getData();
				String result2 = b2.getString("result");
				try {
					JSONObject jo = new JSONObject(result2);
					// Same row parsing as message 10, but only JSONException is caught here.
					int status = jo.getInt("status");
					switch (status) {
					case 1:
						JSONArray array = jo.getJSONArray("data");
						for (int i = 0; i < array.length(); i++) {
							ZhaoCheYuanBean bean = new ZhaoCheYuanBean();
							JSONObject jj = array.getJSONObject(i);
							String time = jj.getString("source_time");
							if (!"".equals(time)) {
								time = TimeCheck.times(time);
							} else {
								time = TimeCheck.times("0");
							}
							bean.setTime(time);

							StringBuffer sb = new StringBuffer();
							sb.append(jj.getString("start_pro"));
							sb.append("-"+jj.getString("start_city"));
							if (!"".equals(jj.getString("start_area"))) {
								sb.append("-"+jj.getString("start_area"));
							}
							bean.setStart_city(sb.toString());
							
							StringBuffer sb2 = new StringBuffer();
							sb2.append(jj.getString("end_pro"));
							sb2.append("-"+jj.getString("end_city"));
							if (!"".equals(jj.getString("end_area"))) {
								sb2.append("-"+jj.getString("end_area"));
							}
							bean.setEnd_city(sb2.toString());
							bean.setType(jj.getString("cars_type_name"));//类型
							bean.setLength(jj.getString("cars_length"));//车长
							bean.setWeight(jj.getString("cars_weight"));//吨位
							bean.setCarsId(jj.getString("source_id"));//车源id
							mDatas.add(bean);
						}
						break;
					case 2:
						Toast.makeText(getActivity(), jo.getString("info"),
								Toast.LENGTH_SHORT).show();
						break;
					case 0:
						Toast.makeText(getActivity(), jo.getString("info"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// 首次加载时适配器尚未创建
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
					Toast.makeText(getActivity(), "未找到我的车源!",
							Toast.LENGTH_SHORT).show();
				}
				// The adapter is bound after each first-page reply, parsed or not, so the list is
				// attached even when nothing was found.
				setAdapter();
				onLoad();
				break;
			case 201:
				// A failed first-page request leaves mDatas as it was; after onRefresh it is
				// already empty.
				Toast.makeText(getActivity(), "数据获取失败!",
						Toast.LENGTH_SHORT).show();
				onLoad();
				break;
			}
		};
	};
}
