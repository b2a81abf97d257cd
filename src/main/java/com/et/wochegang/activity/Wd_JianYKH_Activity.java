/*
 * Searches a server for customer entries by keyword, shows them in a pull-to-refresh list and
 * places calls to a chosen entry through a server endpoint. A search click or a pull-to-refresh
 * resets the offset to zero and posts a query whose reply replaces the list. A load-more posts a
 * query that starts at the current list size, and its reply is appended. Every request runs
 * through BaseDatePostThread with a pair of message codes, and mHandler uses that code to pick the
 * branch that parses the JSON, rebuilds or updates the adapter and stops the list's loading
 * indicators. The adapter's row button leads to callPhone, whose reply also arrives at mHandler.
 */
package com.et.wochegang.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.push.example.BaseActivity;
import com.et.wochegang.adapter.CyyhAdapter;
import com.et.wochegang.bean.CyyhBean;
import com.et.wochegang.listtools.XListView;
import com.et.wochegang.threads.BaseDatePostThread;
import com.et.wochegang.tool.LoadDialogDao;
import com.et.wochegang.tool.LocationDatas;
import com.et.wochegang_test.activity.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Wd_JianYKH_Activity extends BaseActivity implements
		View.OnClickListener, XListView.IXListViewListener {
	private LinearLayout backLL, addLL;
	private EditText contentET;
	private ImageButton searchBT;
	private XListView mlistView;
	private CyyhAdapter mAdapter;
	/**
	 * The one list shown on screen: each new CyyhAdapter is given this instance, and mHandler
	 * clears and refills it in place rather than replacing it.
	 */
	private List<CyyhBean> mList = new ArrayList<CyyhBean>();

	/**
	 * Read once in onCreate; callPhone only checks it for null or empty, so a login made while
	 * this activity stays open is not seen here.
	 */
	private String getToken;// 用户token

	/**
	 * Offset sent as the count query value; being static, it is shared by every instance of this
	 * activity. With limit 10, once mList holds 20 entries the next load-more asks for count=20.
	 */
	private static int COUNT = 0;

	/**
	 * Set only by a search with a non-empty keyword; refresh and load-more resend whatever it
	 * currently holds.
	 */
	String content;

	Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wd_gongju_jianyankehu);
		getToken = null;
		getToken = LocationDatas.getShare(this, "user_token");
		initView();
	}

	private void initView() {
		backLL = (LinearLayout) findViewById(R.id.wd_jianyan_back);
		addLL = (LinearLayout) findViewById(R.id.wd_jianyan_add);
		contentET = (EditText) findViewById(R.id.wd_jianyan_content);
		searchBT = (ImageButton) findViewById(R.id.wd_jianyan_search);
		mlistView = (XListView) findViewById(R.id.wd_jianyan_list);
		// Enables the pull-up footer, so scrolling to the end calls onLoadMore.
		mlistView.setPullLoadEnable(true);
		mlistView.setXListViewListener(this);
		backLL.setOnClickListener(this);
		addLL.setOnClickListener(this);
		searchBT.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {

		case R.id.wd_jianyan_back:
			finish();
			break;
		case R.id.wd_jianyan_search:
			content = contentET.getText().toString();
			// Only an exactly empty field is rejected; a keyword of spaces is still sent.
			if (content.equals("")) {
				Toast.makeText(this, "关键词不能为空！", Toast.LENGTH_LONG).show();
			} else {
				// Back to the first page; the reply goes to the 200 branch, which clears mList
				// before filling it.
				COUNT = 0;
				getData();
			}
			break;
		}
	}

	/**
	 * Uses the current COUNT and the codes 200/201, so its reply replaces the list instead of
	 * extending it.
	 */
	private void getData() {
		String url = "http://api.example/api.php?m=car&a=cyyh&count=" + COUNT
				+ "&limit=10";
		AjaxParams params = new AjaxParams();
		params.put("keyword", content);
		LoadDialogDao dial = new LoadDialogDao(this, "加载中...");
		BaseDatePostThread thread = new BaseDatePostThread(this, mHandler,
				dial, params, 200, 201);
		thread.thread(url);
	}

	@Override
	public void onRefresh() throws Exception {
		COUNT = 0;
		getData();
	}

	@Override
	public void onLoadMore() throws Exception {
		// The next page starts after the rows already shown, e.g. 10 rows gives count=10; the
		// codes 101/202 send the reply to the append branch.
		COUNT = mList.size();
		String url = "http://api.example/api.php?m=car&a=cyyh&count=" + COUNT
				+ "&limit=10";
		AjaxParams params = new AjaxParams();
		params.put("keyword", content);
		LoadDialogDao dial = new LoadDialogDao(this, "加载中...");
		BaseDatePostThread thread = new BaseDatePostThread(this, mHandler,
				dial, params, 101, 202);
		thread.thread(url);
	}

	/**
	 * Stops both the refresh and the load-more indicator whichever one was running, then stamps
	 * the time; "hh" is a 12-hour field with no AM/PM marker, so 14:05 shows as 02:05.
	 */
	private void onLoad() {
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd  hh:mm:ss");
		String date = sDateFormat.format(new Date());
		mlistView.stopLoadMore();
		mlistView.stopRefresh();
		mlistView.setRefreshTime(date);
	}

	private void setAdapter() {

		// The adapter reports a row's button press with a phone string, which goes straight to
		// callPhone.
		CyyhAdapter.ICallBack IcallBack = new CyyhAdapter.ICallBack() {

			@Override
			public void onClickButton(String s) {
				callPhone(s);
			}
		};
		
		mAdapter = new CyyhAdapter(this, mList, IcallBack);
		mlistView.setAdapter(mAdapter);
		
	}

	// 处理客户列表加载和通话请求的结果
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Reply to a call request: error_code 200 and 500 each show a toast, other codes show
			// nothing, and a parse error or missing key shows the failure toast.
			case 400:
				String results = msg.getData().getString("result");
				Log.d("ttt", results);
				try {
					JSONObject jo = new JSONObject(results);
					Log.d("ttt", "jo===" + jo + "error_code====" + jo.getInt("error_code"));
					switch (jo.getInt("error_code")) {
					case 200:// 拨打成功
						Toast.makeText(Wd_JianYKH_Activity.this, "通话成功,请等待!", Toast.LENGTH_SHORT).show();
						break;
					case 500:// 拨打失败
						Toast.makeText(Wd_JianYKH_Activity.this, "通话失败!",Toast.LENGTH_LONG).show();
						break;
					}
				} catch (Exception e) {
					Toast.makeText(Wd_JianYKH_Activity.this, "通话失败!",
							Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
				break;
			case 401:
				Toast.makeText(Wd_JianYKH_Activity.this, "通话失败,请检查网络!",
						Toast.LENGTH_LONG).show();
				break;
				
			// Full result: status 1 rebuilds mList from the data array and makes a new adapter;
			// status 0 empties the list and shows the server's info text; other status values do
			// nothing here.
			case 200:
				String result = msg.getData().getString("result");
				try {
					JSONObject jo = new JSONObject(result);
					switch (jo.getInt("status")) {
					case 1:
						JSONArray ja = jo.getJSONArray("data");
						// Cleared first so that a new search does not keep the rows of the
						// previous one.
						mList.clear();
						for (int i = 0; i < ja.length(); i++) {
							JSONObject job = ja.getJSONObject(i);
							CyyhBean cyyh = new CyyhBean();
							cyyh.setId(job.getString("cars_id"));
							cyyh.setName(job.getString("cars_driver"));
							cyyh.setCarsnum(job.getString("cars_number"));
							cyyh.setPhone(job.getString("cars_phone"));
							cyyh.setCpcity(job.getString("cars_city"));
							// The company_name value is stored through setAddress.
							cyyh.setAddress(job.getString("company_name"));
							mList.add(cyyh);
						}
						setAdapter();
						onLoad();
						break;
					case 0:
						mList.clear();
						// mAdapter stays null until a first status-1 reply has built it, so the
						// empty list is only redrawn if an adapter exists.
						if (mAdapter != null) {
							mAdapter.notifyDataSetChanged();
						}
						Toast.makeText(Wd_JianYKH_Activity.this,
								jo.getString("info"), Toast.LENGTH_LONG).show();
						onLoad();
						break;
					}
					break;
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 201:
				Toast.makeText(Wd_JianYKH_Activity.this, "获取检验客户信息失败！",
						Toast.LENGTH_LONG).show();
				onLoad();
				break;
			// Appends to mList without clearing; notifyDataSetChanged needs mAdapter, which only a
			// prior status-1 reply in the 200 branch creates.
			case 101:
				 result = msg.getData().getString("result");
				try {
					JSONObject jo = new JSONObject(result);
					switch (jo.getInt("status")) {
					case 1:
						JSONArray ja = jo.getJSONArray("data");
						for (int i = 0; i < ja.length(); i++) {
							JSONObject job = ja.getJSONObject(i);
							CyyhBean cyyh = new CyyhBean();
							cyyh.setId(job.getString("cars_id"));
							cyyh.setName(job.getString("cars_driver"));
							cyyh.setCarsnum(job.getString("cars_number"));
							cyyh.setPhone(job.getString("cars_phone"));
							cyyh.setCpcity(job.getString("cars_city"));
							cyyh.setAddress(job.getString("company_name"));
							mList.add(cyyh);
						}
						mAdapter.notifyDataSetChanged();
						onLoad();

						break;
					// For a load-more, status 0 keeps the rows already shown and only shows the
					// server's info text.
					case 0:
						Toast.makeText(Wd_JianYKH_Activity.this,
								jo.getString("info"), Toast.LENGTH_LONG).show();
						onLoad();
						break;
					}
					break;
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			case 202:
				Toast.makeText(Wd_JianYKH_Activity.this, "获取检验客户信息失败！",
						Toast.LENGTH_LONG).show();
				onLoad();
				break;
			}
		}
	};

	// 通过服务端接口发起通话
	private void callPhone(String getPhone) {
		// Requires a non-empty token, then posts the user's own stored phone as from and the row's
		// phone as to, with the codes 400/401 handled by mHandler; any exception raised in this
		// block ends in the same toast.
		try {
			if (getToken == null || "".equals(getToken)) {
				Toast.makeText(this, "请登录!", Toast.LENGTH_LONG).show();
			} else {
				String phone = LocationDatas.getShare(context, "phone");
				Log.e("getPhone", phone + "--------");
				String url = "http://api.example/index.php?m=Find&a=call_from_to";
				AjaxParams params = new AjaxParams();
				params.put("from", phone);
				params.put("to", getPhone);
				LoadDialogDao dial = new LoadDialogDao(this, "正在连接通话...");
				BaseDatePostThread thread = new BaseDatePostThread(this,
						mHandler, dial, params, 400,401);
				thread.thread(url);
			}
		} catch (Exception e) {
			Toast.makeText(this, "未找到sim卡!", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * 判断SIM卡是否准备好
	 * 
	 * @return 是否有可用的SIM卡，准备好了返回true, 不可用返回false
	 */
	public boolean isCanUseSim() {
		try {
			TelephonyManager mgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			// Only SIM_STATE_READY counts as usable; any other state, and any exception while
			// reading it, gives false.
			return TelephonyManager.SIM_STATE_READY == mgr.getSimState();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	
}
