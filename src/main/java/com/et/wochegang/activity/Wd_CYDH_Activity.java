/*
 * Lists useful phone entries fetched a page at a time, with keyword search, pull-to-refresh and
 * load-more, and asks the server to connect a call from the user's stored phone to a tapped
 * number. judge and onRefresh reset COUNT to 0 and request the first page, while onLoadMore
 * requests from the current list size. Each BaseDatePostThread reports back to mHandler under the
 * message codes it was given, and mHandler parses the JSON into mList, building a new adapter on
 * every successful refresh. The adapter's call button goes to callPhone, whose result returns on
 * codes 400 and 401.
 */
package com.et.wochegang.activity;

import android.content.Context;
import android.content.Intent;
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
import com.et.wochegang.adapter.CydhAdapter;
import com.et.wochegang.bean.UserFulBean;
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

public class Wd_CYDH_Activity extends BaseActivity implements View.OnClickListener,
		XListView.IXListViewListener {
	private LinearLayout backLL, addLL;
	private EditText contentET;
	private ImageButton searchBT;
	/**
	 * Backing list shared with CydhAdapter: refresh results replace its contents and load-more
	 * results are appended.
	 */
	private List<UserFulBean> mList = new ArrayList<UserFulBean>();
	private CydhAdapter mAdapter;
	private XListView mlistView;
	/**
	 * Offset sent as the count query parameter; being static, its value is shared by all instances
	 * of this activity.
	 */
	private static int COUNT = 0;
	/**
	 * Search keyword sent with every list request; it stays null until the search button is
	 * pressed, and later refreshes reuse the last searched word.
	 */
	String content;
	/**
	 * Login token read once in onCreate; callPhone only sends a request when it is non-empty.
	 */
	private String getToken;
	Context context=this;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wd_cydianhua_xml);
		getToken = LocationDatas.getShare(Wd_CYDH_Activity.this, "user_token");
		initView();
	}

	private void initView() {
		backLL = (LinearLayout) findViewById(R.id.wd_cydh_back);
		addLL = (LinearLayout) findViewById(R.id.wd_cydh_add);
		contentET = (EditText) findViewById(R.id.wd_cydh_content);
		searchBT = (ImageButton) findViewById(R.id.wd_cydh_search);
		mlistView = (XListView) findViewById(R.id.wd_cydh_list);
		mlistView.setPullLoadEnable(true);
		mlistView.setXListViewListener(this);

		backLL.setOnClickListener(this);
		addLL.setOnClickListener(this);
		searchBT.setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reloads from the first page every time the screen becomes visible, including on return
		// from the add screen.
		judge();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wd_cydh_back:
			finish();
			break;
		case R.id.wd_cydh_add:
			Intent add = new Intent(Wd_CYDH_Activity.this,
					Wd_cydh_AddActivity.class);
			startActivity(add);
			break;
		case R.id.wd_cydh_search:
			content = contentET.getText().toString();
			// An empty keyword shows a toast and sends nothing; otherwise the list reloads from
			// the first page with this keyword.
			if (content.equals("") || content == null) {
				Toast.makeText(Wd_CYDH_Activity.this, "关键词不能为空！",
						Toast.LENGTH_LONG).show();
			} else {
				judge();
			}

			break;
		default:
			break;
		}
	}

	// 从第一页重新加载
	private void judge() {
		COUNT = 0;
		getData();
	}

	// ///请求数据
	private void getData() {
		// count is the offset and limit fixes ten entries per request, so with COUNT 0 the URL
		// ends in count=0&limit=10; codes 200 and 201 mark the refresh result for mHandler.
		String url = "http://app.example/api.php?m=car&a=useful_numbers&count="
				+ COUNT + "&limit=10";

		AjaxParams params = new AjaxParams();
		params.put("keyword", content);

		LoadDialogDao dial = new LoadDialogDao(Wd_CYDH_Activity.this, "加载中...");

		BaseDatePostThread thread = new BaseDatePostThread(
				Wd_CYDH_Activity.this, mHandler, dial, params,
				200,
				201);
		thread.thread(url);
	}

	// ///列表逐步加载
	@Override
	public void onRefresh() throws Exception {
		COUNT = 0;
		getData();
	}

	@Override
	public void onLoadMore() throws Exception {
		// The offset is the number of entries already shown, so 20 loaded entries give count=20;
		// results come back on code 101 and are appended, and failures on 202.
		COUNT = mList.size();
		String url = "http://app.example/api.php?m=car&a=useful_numbers&count="
				+ COUNT + "&limit=10";

		AjaxParams params = new AjaxParams();
		params.put("keyword", content);

		LoadDialogDao dial = new LoadDialogDao(Wd_CYDH_Activity.this, "加载中...");

		BaseDatePostThread thread = new BaseDatePostThread(
				Wd_CYDH_Activity.this, mHandler, dial, params,
				101,
				202);
		thread.thread(url);
	}

	/**
	 * Stops both the refresh and load-more indicators and stamps the refresh time; each handler
	 * branch that finishes a list request calls it.
	 */
	private void onLoad() {
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd  hh:mm:ss");
		String date = sDateFormat.format(new java.util.Date());
		mlistView.stopLoadMore();
		mlistView.stopRefresh();
		mlistView.setRefreshTime(date);
	}

	/**
	 * Created with the activity, so it runs on the main thread and may touch views; each case
	 * matches a code passed to a BaseDatePostThread.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String result;
			switch (msg.what) {
			case 101:
				// 加载更多
				result = msg.getData().getString("result");
				try {
					JSONObject jo = new JSONObject(result);
					int status = jo.getInt("status");
					switch (status) {
					case 0:
						Toast.makeText(Wd_CYDH_Activity.this,
								jo.getString("info"), Toast.LENGTH_LONG).show();
						onLoad();
						break;
					case 1:
						JSONArray ja = jo.getJSONArray("data");
						for (int i = 0; i < ja.length(); i++) {
							JSONObject job = ja.getJSONObject(i);

							UserFulBean cydh = new UserFulBean();
							cydh.setPhone_id(job.getString("phone_id"));
							cydh.setName(job.getString("name"));
							cydh.setCars_number(job.getString("cars_number"));
							cydh.setPhone(job.getString("phone"));
							cydh.setCars_city(job.getString("cars_city"));
							cydh.setFirm(job.getString("firm"));
							cydh.setM_id(job.getString("m_id"));
							mList.add(cydh);
						}

						mAdapter.notifyDataSetChanged();

						onLoad();
						break;
					default:
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 202:
				Toast.makeText(Wd_CYDH_Activity.this, "获取常用电话信息失败！",
						Toast.LENGTH_LONG).show();
				onLoad();
				break;
			case 200:
				// 刷新
				result = msg.getData().getString("result");
				try {
					JSONObject jo = new JSONObject(result);
					int status = jo.getInt("status");
					switch (status) {
					case 0:
						mList.clear();
						if (mAdapter != null) {
							mAdapter.notifyDataSetChanged();
						}
						Toast.makeText(Wd_CYDH_Activity.this,
								jo.getString("info"), Toast.LENGTH_LONG).show();
						onLoad();
						break;
					case 1:
						JSONArray ja = jo.getJSONArray("data");
						mList.clear();
						for (int i = 0; i < ja.length(); i++) {
							JSONObject job = ja.getJSONObject(i);

							UserFulBean cydh = new UserFulBean();
							cydh.setPhone_id(job.getString("phone_id"));
							cydh.setName(job.getString("name"));
							cydh.setCars_number(job.getString("cars_number"));
							cydh.setPhone(job.getString("phone"));
							cydh.setCars_city(job.getString("cars_city"));
							cydh.setFirm(job.getString("firm"));
							cydh.setM_id(job.getString("m_id"));
							mList.add(cydh);
						}
						// A new adapter is built on each successful refresh, binding mList and the
						// call callback to the list view.
						setAdapter();
						mAdapter.notifyDataSetChanged();
						onLoad();
						break;
					default:
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 201:
				Toast.makeText(Wd_CYDH_Activity.this, "获取常用电话信息失败！",
						Toast.LENGTH_LONG).show();
				onLoad();
				break;
			case 400:
				// 通话请求结果
				String results = msg.getData().getString("result");
				Log.d("ttt", results);
				try {
					JSONObject job = new JSONObject(results);
					int error_code = job.getInt("error_code");
					switch (error_code) {
					case 200:
						Toast.makeText(Wd_CYDH_Activity.this, "通话成功,请等待!", Toast.LENGTH_SHORT)
								.show();
						break;
					case 500:
						Toast.makeText(Wd_CYDH_Activity.this, "通话失败!", Toast.LENGTH_LONG)
								.show();
						break;
					default:
						break;
					}
				} catch (Exception e) {
					Toast.makeText(Wd_CYDH_Activity.this, "通话失败!", Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
				break;
			case 401:
				Toast.makeText(Wd_CYDH_Activity.this, "通话失败,请检查网络!", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Connects each row's call button to callPhone through the ICallBack2 callback, passing the
	 * string the adapter supplies.
	 */
	private void setAdapter() {
		CydhAdapter.ICallBack2 IcallBack = new CydhAdapter.ICallBack2() {

			@Override
			public void onClickButton(String s) {
				callPhone(s);
			}
		};

		mAdapter = new CydhAdapter(Wd_CYDH_Activity.this, mList, IcallBack);
		mlistView.setAdapter(mAdapter);
	}

	/**
	 * Sends a call request only when a login token exists: from is the value read with
	 * LocationDatas.getShare under the key "phone", to is the tapped number, and the reply arrives
	 * on code 400, or 401 on failure.
	 */
	private void callPhone(String getPhone) {
		try {
			if (getToken != null && !"".equals(getToken)) {
				String phone = LocationDatas.getShare(context, "phone");
				Log.e("getPhone", phone + "--------");
				String url = "http://app.example/index.php?m=Find&a=call_from_to";
				AjaxParams params = new AjaxParams();
				params.put("from", phone);
				params.put("to", getPhone);

				LoadDialogDao dial = new LoadDialogDao(Wd_CYDH_Activity.this,
						"正在连接通话...");
				
				BaseDatePostThread thread = new BaseDatePostThread(this,
						mHandler, dial, params,
						400,
						401);
				thread.thread(url);
			} else {
				Toast.makeText(Wd_CYDH_Activity.this, "请登录!", Toast.LENGTH_LONG)
						.show();
			}

		} catch (Exception e) {
			// Any exception while building or starting the request ends here with a toast.
			Toast.makeText(Wd_CYDH_Activity.this, "未找到sim卡!", Toast.LENGTH_LONG)
					.show();
		}

	}

	/**
	 * Returns true only when the telephony service reports SIM_STATE_READY; any exception inside,
	 * such as a null service, is logged and yields false.
	 */
	public boolean isCanUseSim() {
		boolean isCanUse = false;
		try {
			TelephonyManager mTelephonyManager = (TelephonyManager) Wd_CYDH_Activity.this
					.getSystemService(android.content.Context.TELEPHONY_SERVICE);
			int simState = mTelephonyManager.getSimState();
			if (TelephonyManager.SIM_STATE_READY == simState) {
				isCanUse = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return isCanUse;
	}
}
