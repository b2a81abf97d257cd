/*
 * Collects a freight request (start and end province, city and county, free-text addresses, truck
 * type and length, cargo weight and shipping time) and posts it to the server so the system can
 * find a vehicle. Both province spinners are filled from PublicData.sSheng. Picking a province
 * filters PublicData.sCity by parent id into a city list, and picking a city filters
 * PublicData.sXian into a county list, each step rebuilding the next spinner. Selection listeners
 * store the chosen ids in fields that done() sends later. onClick checks login, weight and time
 * before posting, and mHandler turns the reply into a toast or a closing success dialog.
 */
package com.et.wochegang.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.push.example.BaseActivity;
import com.et.wochegang.bean.GetCityBean;
import com.et.wochegang.constants.PublicData;
import com.et.wochegang.constants.StaticDatas;
import com.et.wochegang.dialog.CommitDialog;
import com.et.wochegang.threads.PostDateThreadNodialog;
import com.et.wochegang.tool.LocationDatas;
import com.et.wochegang.tool.TimeCheck;
import com.et.wochegang.tool.TimeDialog;
import com.et.wochegang_test.activity.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 委托找车
 */
public class FindCarActivity extends BaseActivity implements View.OnClickListener,
		View.OnTouchListener {

	Context context = this;

	/**
	 * Cities of the chosen start province, rebuilt on each start-province selection; positions in
	 * wtzc_start_shi index this list, so it must change together with setStartShiAdapter.
	 */
	private List<GetCityBean> sCity = new ArrayList<GetCityBean>();
	/**
	 * Counties of the chosen start city; positions in wtzc_start_xian index this list.
	 */
	private List<GetCityBean> sXian = new ArrayList<GetCityBean>();
	/**
	 * Counties of the chosen end city; positions in wtzc_end_xian index this list.
	 */
	private List<GetCityBean> eXian = new ArrayList<GetCityBean>();
	/**
	 * Cities of the chosen end province; positions in wtzc_end_shi index this list.
	 */
	private List<GetCityBean> eCity = new ArrayList<GetCityBean>();
	
	/**
	 * Shared by every adapter-building method, so each call replaces it and it holds only the
	 * adapter built last.
	 */
	private ArrayAdapter<String> adapter;

	private Spinner length, type;

	private LinearLayout wtzc_back;
	private Button wtzc_commit;

	private EditText weight;
	private EditText wtzc_start_free;
	private EditText wtzc_end_free;
	private EditText editLength;
	private TextView txt_sheng, time;
	private TextView txt_shi;
	private TextView txt_xian;

	private String getToken;

	private Spinner wtzc_start_sheng, wtzc_start_shi, wtzc_start_xian,
			wtzc_end_sheng, wtzc_end_shi, wtzc_end_xian;

	private TextView txt_end_sheng;
	private TextView txt_end_shi;
	private TextView txt_end_xian;

	private String getStart_sheng;
	private String getStart_shi;
	private String getStart_xian;
	private String getEnd_sheng;
	private String getEnd_shi;
	private String getEnd_xian;

	private String getEnd;
	private String getStart;
	private String getLength;
	private String getWeight;
	private String getType;

	/**
	 * Choices shown in the length spinner, with "请选择" at index 0, so index i maps to
	 * StaticDatas.car_length entry i - 1.
	 */
	private String[] lengths;
	private String getTime;

	private String nowTime;
	
	GetCityBean placeholderBean;//省市县下拉的第一个"请选择"项.

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weituo_zhaoche_activity);
		// Read from LocationDatas storage; onClick refuses to submit when it is null or empty.
		getToken = LocationDatas.getShare(context, "user_token");
		
		// The empty id means that choosing a placeholder county sends an empty area id.
		placeholderBean = new GetCityBean();
		placeholderBean.setId("");
		placeholderBean.setName("请选择");
		initView();
		// The province listeners were registered in initView before this adapter is set, so the
		// selection each province spinner reports is handled by code that fills the city and
		// county lists.
		setStartShengAdapter();
	}

	private void initView() {

		wtzc_back = (LinearLayout) findViewById(R.id.wtzc_back);
		wtzc_start_sheng = (Spinner) findViewById(R.id.wtzc_start_sp_sheng);
		wtzc_start_shi = (Spinner) findViewById(R.id.wtzc_start_sp_shi);
		wtzc_start_xian = (Spinner) findViewById(R.id.wtzc_start_sp_xian);

		wtzc_end_sheng = (Spinner) findViewById(R.id.wtzc_end_sp_sheng);
		wtzc_end_shi = (Spinner) findViewById(R.id.wtzc_end_sp_shi);
		wtzc_end_xian = (Spinner) findViewById(R.id.wtzc_end_sp_xian);
		wtzc_start_free = (EditText) findViewById(R.id.wtzc_start_edit_free);
		wtzc_end_free = (EditText) findViewById(R.id.wtzc_end_edit_free);
		wtzc_commit = (Button) findViewById(R.id.wtzc_commit);

		type = (Spinner) findViewById(R.id.wtzc_sp_leixing);
		length = (Spinner) findViewById(R.id.wtzc_sp_length);
		weight = (EditText) findViewById(R.id.wtzc_sp_weight);

		txt_sheng = (TextView) findViewById(R.id.wtzc_start_txt_sheng);
		txt_shi = (TextView) findViewById(R.id.wtzc_start_txt_shi);
		txt_xian = (TextView) findViewById(R.id.wtzc_start_txt_xian);

		txt_end_sheng = (TextView) findViewById(R.id.wtzc_end_txt_sheng);
		txt_end_shi = (TextView) findViewById(R.id.wtzc_end_txt_shi);
		txt_end_xian = (TextView) findViewById(R.id.wtzc_end_txt_xian);

		editLength = (EditText) findViewById(R.id.wtzc_length);
		time = (TextView) findViewById(R.id.wtzc_fache_time);
		time.setOnTouchListener(this);

		wtzc_back.setOnClickListener(this);
		wtzc_commit.setOnClickListener(this);

		// The type spinner gets an adapter only when car types are loaded; otherwise it stays
		// empty and getType keeps its initial null.
		if (StaticDatas.car_type.size() != 0) {
			setTypeAdapter();
		}
		setLengthAdapter();
		setOnItemLitionner();
	}

	private void setLengthAdapter() {
		// One slot longer than car_length for the prompt; with 3 lengths the array is "请选择"
		// followed by entries 0, 1 and 2.
		lengths = new String[StaticDatas.car_length.size() + 1];
		for (int i = 0; i < lengths.length; i++) {
			if(i == 0){
				lengths[i] = "请选择";
			}else{
				lengths[i] = StaticDatas.car_length.get(i - 1);
			}
		}
		adapter = new ArrayAdapter<String>(this, R.layout.spinner_text_three_layout, lengths);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		length.setAdapter(adapter);

	}

	/**
	 * Shows eCity names in the end-city spinner, hides the text view shown in its place, and
	 * enables clicks.
	 */
	private void setEndShiAdapter() {
		String[] cityNames = new String[eCity.size()];
		for (int j = 0; j < eCity.size(); j++) {
			cityNames[j] = eCity.get(j).getName();
		}
		adapter = new ArrayAdapter<String>(this, R.layout.spinner_text_layout, cityNames);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		wtzc_end_shi.setAdapter(adapter);
		txt_end_shi.setVisibility(View.GONE);
		wtzc_end_shi.setClickable(true);
	}

	private void setEndXianAdapter() {
		String[] countyNames = new String[eXian.size()];
		for (int i = 0; i < eXian.size(); i++) {
			countyNames[i] = eXian.get(i).getName();
		}
		adapter = new ArrayAdapter<String>(this, R.layout.spinner_text_layout, countyNames);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		wtzc_end_xian.setAdapter(adapter);
		txt_end_xian.setVisibility(View.GONE);
		// With exactly one county, for example the placeholder alone, clickability is left as it
		// was; the placeholder path in the end-city listener has already set it to false.
		if(eXian.size() != 1){
			wtzc_end_xian.setClickable(true);
		}
	}

	/**
	 * One adapter of PublicData.sSheng names serves both province spinners, so positions in either
	 * spinner index PublicData.sSheng.
	 */
	private void setStartShengAdapter() {
		String[] names = new String[PublicData.sSheng.size()];
		for (int i = 0; i < PublicData.sSheng.size(); i++) {
			names[i] = PublicData.sSheng.get(i).getName();
		}

		adapter = new ArrayAdapter<String>(this, R.layout.spinner_text_layout, names);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		wtzc_start_sheng.setAdapter(adapter);
		txt_sheng.setVisibility(View.GONE);

		wtzc_end_sheng.setAdapter(adapter);
		txt_end_sheng.setVisibility(View.GONE);
	}

	private void setStartShiAdapter() {
		String[] cityNames = new String[sCity.size()];
		for (int j = 0; j < sCity.size(); j++) {
			cityNames[j] = sCity.get(j).getName();
		}
		adapter = new ArrayAdapter<String>(this, R.layout.spinner_text_layout,
				cityNames);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		wtzc_start_shi.setAdapter(adapter);
		txt_shi.setVisibility(View.GONE);
		wtzc_start_shi.setClickable(true);
	}

	private void setStartXianAdapter() {
		String[] countyNames = new String[sXian.size()];
		for (int i = 0; i < sXian.size(); i++) {
			countyNames[i] = sXian.get(i).getName();
		}

		adapter = new ArrayAdapter<String>(this, R.layout.spinner_text_layout, countyNames);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		wtzc_start_xian.setAdapter(adapter);
		txt_xian.setVisibility(View.GONE);
		// A one-entry list leaves clickability as the start-city listener set it.
		if(sXian.size() != 1){
			wtzc_start_xian.setClickable(true);
		}
	}

	private void setOnItemLitionner() {
		length.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View selectedView,
					int position, long rowId) {
				// The prompt becomes empty text; the chosen length is copied into editLength,
				// which the user may still edit and which getData reads.
				String getLength = lengths[position];
				if (getLength.equals("请选择")) {
					getLength = "";
				}
				editLength.setText(getLength);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		wtzc_start_sheng.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View selectedView,
					int position, long rowId) {
				if (sCity != null) {
					sCity.clear();
				}
				// Placeholder province: blank the province id and give the city spinner only the
				// placeholder, so its city and county ids also end up empty.
				if(PublicData.sSheng.get(position).getName().equals("请选择")){
					wtzc_start_shi.setClickable(false);
					getStart_sheng = "";
					sCity.add(placeholderBean);
				}else{
					getStart_sheng = PublicData.sSheng.get(position).getId();
					// Ids and parent ids are compared as ints, so a non-numeric id throws
					// NumberFormatException; for example, province id "3" keeps each
					// PublicData.sCity entry whose pid is "3".
					int id = Integer.parseInt(getStart_sheng);
					for (int i = 0; i < PublicData.sCity.size(); i++) {
						int pid = Integer.parseInt(PublicData.sCity.get(i).getPid());
						if (id == pid) {
							sCity.add(PublicData.sCity.get(i));
						}
					}
				}
				// Rebuilt after sCity changes so that spinner positions match the new list.
				setStartShiAdapter();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		wtzc_start_shi.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View selectedView,
					int position, long rowId) {
				if (sXian != null) {
					sXian.clear();
				}
				// Placeholder city: blank the city id and leave only the placeholder county;
				// otherwise keep counties whose pid equals the city id.
				if(sCity.get(position).getName().equals("请选择")){
					wtzc_start_xian.setClickable(false);
					getStart_shi = "";
					sXian.add(placeholderBean);
				}else{
					getStart_shi = sCity.get(position).getId();
					int id = Integer.parseInt(getStart_shi);
					for (int i = 0; i < PublicData.sXian.size(); i++) {
						int pid = Integer.parseInt(PublicData.sXian.get(i).getPid());
						if (id == pid) {
							sXian.add(PublicData.sXian.get(i));
						}
					}
				}
				setStartXianAdapter();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		wtzc_start_xian.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View selectedView,
					int position, long rowId) {
				// Stores the county id, which is empty when the placeholder is chosen.
				getStart_xian = sXian.get(position).getId();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		wtzc_end_sheng.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View selectedView,
					int position, long rowId) {
				// Same cascade as the start province, but it fills eCity and the end spinners.
				if (eCity.size() != 0) {
					eCity.clear();
				}
				if (PublicData.sSheng.get(position).getName().equals("请选择")) {
					wtzc_end_shi.setClickable(false);
					getEnd_sheng = "";
					eCity.add(placeholderBean);
				} else {
					getEnd_sheng = PublicData.sSheng.get(position).getId();
					int id = Integer.parseInt(getEnd_sheng);
					for (int i = 0; i < PublicData.sCity.size(); i++) {
						int pid = Integer.parseInt(PublicData.sCity.get(i).getPid());
						if (id == pid) {
							eCity.add(PublicData.sCity.get(i));
						}
					}
				}
				setEndShiAdapter();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		wtzc_end_shi.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View selectedView,
					int position, long rowId) {
				// Same cascade as the start city, filling eXian from PublicData.sXian by parent
				// id.
				if (eXian.size() != 0) {
					eXian.clear();
				}
				if (eCity.get(position).getName().equals("请选择")) {
					wtzc_end_xian.setClickable(false);
					getEnd_shi = "";
					eXian.add(placeholderBean);
				} else if (eCity.size() != 0) {
					getEnd_shi = eCity.get(position).getId();
					int id = Integer.parseInt(getEnd_shi);
					for (int i = 0; i < PublicData.sXian.size(); i++) {
						int pid = Integer.parseInt(PublicData.sXian.get(i).getPid());
						if (id == pid) {
							eXian.add(PublicData.sXian.get(i));
						}
					}
				}
				setEndXianAdapter();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		wtzc_end_xian.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View selectedView,
					int position, long rowId) {
				// Stores the end county id, which is empty for the placeholder.
				getEnd_xian = eXian.get(position).getId();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// Positions match StaticDatas.car_type because setTypeAdapter built the names in that
		// order.
		type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View selectedView,
					int position, long rowId) {
				getType = StaticDatas.car_type.get(position).getCars_type_id();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View selectedView,
					int position, long rowId) {
				getType = StaticDatas.car_type.get(position).getCars_type_id();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	/**
	 * Reads the free-text fields and the current time just before validation; place ids and type
	 * come from the spinner listeners instead.
	 */
	private void getData() {
		getEnd = wtzc_end_free.getText().toString();
		getStart = wtzc_start_free.getText().toString();
		getLength = editLength.getText().toString();
		getWeight = weight.getText().toString();
		getTime = time.getText().toString();
		nowTime = TimeCheck.getCurrentTime();
	}

	/**
	 * Shows the success dialog, then a java.util.Timer dismisses it and finishes the activity
	 * after 3 * 1000 ms; the task runs on the Timer's own thread.
	 */
	private void showDialog() {
		View dialogView = View.inflate(this, R.layout.dialog_commit, null);
		final CommitDialog dialog = new CommitDialog(this,dialogView);
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);

		Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				dialog.dismiss();
				finish();
			}
		};
		// The timer starts at the moment showDialog runs.
		timer.schedule(task, 3 * 1000);
	}

	/**
	 * Shows type names; the type listener maps positions back to StaticDatas.car_type ids.
	 */
	private void setTypeAdapter() {
		String[] typeName = new String[StaticDatas.car_type.size()];
		for (int i = 0; i < StaticDatas.car_type.size(); i++) {
			typeName[i] = StaticDatas.car_type.get(i).getCars_type_name();
		}

		adapter = new ArrayAdapter<String>(this, R.layout.spinner_text_two_layout, typeName);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		type.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wtzc_back:
			finish();
			break;
		// Checks run in order: login, then weight, then time; the time counts as unset while the
		// view still shows "点击选择时间".
		case R.id.wtzc_commit:
			getData();
			if (getToken != null && !"".equals(getToken)) {
				if(getWeight.equals("")){
					Toast.makeText(this, "请填写货物重量!", Toast.LENGTH_SHORT).show();
				}else if(getTime.equals("点击选择时间")){
					Toast.makeText(this, "请选择发货时间!", Toast.LENGTH_SHORT).show();
				}else{
					// A negative result means getTime is before nowTime and blocks the request;
					// zero or more goes on to done().
					int compare = TimeCheck.compareTime(getTime, nowTime);
					if(compare < 0){
						Toast.makeText(this, "发货日期不能是当天日期之前!", Toast.LENGTH_SHORT).show();
					}else{
						done();
					}
				}
			} else {
				Toast.makeText(this, "未登录", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The post thread reports here with what 400, whose data holds the "result" JSON, or 401 on
	 * failure, matching the codes passed in done().
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 400:
				String mResult = msg.getData().getString("result");
				JSONObject jo;
				try {
					jo = new JSONObject(mResult);
					int status = jo.getInt("status");
					// Status 1 shows the success dialog, 0 and 2 show the server's info text, and
					// any other status does nothing; a JSON error is only logged.
					switch (status) {
					case 1:
						showDialog();
						break;
					case 0:
					case 2:
						Toast.makeText(FindCarActivity.this,
								jo.getString("info"), Toast.LENGTH_SHORT)
								.show();
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 401:
				Toast.makeText(FindCarActivity.this, "请求失败,请重试!",
						Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	private void done() {

		// The token travels in the query string, and the form fields go as POST parameters.
		String url = "http://freight.example/"
				+ "api.php?m=car&a=searchCarBySystem&user_token=" + getToken;

		AjaxParams params = new AjaxParams();
		// A placeholder place sends an empty id, since its id is "".
		params.put("start_pro", getStart_sheng);
		params.put("start_city", getStart_shi);
		params.put("start_area", getStart_xian);
		params.put("start_address", getStart);

		params.put("end_pro", getEnd_sheng);
		params.put("end_city", getEnd_shi);
		params.put("end_area", getEnd_xian);
		params.put("end_address", getEnd);

		params.put("weight", getWeight);

		params.put("type", getType);
		params.put("length", getLength);

		params.put("expected_time", getTime);

		// Posts in the background without a progress dialog; the 400 and 401 codes route the reply
		// into mHandler.
		PostDateThreadNodialog thread = new PostDateThreadNodialog(this, mHandler, params,
				400, 401);
		thread.thread(url);

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// On press, the time view handles the touch with its input type set to TYPE_NULL, the old
		// type is restored, and the date dialog writes into the view.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (v.getId() == R.id.wtzc_fache_time) {
				final int inType = time.getInputType();
				time.setInputType(InputType.TYPE_NULL);
				time.onTouchEvent(event);
				time.setInputType(inType);
				TimeDialog.TimeDialogShow(this, time);
			}
		}
		// Returns true for every event, so this listener consumes all touches on the time view.
		return true;
	}

}
