/*
 * Searches logistics parks by name and by a province, city and district chosen on three linked
 * wheels, and shows the results in a list with pull-to-refresh and pull-up paging. onRefresh and
 * onLoadMore read the search text and the three stored region ids and post them with a row offset
 * through BaseDatePostThread. Replies come back to mHandler: code 100 replaces mDatas and builds a
 * new adapter, 101 appends to mDatas, and 200/201 report failure. The wheels cascade: a province
 * change rebuilds the city list filtered by pid, and a city change rebuilds the district list the
 * same way.
 */
package com.et.wochegang.activity;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.push.example.BaseActivity;
import com.et.wochegang.adapter.CommonAdapter;
import com.et.wochegang.adapter.ViewHolderAdapter;
import com.et.wochegang.bean.GetCityBean;
import com.et.wochegang.bean.WlyqBean;
import com.et.wochegang.constants.PublicData;
import com.et.wochegang.listtools.XListView;
import com.et.wochegang.threads.BaseDatePostThread;
import com.et.wochegang.tool.LoadDialogDao;
import com.et.wochegang_test.activity.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 物流园区查询界面
 * 
 */
public class Wd_WLYQ_Activity extends BaseActivity implements View.OnClickListener,
		XListView.IXListViewListener {
	private LinearLayout back, main;
	private TextView cityET;
	private EditText addressET;
	private ImageButton search;
	private XListView mListView;
	private CommonAdapter<WlyqBean> mAdapter;
	
	/**
	 * Popup holding the three wheels; a new one is built on each tap of the city field, and
	 * showChoose dismisses it and drops the reference.
	 */
	PopupWindow window;
	int width;
	int height;
	/**
	 * Row offset sent as the count query parameter: 0 on refresh, the current list size on
	 * load-more.
	 */
	int COUNT; //加载
	private WheelView mProvince;
	private WheelView mCity;
	private WheelView mArea;
	/**
	 * Shared by all three wheels; each set*Adapter method replaces it before handing it to its
	 * wheel.
	 */
	private ArrayWheelAdapter<String> adapter;
	
	/**
	 * Region ids posted as pro, city and area; they stay null until a wheel changes or showChoose
	 * stores them.
	 */
	private String getAddress,getStart_sheng, getStart_shi,getStart_xian;
	/**
	 * Filtered copies of the PublicData lists for the current province and city, so wheel position
	 * i maps directly to index i here.
	 */
	private List<GetCityBean> sCity = new ArrayList<GetCityBean>();
	private List<GetCityBean> sXian = new ArrayList<GetCityBean>();
	/**
	 * Backing list of the result adapter, shared by the refresh and load-more paths.
	 */
	private List<WlyqBean> mDatas = new ArrayList<WlyqBean>();
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.wd_wlyq_xml);
		Display disp = this.getWindowManager().getDefaultDisplay();
		// Screen size sets the popup width, its half-screen height and the show offset.
		width = disp.getWidth();
		height = disp.getHeight();

		initView();
		// Loads the first page at startup with the current search text and no region chosen.
		onRefresh();
	}

	private void initView() {
		back = (LinearLayout) findViewById(R.id.wd_wlyq_back);
		cityET = (TextView) findViewById(R.id.wd_wlyq_address);
		addressET = (EditText) findViewById(R.id.wd_wlyq_content);
		
		search = (ImageButton) findViewById(R.id.wd_wlyq_search);
		mListView = (XListView) findViewById(R.id.wd_wlyq_list);
		main = (LinearLayout) findViewById(R.id.wd_wlyq_main);
		
		// Turns on pull-up loading so the list calls onLoadMore.
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
	
		back.setOnClickListener(this);
		search.setOnClickListener(this);

		cityET.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Rebuilding the popup here rereads PublicData and resets all wheels to their
				// first items.
				PopupWindow popupWindow = makePopupWindow(Wd_WLYQ_Activity.this);
				int[] xy = new int[2];
				main.getLocationOnScreen(xy);
				popupWindow.showAtLocation(main, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, -height);
			}
		});
		
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.wd_wlyq_back:
			finish();
			break;
		case R.id.wd_wlyq_search:
			onRefresh();
			break;
		default:
			break;
		}
	}

	private void setStartShengAdapter() {
		// Entry 0 of sSheng is skipped, so the array is one shorter and wheel position i shows
		// sSheng entry i+1; e.g. 35 entries give 34 names.
		String[] getAll = new String[PublicData.sSheng.size() - 1];
		for (int i = 0; i < getAll.length; i++) {
			getAll[i] = PublicData.sSheng.get(i + 1).getName();
		}
		adapter = new ArrayWheelAdapter<String>(this, getAll);
		mProvince.setViewAdapter(adapter);
		mProvince.setCurrentItem(0);
		// Cascades so the city and district wheels match the province now shown.
		setStartShiAdapter();
	}

	private void setStartShiAdapter() {
		// Emptied first so cities from the previously chosen province do not pile up.
		if (sCity.size() != 0) {
			sCity.clear();
		}

		int pCurrent = mProvince.getCurrentItem();
		// The province id and each city pid are parsed as ints and compared; a non-numeric id
		// throws NumberFormatException.
		int id = Integer.parseInt(PublicData.sSheng.get(pCurrent + 1)
				.getId());
		for (int i = 0; i < PublicData.sCity.size(); i++) {
			int pid = Integer.parseInt(PublicData.sCity.get(i).getPid());
			if (id == pid) {
				sCity.add(PublicData.sCity.get(i));
			}
		}
		String[] getAllc = new String[sCity.size()];
		for (int j = 0; j < sCity.size(); j++) {
			getAllc[j] = sCity.get(j).getName();
		}

		adapter = new ArrayWheelAdapter<String>(this, getAllc);
		mCity.setViewAdapter(adapter);
		mCity.setCurrentItem(0);
		// Resetting the city wheel to 0 means the district list is rebuilt for the first city.
		setStartXianAdapter();
	}

	private void setStartXianAdapter() {
		if (sXian.size() != 0) {
			sXian.clear();
		}
		// With no matching cities the district list stays empty and the wheel gets an empty array.
		if (sCity.size() != 0) {
			int pCurrent = mCity.getCurrentItem();
			int id = Integer.parseInt(sCity.get(pCurrent).getId());
			for (int i = 0; i < PublicData.sXian.size(); i++) {
				int pid = Integer.parseInt(PublicData.sXian.get(i).getPid());
				if (id == pid) {
					sXian.add(PublicData.sXian.get(i));
				}
			}
		}
		String[] getAllx = new String[sXian.size()];
		for (int i = 0; i < sXian.size(); i++) {
			getAllx[i] = sXian.get(i).getName();
		}
		adapter = new ArrayWheelAdapter<String>(this, getAllx);
		mArea.setViewAdapter(adapter);
		mArea.setCurrentItem(0);
	}

	// 弹出城市选择菜单
	private PopupWindow makePopupWindow(Context cx) {
		window = new PopupWindow(cx);

		LayoutInflater inflater = (LayoutInflater) cx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mMenuView = inflater.inflate(R.layout.citys, null);
		window.setContentView(mMenuView);

		mProvince = (WheelView) mMenuView.findViewById(R.id.id_province);
		mCity = (WheelView) mMenuView.findViewById(R.id.id_city);
		mArea = (WheelView) mMenuView.findViewById(R.id.id_area);

		// Runs before any listener is attached, so the first fill does not reach them.
		setStartShengAdapter();
		
		mProvince.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// A province change rebuilds cities and districts and stores the province id; the
				// stored city and district ids keep their old values.
				int pCurrent = mProvince.getCurrentItem();
				setStartShiAdapter();
				// 省份滚轮从 sSheng 的第二项开始显示
				getStart_sheng = PublicData.sSheng.get(pCurrent + 1).getId();

			}
		});

		mCity.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int pCurrent = mCity.getCurrentItem();
				// The city id is read from sCity before the district list is rebuilt for that
				// city.
				getStart_shi = sCity.get(pCurrent).getId();
				setStartXianAdapter();
			}
		});

		mArea.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// newValue indexes sXian directly, since it matches the district wheel position.
				getStart_xian = sXian.get(newValue).getId();
			}
		});

		mProvince.setVisibleItems(5);
		mCity.setVisibleItems(5);
		mArea.setVisibleItems(5);

		// Run again once the listeners are attached.
		setStartShiAdapter();
		setStartXianAdapter();

		// 设置弹出窗体的宽
		window.setWidth(width);
		// 设置弹出窗体的高
		window.setHeight(height / 2);

		// 设置弹出窗体的背景
		ColorDrawable dw = new ColorDrawable(0xddbbbbbb);
		window.setBackgroundDrawable(dw);

		// Focusable with outside touch allowed and a background set, so a tap outside closes the
		// popup.
		window.setFocusable(true);
		window.setTouchable(true);
		window.setOutsideTouchable(true);
		return window;
	}

	@Override
	public void onRefresh() {
		getData();
		// Reset so a refresh always asks for the first page.
		COUNT = 0;
		// Offset and page size of 10 go in the query string; the filters go as POST parameters.
		String url = "http://logistics.example/api.php?m=car&a=logistics_park&count="+COUNT+"&limit=10";
		
		AjaxParams params = new AjaxParams();
		params.put("park_name", getAddress);
		params.put("pro", getStart_sheng);
		params.put("city", getStart_shi);
		params.put("area", getStart_xian);
		
		LoadDialogDao dial = new LoadDialogDao(this,"加载中...");
		
		// mHandler treats code 100 as a reply to replace the list and 200 as a failure.
		BaseDatePostThread thread = new BaseDatePostThread(this, mHandler, dial, params, 100, 200);
		thread.thread(url);
	}
	
	/**
	 * 获取输入框信息
	 */
	private void getData(){
		// Only the search text is read here; the region ids come from the wheels or showChoose.
		getAddress = addressET.getText().toString();
	}

	@Override
	public void onLoadMore() {
		getData();
		// Offset equals rows already loaded; with 20 rows shown this asks for rows 20 onward, 10
		// at a time.
		COUNT = mDatas.size();
		String url = "http://logistics.example/api.php?m=car&a=logistics_park&count="+COUNT+"&limit=10";
		
		AjaxParams params = new AjaxParams();
		params.put("park_name", getAddress);
		params.put("pro", getStart_sheng);
		params.put("city", getStart_shi);
		params.put("area", getStart_xian);
		
		
		LoadDialogDao dial = new LoadDialogDao(this,"加载中...");
		// Codes 101/201 tell mHandler to append rather than replace.
		BaseDatePostThread thread = new BaseDatePostThread(this, mHandler, dial, params, 101, 201);
		thread.thread(url);
		
	}

	private void onLoad() {
		// Stops both the refresh and load-more indicators, whichever ran, and stamps the time in a
		// 12-hour format.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd  hh:mm:ss");
		String date = sDateFormat.format(new Date());
		mListView.stopLoadMore();
		mListView.stopRefresh();
		mListView.setRefreshTime(date);
	}
	
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				String resultone = msg.getData().getString("result");
				try {
					// Cleared before parsing, so a failed status or a parse error leaves the list
					// empty and the notify calls remove the old rows.
					mDatas.clear();
					JSONObject jo = new JSONObject(resultone);
					int status = jo.getInt("status");
					switch (status) {
					case 0: //失败
						if (mAdapter != null) {
							mAdapter.notifyDataSetChanged();
						}
						Toast.makeText(Wd_WLYQ_Activity.this, jo.getString("info"), Toast.LENGTH_SHORT).show();
						onLoad();
						break;
					case 1: //成功
						// Each field is read with getString, so a missing key throws JSONException
						// and goes to the failure branch below.
						JSONArray ja = jo.getJSONArray("data");
						for(int i = 0; i < ja.length(); i++){
							WlyqBean bean = new WlyqBean();
							JSONObject job = ja.getJSONObject(i);
							bean.setArea_name(job.getString("area_name"));
							bean.setCity_name(job.getString("city_name"));
							bean.setPark_assis(job.getString("park_assis"));
							bean.setPark_id(job.getString("park_id"));
							bean.setPark_name(job.getString("park_name"));
							bean.setPark_phone(job.getString("park_phone"));
							bean.setPro_name(job.getString("pro_name"));
							mDatas.add(bean);
						}
						// A new adapter is built on every successful refresh.
						setAdapter();
						onLoad();
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
					Toast.makeText(Wd_WLYQ_Activity.this, "物流园区信息获取失败！", Toast.LENGTH_SHORT).show();
					onLoad();
				}
				break;
			case 101:
				String resulttwo = msg.getData().getString("result");
				// Load-more keeps the existing rows and adds the new page after them.
				try {
					JSONObject jo = new JSONObject(resulttwo);
					int status = jo.getInt("status");
					switch (status) {
					case 0: //失败
						Toast.makeText(Wd_WLYQ_Activity.this, jo.getString("info"), Toast.LENGTH_SHORT).show();
						onLoad();
						break;
					case 1: //成功
						JSONArray ja = jo.getJSONArray("data");
						for(int i = 0; i < ja.length(); i++){
							WlyqBean bean = new WlyqBean();
							JSONObject job = ja.getJSONObject(i);
							bean.setArea_name(job.getString("area_name"));
							bean.setCity_name(job.getString("city_name"));
							bean.setPark_assis(job.getString("park_assis"));
							bean.setPark_id(job.getString("park_id"));
							bean.setPark_name(job.getString("park_name"));
							bean.setPark_phone(job.getString("park_phone"));
							bean.setPro_name(job.getString("pro_name"));
							mDatas.add(bean);
						}
						// Uses the adapter built by the last successful refresh.
						mAdapter.notifyDataSetChanged();
						onLoad();
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// Request failures from refresh and load-more show the same message and stop the list
			// indicators.
			case 200:
				Toast.makeText(Wd_WLYQ_Activity.this, "物流园区信息获取失败！", Toast.LENGTH_SHORT).show();
				onLoad();
				break;
			case 201:
				Toast.makeText(Wd_WLYQ_Activity.this, "物流园区信息获取失败！", Toast.LENGTH_SHORT).show();
				onLoad();
				break;
			default:
				break;
			}
			
		};
	};

	private void setAdapter() {
		// The adapter is given mDatas itself, so rows added later show once notifyDataSetChanged
		// runs.
		mListView.setAdapter(mAdapter = new CommonAdapter<WlyqBean>(this, mDatas, R.layout.wd_wlyq_listview_item) {

			@Override
			public void convert(ViewHolderAdapter helper, WlyqBean item) {
				// Province, city, district and park_assis are joined with no separators.
				String address = item.getPro_name() + item.getCity_name() + item.getArea_name() + item.getPark_assis() ;
				
				helper.setText(R.id.wd_wlyq_listview_item_name, item.getPark_name());
				helper.setText(R.id.wd_wlyq_listview_item_phone, "电话:" + item.getPark_phone());
				helper.setText(R.id.wd_wlyq_listview_item_address, "地址:" + address);
			}

		});
	}
	
	
	public void showChoose(View view) {
		// Reads the current position of each wheel, stores the region ids and writes a label like
		// "province-city-district"; with no cities, only the province name is shown and the city
		// and district ids keep their old values.
		String area = PublicData.sSheng.get(mProvince.getCurrentItem() + 1)
				.getName();
		getStart_sheng = PublicData.sSheng.get(mProvince.getCurrentItem() + 1).getId();
		if (sCity.size() != 0) {
			getStart_shi = sCity.get(mCity.getCurrentItem()).getId();
			getStart_xian = sXian.get(mArea.getCurrentItem()).getId();
			area += "-" + sCity.get(mCity.getCurrentItem()).getName();
			area += "-" + sXian.get(mArea.getCurrentItem()).getName();
		}
		cityET.setText(area);
		window.dismiss();
		if (window != null) {
			window = null;
		}
	}
}
