/*
 * Shows a paged list of orders fetched from a server for the stored user token, with
 * pull-to-refresh, load-more, tap to open a detail screen and long-press to delete after a confirm
 * dialog. Each request is a worker-thread object given mHandler and a pair of message codes, and
 * handleMessage branches on those codes: 200/201 for the first page, 400/401 for the next page,
 * 10/11 for a delete. The rows live in mDatas, which the adapter and both click listeners share.
 * onActivityCreated wires the list view, then onStart reads the token and loads the first page.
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
import android.widget.Toast;

import com.et.wochegang.activity.MoneyMessageContent;
import com.et.wochegang.adapter.CommonAdapter;
import com.et.wochegang.adapter.ViewHolderAdapter;
import com.et.wochegang.bean.SendMessageBean;
import com.et.wochegang.dialog.CommitDialog;
import com.et.wochegang.listtools.XListView;
import com.et.wochegang.threads.BaseDatePostThread;
import com.et.wochegang.threads.PostDateThreadNodialog;
import com.et.wochegang.tool.LoadDialogDao;
import com.et.wochegang.tool.LocationDatas;
import com.et.wochegang.tool.TimeCheck;
import com.et.wochegang_test.activity.R;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own pull-to-refresh and load-more listener, so the list view calls onRefresh and
 * onLoadMore here.
 */
public class SendMessageFragment extends Fragment implements XListView.IXListViewListener{
	/**
	 * 我的信息
	 */
	private String getToken;
	/**
	 * Page size, sent as limit on every list request.
	 */
	private static final int mLimit=10;
	/**
	 * Offset sent as count: 0 on refresh, or the number of rows already held on load more, e.g. 20
	 * after two full pages of 10.
	 */
	private int mCount=0;
	private XListView mListView;
	/**
	 * Backing rows: refresh replaces them and load more appends to them.
	 */
	private List<SendMessageBean> mDatas=new ArrayList<SendMessageBean>();
	private CommonAdapter<SendMessageBean> mAdapter;
	/**
	 * Order id of the last long-pressed row, read when the confirm button is clicked.
	 */
	private String id;
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// onStart runs after this callback and reads the token before any URL is built.
		getToken=null;
		// initView finds the list through the activity's view tree, so it needs the layout from
		// onCreateView to be attached already.
		initView();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Reading the token and refreshing on every start reloads the first page whenever the
		// fragment becomes visible again.
		getToken=LocationDatas.getShare(getActivity(), "user_token");
		onRefresh();
	}

	/**
	 * 填充信息
	 */
	private void intoItem() {
		// A new adapter is made each time a first page parses; it wraps mDatas, so later appends
		// only need notifyDataSetChanged.
		mListView.setAdapter(mAdapter = new CommonAdapter<SendMessageBean>(getActivity(),mDatas , R.layout.money_message2_item)
			{
				@Override
				public void convert(ViewHolderAdapter helper, SendMessageBean item) {
					helper.setText(R.id.money_message2_name, item.getName());
					helper.setText(R.id.money_message2_time, item.getTime());
					helper.setText(R.id.money_message2_title, item.getTitle());
					helper.setText(R.id.money_message2_phone, item.getPhone());
				}
			});
	}
	private void initView() {
		mListView=(XListView) getActivity().findViewById(R.id.send_message_list);
		// Shows the load-more footer so that onLoadMore can fire.
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long rowId) {
				// position - 1 skips the list header
				id=mDatas.get(position-1).getId();
				
				// The dialog's buttons are looked up inside this inflated view, not the activity.
				final View vi=View.inflate(getActivity(), R.layout.dialog_delete_msg, null);
				final CommitDialog cd=new CommitDialog(getActivity(), vi);
				cd.setCanceledOnTouchOutside(false);
				cd.show();
				
				Button done=(Button) vi.findViewById(R.id.msg_delete_done);
				done.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The reply arrives as code 10, or 11 on failure; a status of 1 then
						// reloads the first page.
						String url="http://api.example/api.php?m=Member&a=deleteOrder&user_token="+getToken;
						AjaxParams params=new AjaxParams();
						params.put("order_id", id);
						PostDateThreadNodialog thread=new PostDateThreadNodialog(getActivity(), mHandler, params, 10, 11);
						thread.thread(url);
						// Closed as soon as the request is sent, before any reply.
						cd.dismiss();
					}
				});
				Button cancel=(Button) vi.findViewById(R.id.msg_delete_cancel);
				cancel.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						cd.dismiss();						
					}
				});
				
				return true;
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long rowId) {
				// This local id shadows the field, so a tap leaves the long-press id untouched.
				String id=mDatas.get(position-1).getId();
				Intent intent=new Intent(getActivity(),MoneyMessageContent.class);
				intent.putExtra("id", id);
				startActivity(intent);
			}
		});
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment system adds the returned view to the
		// container itself.
		View sendlayout=inflater.inflate(R.layout.send_message_list, container,false);
		return sendlayout;
	}
	@Override
	public void onRefresh() {
		mCount = 0;
		String url="http://api.example/api.php?m=Member&a=getMyGoodsOrders"
		+"&user_token="+getToken+"&count="+mCount+"&limit="+mLimit+"&is_receive=1";
		LoadDialogDao dial=new LoadDialogDao(getActivity(), "加载中...");
		// First-page load with a loading dialog; its reply comes back as 200, or 201 on failure.
		BaseDatePostThread thread=new BaseDatePostThread(getActivity(), mHandler, dial, null, 200, 201);
		thread.thread(url);
	}

	/**
	 * Stops both indicators, so one helper ends either a refresh or a load more.
	 */
	private void onLoad() {
		mListView.stopLoadMore();
		mListView.stopRefresh();
		mListView.setRefreshTime("刚刚");
	}
	@Override
	public void onLoadMore() {
		// Offset equals the rows already held, so the server returns the next slice.
		mCount=mDatas.size();
		String url="http://api.example/api.php?m=Member&a=getMyGoodsOrders"
				+"&user_token="+getToken+"&count="+mCount+"&limit="+mLimit+"&is_receive=1";
		// No dialog here; the list footer shows progress instead.
		PostDateThreadNodialog thread=new PostDateThreadNodialog(getActivity(), mHandler, null, 400, 401);
		thread.thread(url);
	}
	Handler mHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			// A reply can arrive after the fragment is detached, when getActivity is null, and it
			// is then dropped before any toast needs a context.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case 200:
				String result = msg.getData().getString("result");
				try {
					JSONObject jo = new JSONObject(result);
					// Status 1 carries rows in data; 0 and 2 carry a message in info that is shown
					// as a toast.
					int status = jo.getInt("status");
					switch (status) {
					case 0:
						onLoad();
						Toast.makeText(getActivity(), jo.getString("info"),
								Toast.LENGTH_SHORT).show();
						break;

					case 1:
						JSONArray array = jo.getJSONArray("data");
						// Cleared first so a refresh replaces the rows instead of adding to them.
						mDatas.clear();
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							SendMessageBean bean = new SendMessageBean();
							bean.setId(obj.getString("rob_id"));
							bean.setName(obj.getString("rob_linkman"));
							// rob_time goes through TimeCheck.times before it is stored for
							// display.
							bean.setTime(TimeCheck.times(obj.getString("rob_time")));
							bean.setTitle(obj.getString("goods_title"));
							bean.setPhone(obj.getString("rob_phone"));
							mDatas.add(bean);
						}
	
						intoItem();
						onLoad();
						
						break;
					case 2:
						onLoad();
						Toast.makeText(getActivity(), jo.getString("info"),
								Toast.LENGTH_SHORT).show();
						break;
	
					}
				} catch (Exception e) {
					// Any failure, such as a missing key or a null result string, ends the
					// indicators and shows a no-content toast.
					onLoad();
					Toast.makeText(getActivity(),"没有相关内容!", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				break;
			case 201:
				onLoad();
				Toast.makeText(getActivity(),"网络请求失败!", Toast.LENGTH_SHORT).show();
				break;
			case 10:
				 // Reuses the result variable declared under case 200, since all cases of a switch
				 // share one scope.
				 result = msg.getData().getString("result");
				try {
					JSONObject jo = new JSONObject(result);
					switch (jo.getInt("status")) {
					case 1:
						// Reloading after a delete removes the row from view and resets the offset
						// to 0.
						onRefresh();
						Toast.makeText(getActivity(), jo.getString("info"),
								Toast.LENGTH_SHORT).show();
	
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
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 11:
				Toast.makeText(getActivity(),"删除信息请求失败,请重试!", Toast.LENGTH_SHORT).show();
				break;
				
			case 400:
				String result2=msg.getData().getString("result");
				try {
					JSONObject jo = new JSONObject(result2);
					int status = jo.getInt("status");
					switch (status) {
					case 0:
						onLoad();
						Toast.makeText(getActivity(), jo.getString("info"), Toast.LENGTH_SHORT).show();
						break;
	
					case 1:
						JSONArray array = jo.getJSONArray("data");
						// Rows are appended after the existing ones; an empty data array leaves
						// the list as it is.
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
								SendMessageBean bean = new SendMessageBean();
								bean.setId(obj.getString("rob_id"));
								bean.setName(obj.getString("rob_linkman"));
								bean.setTime(TimeCheck.times(obj.getString("rob_time")));
								bean.setTitle(obj.getString("goods_title"));
								bean.setPhone(obj.getString("rob_phone"));
								mDatas.add(bean);
						}
						// mAdapter was created by intoItem when a first page parsed.
						mAdapter.notifyDataSetChanged();
						onLoad();		
						break;
					case 2:
						onLoad();
						Toast.makeText(getActivity(), jo.getString("info"), Toast.LENGTH_SHORT).show();
						
						break;
					}
				} catch (Exception e) {
					onLoad();
					// On a parse failure the toast reports that there is no more content.
					Toast.makeText(getActivity(),"没有更多内容!", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				break;
			case 401:
				onLoad();
				Toast.makeText(getActivity(),"网络请求失败!", Toast.LENGTH_SHORT).show();
				break;
			}
			
		};
	};
}
