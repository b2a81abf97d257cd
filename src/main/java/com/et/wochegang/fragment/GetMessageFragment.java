/*
 * Shows a paged list of the user's message entries from the remote API, with pull-to-refresh and
 * load-more through XListView. onStart reads the stored token and calls onRefresh. onRefresh
 * requests the first page and reports to mHandler as what 200 or 201. onLoadMore requests the next
 * page, using the current list size as the offset, and reports as 400 or 401. The handler parses
 * the JSON into GetMessageBean objects in mDatas, which the adapter shows, and a tap sends a
 * read-mark request and opens MessageGetActivity with the item's id.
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

import com.et.wochegang.activity.MessageGetActivity;
import com.et.wochegang.adapter.CommonAdapter;
import com.et.wochegang.adapter.ViewHolderAdapter;
import com.et.wochegang.bean.GetMessageBean;
import com.et.wochegang.listtools.XListView;
import com.et.wochegang.threads.BaseDatePostThread;
import com.et.wochegang.threads.PostDateThreadNodialog;
import com.et.wochegang.tool.LoadDialogDao;
import com.et.wochegang.tool.LocationDatas;
import com.et.wochegang.tool.TimeCheck;
import com.et.wochegang_test.activity.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetMessageFragment extends Fragment implements
		XListView.IXListViewListener {
	private List<GetMessageBean> mDatas = new ArrayList<GetMessageBean>();
	private XListView mListView;
	private String getToken;
	/**
	 * Static, so the offset is shared by every instance of this fragment. It is reset to 0 on
	 * refresh and set to the row count on load-more.
	 */
	private static int mCount = 0;
	private static int mLimit = 10;
	/**
	 * Created only in intoItem after a successful first-page response. The load-more path calls
	 * notifyDataSetChanged on it, so a load-more result needs an earlier refresh result.
	 */
	private CommonAdapter<GetMessageBean> mAdapter;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The token is cleared here and read again in onStart, so each start uses the value stored
		// at that time.
		getToken = null;
		initView();
	}

	@Override
	public void onStart() {
		super.onStart();
		getToken = LocationDatas.getShare(getActivity(), "user_token");
		onRefresh();
	}

	private void intoItem() {

		mAdapter = new CommonAdapter<GetMessageBean>(getActivity(), mDatas,
				R.layout.money_message_item) {

			@Override
			public void convert(ViewHolderAdapter helper,
					GetMessageBean item) {
				helper.setText(R.id.money_message_name, item.getName());
				helper.setText(R.id.money_message_time, item.getTime());
				helper.setText(R.id.money_message_title, item.getTitle());
				helper.setText(R.id.money_message_phone, item.getPhone());
				// A read status of 1 selects the ems_bai icon; any other value, including 0,
				// selects ems.
				if (item.getTag() == 1) {
					helper.setImageResource(R.id.money_message_img,
							R.drawable.ems_bai);
				} else {
					helper.setImageResource(R.id.money_message_img,
							R.drawable.ems);
				}

			}
		};
		mListView.setAdapter(mAdapter);
	}

	private void initView() {
		mListView = (XListView) getActivity().findViewById(R.id.get_message_list);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long rowId) {
				// List positions run one ahead of mDatas, so position 1 maps to index 0.
				String id = mDatas.get(position - 1).getId();
				// 将该请求标记为已读
				String readUrl = "http://app-api.example/api.php"
						+ "?m=Member&a=readOrderMessage&user_token="
						+ getToken + "&order_id=" + id;
				// Codes 111 and 112 have no case in mHandler, so the handler does nothing with the
				// result of this request.
				PostDateThreadNodialog readThread = new PostDateThreadNodialog(
						getActivity(), mHandler, null, 111, 112);
				readThread.thread(readUrl);
				Intent intent = new Intent(getActivity(),
						MessageGetActivity.class);
				intent.putExtra("id", id);
				intent.putExtra("tags", "get");
				startActivity(intent);
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View getlayout = inflater.inflate(R.layout.get_message_list, container,
				false);
		return getlayout;
	}

	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Responses can arrive after the fragment has detached. With no activity there is no
			// context for toasts or adapters, so the message is dropped.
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
						// A refresh replaces the whole list, unlike the 400 branch, which appends.
						mDatas.clear();
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							GetMessageBean bean = new GetMessageBean();
							bean.setId(obj.getString("rob_id"));
							bean.setName(obj.getString("rob_linkman"));
							bean.setTime(TimeCheck.times(obj.getString("rob_time")));
							bean.setTitle(obj.getString("goods_title"));
							bean.setPhone(obj.getString("rob_phone"));
							bean.setTag(obj.getInt("item_read_status"));
							mDatas.add(bean);
						}
						// Rebuilds the adapter over the refilled mDatas and then stops the pull
						// indicators.
						intoItem();
						onLoad();
						break;

					case 0:
						onLoad();
						Toast.makeText(getActivity(), jo.getString("info"),
								Toast.LENGTH_SHORT).show();
						break;
					case 2:
						onLoad();
						Toast.makeText(getActivity(), jo.getString("info"),
								Toast.LENGTH_SHORT).show();
						break;
					}
				} catch (Exception e) {
					// Any parse error, such as a missing key or a non-JSON body, ends here and
					// still stops both indicators.
					onLoad();
					Toast.makeText(getActivity(), "没有相关内容!",
							Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				break;
			case 201:
				onLoad();
				Toast.makeText(getActivity(), "网络请求失败!", Toast.LENGTH_SHORT)
						.show();
				break;
			case 400:
				String result400 = msg.getData().getString("result");
				try {
					JSONObject jo = new JSONObject(result400);
					int status = jo.getInt("status");
					switch (status) {
					case 1:
						JSONArray array = jo.getJSONArray("data");
						// Appends the page after the existing rows, so earlier pages stay in
						// place.
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							GetMessageBean bean = new GetMessageBean();
							bean.setId(obj.getString("rob_id"));
							bean.setName(obj.getString("rob_linkman"));
							bean.setTime(TimeCheck.times(obj.getString("rob_time")));
							bean.setTitle(obj.getString("goods_title"));
							bean.setPhone(obj.getString("rob_phone"));
							bean.setTag(obj.getInt("item_read_status"));
							mDatas.add(bean);

						}
						mAdapter.notifyDataSetChanged();
						onLoad();
						break;

					case 0:
						onLoad();
						Toast.makeText(getActivity(), jo.getString("info"),
								Toast.LENGTH_SHORT).show();
						break;
					case 2:
						onLoad();
						Toast.makeText(getActivity(), jo.getString("info"),
								Toast.LENGTH_SHORT).show();
						break;
					}
				} catch (Exception e) {
					onLoad();
					Toast.makeText(getActivity(), "没有更多内容!",
							Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				break;
			case 401:
				onLoad();
				Toast.makeText(getActivity(), "网络请求失败!", Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}

	};


	@Override
	public void onRefresh() {
		// Resetting the offset makes the request start at the first row, for example
		// count=0&limit=10.
		mCount = 0;
		String url = "http://app-api.example/api.php"
				+ "?m=Member&a=getMyGoodsOrders&user_token="
				+ getToken
				+ "&count=" + mCount + "&limit=" + mLimit;
		// Only the refresh request shows a loading dialog; the load-more and read-mark requests
		// use the dialog-less thread.
		LoadDialogDao dial = new LoadDialogDao(getActivity(), "加载中...");
		BaseDatePostThread thread = new BaseDatePostThread(getActivity(),
				mHandler, dial, null, 200, 201);
		thread.thread(url);
	}

	@Override
	public void onLoadMore() {
		// Uses the number of rows already held as the offset. With 10 rows loaded, the request
		// sends count=10&limit=10 for the second page.
		mCount = mDatas.size();
		String url = "http://app-api.example/api.php"
				+ "?m=Member&a=getMyGoodsOrders&user_token="
				+ getToken
				+ "&count=" + mCount + "&limit=" + mLimit;
		
		PostDateThreadNodialog thread = new PostDateThreadNodialog(getActivity(),
				mHandler, null, 400, 401);
		thread.thread(url);
	}
	/**
	 * One helper serves both the refresh and load-more paths, so it stops both indicators
	 * whichever request finished.
	 */
	private void onLoad() {
		
		mListView.stopLoadMore();
		mListView.stopRefresh();
		mListView.setRefreshTime("刚刚");
	}
}
