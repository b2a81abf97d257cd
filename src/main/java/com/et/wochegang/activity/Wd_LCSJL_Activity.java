/*
 * Shows the user's mileage records fetched from a server in a pull-to-refresh list, with a count
 * line above it, and opens screens to add or check records. onStart, refresh and load-more all
 * call getData, which posts to the same endpoint with no parameters. mHandler parses the reply
 * into StartBean objects, replaces mDatas and builds a new CommonAdapter whose convert fills each
 * row. Each handled reply path ends in onLoad, which stops the list's loading indicators.
 */
package com.et.wochegang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.push.example.BaseActivity;
import com.et.wochegang.adapter.CommonAdapter;
import com.et.wochegang.adapter.ViewHolderAdapter;
import com.et.wochegang.bean.StartBean;
import com.et.wochegang.listtools.XListView;
import com.et.wochegang.threads.BaseDatePostThread;
import com.et.wochegang.tool.TimeCheck;
import com.et.wochegang_test.activity.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Wd_LCSJL_Activity extends BaseActivity implements View.OnClickListener,
		XListView.IXListViewListener {
	private LinearLayout backLL;
	private Button addLL, check;
	private XListView mListView;
	private CommonAdapter<StartBean> mAdapter;
	/**
	 * Cleared and refilled on every status-1 reply, so the list is always the full server result
	 * and nothing is appended.
	 */
	private List<StartBean> mDatas = new ArrayList<StartBean>();
	private TextView numTV;
	
	/**
	 * Two-decimal pattern for the distance shown in each row.
	 */
	DecimalFormat df;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wd_lcsjl_xml);
		initView();
	}

	@Override
	protected void onStart() {
		super.onStart();
		getData();
	}

	private void initView() {
		
		df = new DecimalFormat("0.00");
		backLL = (LinearLayout) findViewById(R.id.wd_lcsjl_back);
		addLL = (Button) findViewById(R.id.wd_lcsjl_new);
		mListView = (XListView) findViewById(R.id.wd_lcsjl_listview);
		check = (Button) findViewById(R.id.wd_lcsjl_check);
		numTV = (TextView) findViewById(R.id.wd_lcsjl_size);

		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);

		backLL.setOnClickListener(this);
		addLL.setOnClickListener(this);
		check.setOnClickListener(this);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
			}
		});

	}

	private void getData() {
		// Sends no parameters and no loading dialog; code 10 is parsed by mHandler and code 11 is
		// treated as failure.
		String url = "http://api.example/api.php?m=car&a=drivingList";
		BaseDatePostThread thread = new BaseDatePostThread(this, mHandler,
				null, null, 10, 11);
		thread.thread(url);
	}

	private void setAdapter() {
		// The count shown is the number of parsed records, set each time the adapter is rebuilt.
		numTV.setText("您共有"+mDatas.size()+"条记录");
		mAdapter = new CommonAdapter<StartBean>(this, mDatas,
				R.layout.wd_lcsjl_listview_item) {

			@Override
			public void convert(ViewHolderAdapter helper, StartBean item) {
				// Both km strings must parse as numbers; the distance is end minus start, e.g.
				// start 1200.5 and end 1350 gives "149.50km".
				double startKm=Double.parseDouble(item.getStart_km());
				double endKm=Double.parseDouble(item.getEnd_km());
				// Province plus city forms the short place names; the second pair of lines adds
				// the area and street address.
				String start=item.getStart_pro()+item.getStart_city();
				String end=item.getEnd_pro()+item.getEnd_city();
				helper.setText(R.id.lcsjl_listview_item_carnum,
						item.getBrand());
				helper.setText(R.id.lcsjl_listview_item_km_nums, df.format(endKm-startKm)+"km");
				helper.setText(R.id.lcsjl_listview_item_city_start,
						start);
				helper.setText(R.id.lcsjl_listview_item_city_end,
						end);
				helper.setText(R.id.lcsjl_listview_item_city_start2,
						start+item.getStart_area()+item.getStart_address());
				helper.setText(R.id.lcsjl_listview_item_city_end2,
						end+item.getEnd_area()+item.getEnd_address());
			}
		};
		mListView.setAdapter(mAdapter);
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10:
				String result = msg.getData().getString("result");
				try {
					JSONObject jo = new JSONObject(result);
					int status = jo.getInt("status");
					// Any status other than 1 sets the count text to zero before the branch below
					// runs.
					if(status!=1){
						numTV.setText("您共有0条记录");
					}
					switch (status) {
					case 1:
						JSONArray array = jo.getJSONArray("data");
						mDatas.clear();
						for (int i = 0; i < array.length(); i++) {
							StartBean bean = new StartBean();
							JSONObject jj=array.getJSONObject(i);
							// The car number from the reply is stored through setBrand, which the
							// row shows as the car number.
							bean.setBrand(jj.getString("cars_number"));
							bean.setStart_pro(jj.getString("start_pro_name"));
							bean.setStart_city(jj.getString("start_city_name"));
							bean.setStart_area(jj.getString("start_area_name"));
							bean.setStart_address(jj.getString("start_address"));
							bean.setStart_km(jj.getString("start_km"));
							bean.setStart_pic(jj.getString("start_pic"));
							bean.setEnd_pro(jj.getString("end_pro_name"));
							bean.setEnd_city(jj.getString("end_city_name"));
							bean.setEnd_area(jj.getString("end_area_name"));
							bean.setEnd_address(jj.getString("end_address"));
							bean.setEnd_km(jj.getString("end_km"));
							bean.setEnd_pic(jj.getString("end_pic"));
							String time=jj.getString("addtime");
							
							// An empty addtime is replaced by "0" before conversion, so
							// TimeCheck.times always receives a non-empty string.
							if(!"".equals(time)){
								time=TimeCheck.times(time);
							}else{
								time=TimeCheck.times("0");
							}
							bean.setAddtime(time);
							mDatas.add(bean);
						}
						setAdapter();
						onLoad();
						break;
					// The server's info text is shown and the rows already on screen are kept.
					case 0:
						Toast.makeText(Wd_LCSJL_Activity.this,
								jo.getString("info"), Toast.LENGTH_SHORT)
								.show();
						onLoad();
						break;
					
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Called on a parse error as well, so the refresh or load-more indicator still
					// stops.
					onLoad();
				}
				break;
			// Failure code set in getData; the indicators are stopped as well.
			case 11:
				Toast.makeText(Wd_LCSJL_Activity.this, "获取里程记录失败",
						Toast.LENGTH_SHORT).show();
				onLoad();
				break;
			}
		}
	};

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.wd_lcsjl_back:
			finish();
			break;
		// Opens the add screen; onStart reloads the list when this activity is shown again.
		case R.id.wd_lcsjl_new:
			Intent add = new Intent(Wd_LCSJL_Activity.this,
					Wd_lcsjl_addActivity.class);
			startActivity(add);
			break;
		case R.id.wd_lcsjl_check:
			Intent check = new Intent(Wd_LCSJL_Activity.this,
					Wd_lcsjl_checkActivity.class);
			startActivity(check);
			break;
		}
	}

	@Override
	public void onRefresh() throws Exception {
		getData();
	}

	@Override
	public void onLoadMore() throws Exception {
		// Load-more fetches the whole list again, the same as a refresh, and does not request a
		// further page.
		getData();
	}

	private void onLoad() {
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd  hh:mm:ss");
		String date = sDateFormat.format(new Date());
		mListView.stopLoadMore();
		mListView.stopRefresh();
		mListView.setRefreshTime(date);
	}
}
