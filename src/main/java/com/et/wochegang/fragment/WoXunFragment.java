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

import com.et.wochegang.activity.WebViewActivity;
import com.et.wochegang.adapter.CommonAdapter;
import com.et.wochegang.adapter.ViewHolderAdapter;
import com.et.wochegang.bean.NoticeBean;
import com.et.wochegang.listtools.XListView;
import com.et.wochegang.threads.PostDateThreadNodialog;
import com.et.wochegang_test.activity.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Notice list with pull-to-refresh and load-more. Pages are requested by offset (count) and page
 * size mLimit, and every reply arrives on mHandler.
 */
public class WoXunFragment extends Fragment implements XListView.IXListViewListener {
	private XListView mListView;
	private CommonAdapter<NoticeBean> mAdapter;
	private int mCOUNT=0;
	private static final int mLimit =10;
	private List<NoticeBean> mDatas = new ArrayList<NoticeBean>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View myLayout = inflater.inflate(R.layout.ptgg_2_activity, container, false);
		
		
		return myLayout;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	}
	
	/**
	 * A new adapter over mDatas is built on each successful refresh, while load-more only notifies
	 * the existing one. So mAdapter is non-null only after a refresh reply with status 1.
	 */
	private void intoItem() {
		 mAdapter = new CommonAdapter<NoticeBean>(getActivity(), mDatas, R.layout.ptgg_item)
	        {
	                @Override
	                public void convert(ViewHolderAdapter helper, NoticeBean item)
	                {
	                	helper.setText(R.id.ptgg_item_title, item.getTitle());
	                	helper.setText(R.id.ptgg_item_content,item.getmContent());
	                        
	                }
	        };
	        
	   mListView.setAdapter(mAdapter);
	   
	}

	@Override
	public void onStart() {
		super.onStart();
		// The list reloads from offset 0 every time the fragment starts, so returning from a
		// notice shows it from the top.
		onRefresh();
	}
	private void initView() {
		mListView = (XListView) getActivity().findViewById(R.id.ptgg2_list);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int arg2, long id) {
				// List positions are one higher than mDatas indexes and are clamped to
				// 1..mDatas.size(), so a tap outside that range opens the first or last notice.
				if(arg2<1){
					arg2 = 1;
				}else if(arg2>mDatas.size()){
					arg2 = mDatas.size();
				}
				String id1 = mDatas.get(arg2-1).getId();
				Intent intent = new Intent(getActivity(),WebViewActivity.class);
				intent.putExtra("id", id1);
				startActivity(intent);
				
			//标记公告为已读
			String url = "http://service.example/api.php?m=Member&a=readNotice&notice_id="+id1;
			// Codes 111 and 112 have no case in mHandler, so the read-mark reply is ignored.
			PostDateThreadNodialog thread = new PostDateThreadNodialog(getActivity(), mHandler, null,111, 112);
			thread.thread(url);
			}
		});
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
	}

	@Override
	public void onRefresh() {
		// Offset 0 makes the reply replace the list, because case 200 clears mDatas.
		mCOUNT = 0;
		String url = "http://service.example/api.php?m=Member&a=listNotice&count="+mCOUNT+"&limit="+mLimit;
		PostDateThreadNodialog thread = new PostDateThreadNodialog(getActivity(), mHandler, null,200, 201);
		thread.thread(url);
	}

	@Override
	public void onLoadMore() {
		// The offset is the number already loaded: with 20 notices shown, count=20&limit=10 asks
		// for the next ten.
		mCOUNT=mDatas.size();
		String url = "http://service.example/api.php?m=Member&a=listNotice&count="+mCOUNT+"&limit="+mLimit;
		PostDateThreadNodialog thread = new PostDateThreadNodialog(getActivity(), mHandler, null,10, 11);
		thread.thread(url);
	}
	
	/**
	 * Both indicators are stopped, since either a refresh or a load-more may be running.
	 */
	private void onLoad() {
		mListView.stopLoadMore();
		mListView.stopRefresh();
		mListView.setRefreshTime("刚刚");
	}
	
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Replies can arrive after the fragment is detached; without an activity there is
			// nothing to update or toast.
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
						// The list is cleared only once the data array has been read, so an error
						// reply keeps the old list.
						mDatas.clear();
						for(int i=0;i<array.length();i++){
							JSONObject object = array.getJSONObject(i);
							NoticeBean bean = new NoticeBean();
							bean.setId(object.getString("notice_id"));
							bean.setTitle(object.getString("notice_title"));
							bean.setmContent(object.getString("notice_content"));
							mDatas.add(bean);
						}
						intoItem();
						onLoad();
							break;
					case 0:
						onLoad();
						Toast.makeText(getActivity(), jo.getString("info"), Toast.LENGTH_SHORT).show();
							break;
					case 2:
						onLoad();
						Toast.makeText(getActivity(), jo.getString("info"), Toast.LENGTH_SHORT).show();
							break;
					}
				} catch (Exception e) {
					// Any parse failure, including a missing "data" array, ends the refresh here.
					onLoad();
					Toast.makeText(getActivity(), "没有公告内容!", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				break;
			case 201:
				onLoad();
				Toast.makeText(getActivity(), "网络请求失败!", Toast.LENGTH_SHORT).show();
				break;
			case 10:
				String result3 = msg.getData().getString("result");
				try {
					JSONObject jo = new JSONObject(result3);
					int status = jo.getInt("status");
					switch (status) {
					case 1:
						JSONArray array = jo.getJSONArray("data");
						for(int i=0;i<array.length();i++){
							JSONObject object = array.getJSONObject(i);
							NoticeBean bean2 = new NoticeBean();
							bean2.setId(object.getString("notice_id"));
							bean2.setTitle(object.getString("notice_title"));
							bean2.setmContent(object.getString("notice_content"));
							mDatas.add(bean2);
						}
						// New items go into the same list the adapter wraps, so notifying is
						// enough. Duplicates are not filtered.
						mAdapter.notifyDataSetChanged();
						onLoad();
						break;
					case 0:
						onLoad();
						Toast.makeText(getActivity(), jo.getString("info"), Toast.LENGTH_SHORT).show();
						break;
					case 2:
						onLoad();
						Toast.makeText(getActivity(), jo.getString("info"), Toast.LENGTH_SHORT).show();
						break;
					}
				} catch (Exception e) {
					onLoad();
					Toast.makeText(getActivity(), "没有更多内容!", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				break;
			case 11:
				onLoad();
				Toast.makeText(getActivity(), "网络请求失败!", Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}
	};
	
	
}
