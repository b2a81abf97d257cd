/*
 * Provides the form for publishing a cargo listing. It collects title, goods name, weight, volume,
 * departure time, start and end addresses, vehicle type, length and width, freight and payment
 * method, then posts them to the server. Province, city and county spinners cascade: choosing a
 * province filters the shared city list by parent id and rebuilds the city spinner, and the city
 * choice filters counties the same way. Submission runs on a post thread that reports back to
 * mHandler with message 400 on a server reply or 401 on failure. Status 1 opens the next
 * publishing step with the returned code.
 */
package com.et.wochegang.activity;

import android.content.Context;
import android.content.Intent;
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
import com.et.wochegang.threads.BaseDatePostThread;
import com.et.wochegang.tool.LoadDialogDao;
import com.et.wochegang.tool.LocationDatas;
import com.et.wochegang.tool.TimeCheck;
import com.et.wochegang.tool.TimeDialog;
import com.et.wochegang_test.activity.R;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/** 发布货源界面 */
public class FBHuoyuanActivity extends BaseActivity implements View.OnClickListener,
		View.OnTouchListener {
	private LinearLayout fbhy_back;
	private EditText title, name, weight, bulk;
	private EditText money, start_free, end_free;
	private TextView time;
	private TextView txt_sheng, txt_shi, txt_xian;
	private TextView txt_end_sheng, txt_end_shi, txt_end_xian;
	private Spinner type, length, width, style;
	private Spinner start_sheng, start_shi, start_xian;
	private Spinner end_sheng, end_shi, end_xian;
	private Button next;
	/**
	 * Snapshot of the form text and current time, filled by getData just before validation and
	 * read by next.
	 */
	private String getTitle, getName, getWeight, getTime;
	private String getRole, getToken, getMoney;
	private String getLength, getWidth, getCode;
	private String getStart, getEnd, getBulk;
	private String getTypeId, nowTime;
	/**
	 * Region ids picked in the cascade, sent as start_pro/start_city/start_area. The province and
	 * city ids are set only for a real choice, so picking "请选择" keeps the previous id.
	 */
	private String getStart_sheng, getStart_shi, getStart_xian;
	private EditText editLength, editWidth;
	/**
	 * Shared by every adapter setter, so it only ever refers to the adapter built most recently.
	 */
	private ArrayAdapter<String> adapter;
	private String getEnd_sheng, getEnd_shi, getEnd_xian;
	/**
	 * Sole entry of a filtered city or county list when its parent is still "请选择"; its id is the
	 * empty string.
	 */
	GetCityBean placeholderBean;
	Context context = this;
	/**
	 * Filtered region lists backing the start and end city and county spinners. Each is cleared
	 * and refilled whenever the spinner above it changes.
	 */
	private List<GetCityBean> sCity = new ArrayList<GetCityBean>();
	private List<GetCityBean> sXian = new ArrayList<GetCityBean>();
	private List<GetCityBean> eXian = new ArrayList<GetCityBean>();
	private List<GetCityBean> eCity = new ArrayList<GetCityBean>();
	/**
	 * Width spinner items, with "请选择" at index 0 ahead of StaticDatas.car_width, so spinner
	 * position i maps to car_width index i-1.
	 */
	private String[] widths;

	// 消息处理
	Handler mHandler = new Handler() {
		// Handles the post thread's result. On 400, "result" holds a JSON reply whose integer
		// status chooses the branch. Statuses other than 0, 1 or 2 do nothing. A malformed reply
		// only prints the stack trace.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 当发布货源成功时跳转到下一个页面
			case 400:
				String result = msg.getData().getString("result");
				try {
					JSONObject jo = new JSONObject(result);
					int status = jo.getInt("status");
					switch (status) {
					case 0:
						// Status 0 always shows the info text. Only the exact uncertified message
						// also opens the certification prompt first.
						if (jo.getString("info").equals("未通过认证不能发布货源")) {
							isRenZheng();
						}
						Toast.makeText(FBHuoyuanActivity.this,
								jo.getString("info"), Toast.LENGTH_SHORT)
								.show();
						break;
					case 1:
						// On success, "data" is the listing code, passed to FBHuoyuanNextActivity
						// under the extra "code".
						getCode = jo.getString("data");
						Intent intent = new Intent(FBHuoyuanActivity.this,
								FBHuoyuanNextActivity.class);
						intent.putExtra("code", getCode);
						startActivity(intent);
						break;
					case 2:
						Toast.makeText(FBHuoyuanActivity.this,
								jo.getString("info"), Toast.LENGTH_SHORT)
								.show();
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// 401 is the failure code given to the post thread in next.
			case 401:
				Toast.makeText(FBHuoyuanActivity.this, "提交失败,请重试!",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	// 是否认证弹框
	private void isRenZheng() {
		// Reuses the delete-car dialog layout and replaces its text with the certification prompt.
		// Outside taps are ignored, so the user must press one of its two buttons.
		View dialogView = View.inflate(FBHuoyuanActivity.this,
				R.layout.dialog_delete_cars, null);
		final CommitDialog cd = new CommitDialog(FBHuoyuanActivity.this,
				dialogView);
		cd.setCanceledOnTouchOutside(false);
		cd.show();
		TextView content = (TextView) dialogView
				.findViewById(R.id.mycars_delete_info);
		content.setText("未通过认证不能发布货源,请您认证！");
		Button done = (Button) dialogView.findViewById(R.id.mycars_delete_done);
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Roles "1" and "2" go to company certification and every other role to the
				// logistics one. getRole comes from the value stored in onCreate.
				if (getRole.equals("1") || getRole.equals("2")) {
					Intent renZhengCompanyIntent = new Intent(
							FBHuoyuanActivity.this, RenZhengCompnay.class);
					startActivity(renZhengCompanyIntent);
				} else {
					Intent renZhengWuLiuIntent = new Intent(
							FBHuoyuanActivity.this, RenZhengWuLiu.class);
					startActivity(renZhengWuLiuIntent);
				}
				cd.dismiss();
			}
		});
		Button cancel = (Button) dialogView
				.findViewById(R.id.mycars_delete_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				cd.dismiss();
			}
		});

	}

	/**
	 * initView must run before the adapter setters, because they bind to the spinners it looks up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fabu_huoyuan_activity);
		getToken = null;
		getRole = null;
		// 获取用户信息
		getRole = LocationDatas.getShare(context, "role");
		// The token is appended to the publish URL in next.
		getToken = LocationDatas.getShare(context, "user_token");
		placeholderBean = new GetCityBean();
		placeholderBean.setId("");
		placeholderBean.setName("请选择");
		// 初始化控件
		initView();
		// 设置始发地adapter
		setStartShengAdapter();
		setPayTypeAdapter();

	}

	/** 初始化控件 */
	private void initView() {
		// Adapters are set before onItemLitionner registers listeners. The province adapter is set
		// later, in onCreate, after the listeners already exist.
		next = (Button) findViewById(R.id.fbhy_next);
		fbhy_back = (LinearLayout) findViewById(R.id.fbhy_back);
		title = (EditText) findViewById(R.id.fbhy_edit_title);
		name = (EditText) findViewById(R.id.fbhy_edit_name);
		weight = (EditText) findViewById(R.id.fbhy_edit_weight);
		bulk = (EditText) findViewById(R.id.fbhy_edit_bulk);
		type = (Spinner) findViewById(R.id.fbhy_sp_type);
		time = (TextView) findViewById(R.id.fbhy_edit_time);
		start_sheng = (Spinner) findViewById(R.id.fbhy_start_sp_sheng);
		start_shi = (Spinner) findViewById(R.id.fbhy_start_sp_shi);
		start_xian = (Spinner) findViewById(R.id.fbhy_start_sp_xian);
		start_free = (EditText) findViewById(R.id.fbhy_start_edit_free);
		end_sheng = (Spinner) findViewById(R.id.fbhy_end_sp_sheng);
		end_shi = (Spinner) findViewById(R.id.fbhy_end_sp_shi);
		end_xian = (Spinner) findViewById(R.id.fbhy_end_sp_xian);
		end_free = (EditText) findViewById(R.id.fbhy_end_edit_free);
		length = (Spinner) findViewById(R.id.fbhy_sp_length);
		width = (Spinner) findViewById(R.id.fbhy_sp_width);
		style = (Spinner) findViewById(R.id.fbhy_sp_style);
		money = (EditText) findViewById(R.id.fbhy_edit_money);
		txt_sheng = (TextView) findViewById(R.id.fbhy_start_txt_sheng);
		txt_shi = (TextView) findViewById(R.id.fbhy_start_txt_shi);
		txt_xian = (TextView) findViewById(R.id.fbhy_start_txt_xian);
		txt_end_sheng = (TextView) findViewById(R.id.fbhy_end_txt_sheng);
		txt_end_shi = (TextView) findViewById(R.id.fbhy_end_txt_shi);
		txt_end_xian = (TextView) findViewById(R.id.fbhy_end_txt_xian);
		editLength = (EditText) findViewById(R.id.edit_fbhy_length);
		editWidth = (EditText) findViewById(R.id.edit_fbhy_width);
		next.setOnClickListener(this);
		fbhy_back.setOnClickListener(this);
		time.setOnTouchListener(this);
		// The type spinner gets an adapter only when StaticDatas.car_type holds entries, so
		// getTypeId stays null with an empty list.
		if (StaticDatas.car_type.size() != 0) {
			setTypeAdapter();
		}
		// 设置车长车宽等数据
		setLengthAdapter();
		setWidthAdapter();
		onItemLitionner();
	}

	/**
	 * Back closes the screen. Next reads the form, checks the required fields in order and stops
	 * at the first failure with its own toast. Volume, addresses and vehicle size are not checked
	 * here.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fbhy_back:
			finish();
			break;
		case R.id.fbhy_next:
			try {
				getData();
				if (getTitle.equals("")) {
					Toast.makeText(context, "请填写标题!", Toast.LENGTH_LONG).show();
					return;
				}
				if (getName.equals("")) {
					Toast.makeText(context, "请填写货物名称!", Toast.LENGTH_LONG).show();
					return;
				}
				if (getWeight.equals("")) {
					Toast.makeText(context, "请填写货物重量!", Toast.LENGTH_LONG)
							.show();
					return;
				}
				// The time view still showing its prompt text means no time was picked.
				if (getTime.equals("点击选择时间")) {
					Toast.makeText(context, "请选择发车时间!", Toast.LENGTH_LONG)
							.show();
					return;
				}
				if (getMoney.equals("")) {
					Toast.makeText(context, "请填写总运费!", Toast.LENGTH_LONG).show();
					return;
				}
				// Only a negative comparison is rejected, so a time equal to or after nowTime goes
				// on to submission.
				int compareResult = TimeCheck.compareTime(getTime, nowTime);
				if (compareResult < 0) {
					Toast.makeText(context, "发车日期不能是当天日期之前!",
							Toast.LENGTH_LONG).show();
					return;
				} else {
					next();
				}
			} catch (Exception e) {
				// Any exception from reading, comparing or submitting ends in this one generic
				// toast, not a field-specific message.
				Toast.makeText(this, "请填写完整信息!", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	/** 提交货源信息 */
	private void next() {
		// Maps the payment spinner text to its code: 现付 is 1, 货到付款 is 2, 回单付款 is 3, and any other
		// item is 4.
		int getPay = 0;
		if (style.getSelectedItem().equals("现付")) {
			getPay = 1;
		} else if (style.getSelectedItem().equals("货到付款")) {
			getPay = 2;
		} else if (style.getSelectedItem().equals("回单付款")) {
			getPay = 3;
		} else {
			getPay = 4;
		}
		// 拼接网址
		String url = "http://freight.example/api.php?m=Goods&a=doPublishGoods&user_token="+ getToken;
		// Region fields carry the ids chosen in the spinners, and the free-text address fields
		// carry the typed details. Length and width come from the edit boxes, which the spinners
		// fill but the user may also type into.
		AjaxParams params = new AjaxParams();
		// 都是以键值对的形式封装的
		params.put("title", getTitle);
		params.put("name", getName);
		params.put("expected_time", getTime);
		params.put("start_pro", getStart_sheng);
		params.put("start_city", getStart_shi);
		params.put("start_area", getStart_xian);
		params.put("start_address", getStart);
		params.put("end_pro", getEnd_sheng);
		params.put("end_city", getEnd_shi);
		params.put("end_area", getEnd_xian);
		params.put("end_address", getEnd);
		params.put("cars_type", getTypeId);
		params.put("cars_length", getLength);
		params.put("cars_width", getWidth);
		params.put("carriage", getMoney);
		params.put("clearing_type", getPay + "");
		params.put("weight", getWeight);
		params.put("bulk", getBulk);
		// 设置加载提示框
		LoadDialogDao dial = new LoadDialogDao(FBHuoyuanActivity.this, "加载中...");
		// The thread is given the handler, the loading dialog and the two message codes, 400 for a
		// reply and 401 for failure, which mHandler switches on.
		BaseDatePostThread postThread = new BaseDatePostThread(
				FBHuoyuanActivity.this, mHandler, dial, params, 400, 401);
		// 开启新的线程
		postThread.thread(url);
	}

	/** 获取数据 */
	private void getData() {
		// Reads every text field as typed, with no trimming, so a field of spaces passes the
		// empty-string checks in onClick.
		getTitle = title.getText().toString(); // 标题
		getName = name.getText().toString(); // 货物名称
		getWeight = weight.getText().toString(); // 货物重量
		getBulk = bulk.getText().toString(); // 货物体积
		getStart = start_free.getText().toString(); // 自定义地址
		getTime = time.getText().toString(); // 发车时间
		getEnd = end_free.getText().toString(); // 自定义地址
		getLength = editLength.getText().toString(); // 车长
		getWidth = editWidth.getText().toString();
		getMoney = money.getText().toString();
		// The current time is captured at the same moment as the form, for the comparison in
		// onClick.
		nowTime = TimeCheck.getCurrentTime();
	}

	/** 设置车辆类型 */
	private void setTypeAdapter() {
		// Spinner positions line up with StaticDatas.car_type indexes, which the type listener
		// relies on to look up the id.
		String[] typeName = new String[StaticDatas.car_type.size()];
		for (int i = 0; i < StaticDatas.car_type.size(); i++) {
			typeName[i] = StaticDatas.car_type.get(i).getCars_type_name();
		}
		adapter = new ArrayAdapter<String>(FBHuoyuanActivity.this,
				R.layout.spinner_text_two_layout, typeName);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		type.setAdapter(adapter);
	}

	/** 设置终点的市 */
	private void setEndShiAdapter() {
		// Rebuilding the adapter from eCity puts the filtered names in the end city spinner. The
		// placeholder hint text is then hidden and the spinner is made clickable again.
		String[] getAllc = new String[eCity.size()];
		for (int j = 0; j < eCity.size(); j++) {
			getAllc[j] = eCity.get(j).getName();
		}
		adapter = new ArrayAdapter<String>(FBHuoyuanActivity.this,
				R.layout.spinner_text_layout, getAllc);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		end_shi.setAdapter(adapter);
		txt_end_shi.setVisibility(View.GONE);
		end_shi.setClickable(true);
	}

	/** 设置终点的县 */
	private void setEndXianAdapter() {
		String[] getAllx = new String[eXian.size()];
		for (int i = 0; i < eXian.size(); i++) {
			getAllx[i] = eXian.get(i).getName();
		}
		adapter = new ArrayAdapter<String>(FBHuoyuanActivity.this,
				R.layout.spinner_text_layout, getAllx);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		end_xian.setAdapter(adapter);
		txt_end_xian.setVisibility(View.GONE);
		// A one-entry list, either the placeholder or a city with a single county, leaves the
		// spinner's clickable state as it was.
		if (eXian.size() != 1) {
			end_xian.setClickable(true);
		}
	}

	/** 设置始发地省 */
	private void setStartShengAdapter() {
		// Province names come from the shared PublicData.sSheng. Both selection listeners index
		// that same list by position.
		String[] getAll = new String[PublicData.sSheng.size()];
		for (int i = 0; i < PublicData.sSheng.size(); i++) {
			getAll[i] = PublicData.sSheng.get(i).getName();
		}
		adapter = new ArrayAdapter<String>(FBHuoyuanActivity.this,
				R.layout.spinner_text_layout, getAll);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		start_sheng.setAdapter(adapter);
		txt_sheng.setVisibility(View.GONE);
		// The same adapter instance backs both the start and the end province spinners.
		end_sheng.setAdapter(adapter);
		txt_end_sheng.setVisibility(View.GONE);
	}

	/** 设置始发地市 */
	private void setStartShiAdapter() {
		// Same as the end city setter, but for the start side, backed by sCity.
		String[] getAllc = new String[sCity.size()];
		for (int j = 0; j < sCity.size(); j++) {
			getAllc[j] = sCity.get(j).getName();
		}
		adapter = new ArrayAdapter<String>(FBHuoyuanActivity.this,
				R.layout.spinner_text_layout, getAllc);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		start_shi.setAdapter(adapter);
		txt_shi.setVisibility(View.GONE);
		start_shi.setClickable(true);
	}

	/** 设置始发地县 */
	private void setStartXianAdapter() {
		String[] getAllx = new String[sXian.size()];
		for (int i = 0; i < sXian.size(); i++) {
			getAllx[i] = sXian.get(i).getName();
		}
		adapter = new ArrayAdapter<String>(FBHuoyuanActivity.this,
				R.layout.spinner_text_layout, getAllx);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		start_xian.setAdapter(adapter);
		txt_xian.setVisibility(View.GONE);
		// As with the end county, a single entry leaves clickability unchanged.
		if (sXian.size() != 1) {
			start_xian.setClickable(true);
		}
	}

	/** 设置长度 */
	private void setLengthAdapter() {
		// StaticDatas.car_length is used directly as the items, so spinner position equals list
		// index in the length listener.
		adapter = new ArrayAdapter<String>(FBHuoyuanActivity.this,
				R.layout.spinner_text_three_layout, StaticDatas.car_length);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		length.setAdapter(adapter);
	}

	/** 设置宽度 */
	private void setWidthAdapter() {
		// Example: with three widths in car_width, widths has four slots. Slot 0 is "请选择", and
		// slot 2 holds car_width.get(1).
		widths = new String[StaticDatas.car_width.size() + 1];
		for (int i = 0; i < widths.length; i++) {
			if (i == 0) {
				widths[i] = "请选择";
			} else {
				// Shifted by one because slot 0 is the placeholder.
				widths[i] = StaticDatas.car_width.get(i - 1);
			}
		}
		adapter = new ArrayAdapter<String>(FBHuoyuanActivity.this,
				R.layout.spinner_text_three_layout, widths);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		width.setAdapter(adapter);
	}

	/** 设置付款方式 */
	private void setPayTypeAdapter() {
		// The items come from StaticDatas.payType, and next compares the selected item against its
		// fixed payment names.
		adapter = new ArrayAdapter<String>(FBHuoyuanActivity.this,
				R.layout.spinner_text_two_layout, StaticDatas.payType);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		style.setAdapter(adapter);
	}

	/** 事件 */
	private void onItemLitionner() {
		// 宽度
		width.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			// Copies the chosen width into the width edit box, which getData reads. Position 0
			// copies the "请选择" text itself.
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				String getWidth = widths[arg2];
				editWidth.setText(getWidth);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		// 长度
		length.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Same for length, indexed straight into car_length because that list has no
				// leading placeholder.
				String getLength = StaticDatas.car_length.get(arg2);
				editLength.setText(getLength);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		// 车辆类型
		type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Stores the id of the chosen type, sent as cars_type.
				getTypeId = StaticDatas.car_type.get(arg2).getCars_type_id();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		// 始发地省
		start_sheng.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Rebuilds sCity from scratch. A "请选择" province yields only the placeholder and
				// makes the city spinner unclickable. Otherwise every city whose parsed pid equals
				// the province id is kept. Example: province id "3" keeps cities with pid "3".
				if (sCity != null) {
					sCity.clear();
				}
				if (PublicData.sSheng.get(arg2).getName().equals("请选择")) {
					start_shi.setClickable(false);
					sCity.add(placeholderBean);
				} else {
					getStart_sheng = PublicData.sSheng.get(arg2).getId();
					// Ids and pids are compared as parsed integers, so a non-numeric id would
					// throw NumberFormatException here.
					int id = Integer.parseInt(getStart_sheng);
					for (int i = 0; i < PublicData.sCity.size(); i++) {
						int pid = Integer
								.parseInt(PublicData.sCity.get(i).getPid());
						if (id == pid) {
							sCity.add(PublicData.sCity.get(i));
						}
					}
				}
				// Setting the new city adapter leads to the city listener and its county rebuild.
				setStartShiAdapter();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		// 始发地市
		start_shi.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				if (sXian != null) {
					sXian.clear();
				}
				// The same filter one level down: sXian receives the PublicData.sXian entries
				// whose pid matches the chosen city id, or the placeholder alone.
				if (sCity.get(arg2).getName().equals("请选择")) {
					start_xian.setClickable(false);
					sXian.add(placeholderBean);
				} else {
					getStart_shi = sCity.get(arg2).getId();
					int id = Integer.parseInt(getStart_shi);
					for (int i = 0; i < PublicData.sXian.size(); i++) {
						int pid = Integer
								.parseInt(PublicData.sXian.get(i).getPid());
						if (id == pid) {
							sXian.add(PublicData.sXian.get(i));
						}
					}
				}

				setStartXianAdapter();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		// 始发地县
		start_xian.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// For the placeholder this stores the empty string as the county id.
				getStart_xian = sXian.get(arg2).getId();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		// 终点省
		end_sheng.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// The end-side cascade mirrors the start side but fills eCity and the getEnd_*
				// ids.
				if (eCity.size() != 0) {
					eCity.clear();
				}
				if (PublicData.sSheng.get(arg2).getName().equals("请选择")) {
					end_shi.setClickable(false);
					eCity.add(placeholderBean);
				} else {
					getEnd_sheng = PublicData.sSheng.get(arg2).getId();
					int id = Integer.parseInt(getEnd_sheng);
					for (int i = 0; i < PublicData.sCity.size(); i++) {
						int pid = Integer
								.parseInt(PublicData.sCity.get(i).getPid());
						if (id == pid) {
							eCity.add(PublicData.sCity.get(i));
						}
					}
				}
				setEndShiAdapter();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		// 终点市
		end_shi.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				if (eXian.size() != 0) {
					eXian.clear();
				}
				// A "请选择" city gives eXian only the placeholder and locks the county spinner.
				// Otherwise counties are filtered by the city id.
				if (eCity.get(arg2).getName().equals("请选择")) {
					end_xian.setClickable(false);
					eXian.add(placeholderBean);
				} else {
					if (eCity.size() != 0) {
						getEnd_shi = eCity.get(arg2).getId();
						int id = Integer.parseInt(getEnd_shi);
						for (int i = 0; i < PublicData.sXian.size(); i++) {
							int pid = Integer.parseInt(PublicData.sXian.get(i)
									.getPid());
							if (id == pid) {
								eXian.add(PublicData.sXian.get(i));
							}
						}
					}
				}
				// Always rebuilds the county spinner, even when the filter matched nothing and
				// eXian is empty.
				setEndXianAdapter();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		// 终点县
		end_xian.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// The end county id is sent as end_area. The placeholder gives the empty string.
				getEnd_xian = eXian.get(arg2).getId();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}

	/**
	 * Touch handling for the time view only. On the initial press it forwards the event with input
	 * type briefly set to TYPE_NULL and then restored, then opens TimeDialog, which writes into
	 * the time view. Every event, on any view, returns true and is consumed.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			switch (v.getId()) {
			case R.id.fbhy_edit_time:
				int inType = time.getInputType();
				// The saved input type is restored right after forwarding, so only this forwarded
				// touch sees TYPE_NULL.
				time.setInputType(InputType.TYPE_NULL);
				time.onTouchEvent(event);
				time.setInputType(inType);
				TimeDialog.TimeDialogShow(this, time);
			}
			// Returning true on ACTION_DOWN consumes the press, so later move and up events of the
			// same gesture also come here and are consumed.
			return true;
		}
		return true;
	}
}
