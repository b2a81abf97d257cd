/*
 * Collects search criteria and opens ZhyResultActivity with them. The criteria are vehicle type,
 * vehicle length, load weight, free-text start and end, and a province, city and county choice for
 * both start and destination. Province rows come from PublicData.sSheng. Choosing a province
 * filters PublicData.sCity by parent id into sCity or eCity, and choosing a city filters
 * PublicData.sXian into sXian or eXian. Each step rebuilds the next spinner's adapter, which
 * selects its first row and calls that spinner's listener, so the cascade runs on down. The chosen
 * ids wait in fields until the search click, which adds the text inputs and sends everything as
 * Intent extras.
 */
package com.et.wochegang.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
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
import com.et.wochegang_test.activity.R;

import java.util.ArrayList;
import java.util.List;

public class ZhyActivity extends BaseActivity implements OnClickListener {

	private LinearLayout zhy_back;
	private Spinner zhy_leixing, zhy_chechang, zhy_start_sheng, zhy_start_shi,
			zhy_start_xian, zhy_end_sheng, zhy_end_shi, zhy_end_xian;
	private EditText zhy_start_free, zhy_end_free, zhy_zaizhong;
	private Button zhy_sousuo;
	private TextView txt_sheng, txt_shi, txt_xian, txt_end_sheng, txt_end_shi,
			txt_end_xian;

	/**
	 * Reused by every set*Adapter method, and each call replaces it, so it only refers to the last
	 * adapter built; the start and end province spinners do share one instance.
	 */
	private ArrayAdapter<String> adapter;

	private String getEnd, getStart, getLength;

	/**
	 * Region ids set by the spinner listeners. Each is null until its listener first runs and
	 * empty when the placeholder row is chosen.
	 */
	private String getStart_sheng, getStart_shi, getStart_xian, getEnd_sheng,
			getEnd_shi, getEnd_xian, getWeight, getTypeId;
	GetCityBean placeholderBean;
	/**
	 * Filtered lists behind the start and end city and county spinners. A spinner position is used
	 * directly as an index here, so each list must be refilled before its adapter is rebuilt.
	 */
	private List<GetCityBean> sCity = new ArrayList<GetCityBean>();
	private List<GetCityBean> sXian = new ArrayList<GetCityBean>();
	private List<GetCityBean> eXian = new ArrayList<GetCityBean>();
	private List<GetCityBean> eCity = new ArrayList<GetCityBean>();

	Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhy_activity);

		// 未选择省/市时使用的占位项
		placeholderBean = new GetCityBean();
		placeholderBean.setId("");
		placeholderBean.setName("请选择");

		// The listeners are installed here before setStartShengAdapter gives the province spinners
		// their rows, so the first-row selection reaches them and starts both cascades.
		initView();

		setStartShengAdapter();
	};

	private void initView() {

		zhy_back = (LinearLayout) findViewById(R.id.zhy_back);
		zhy_leixing = (Spinner) findViewById(R.id.zhy_sp_chexing);
		zhy_chechang = (Spinner) findViewById(R.id.zhy_sp_chechang);
		zhy_zaizhong = (EditText) findViewById(R.id.zhy_sp_zhongliang);
		zhy_start_sheng = (Spinner) findViewById(R.id.zhy_sp_start_sheng);
		zhy_start_shi = (Spinner) findViewById(R.id.zhy_sp_start_shi);
		zhy_start_xian = (Spinner) findViewById(R.id.zhy_sp_start_xian);
		zhy_end_sheng = (Spinner) findViewById(R.id.zhy_sp_end_sheng);
		zhy_end_shi = (Spinner) findViewById(R.id.zhy_sp_end_shi);
		zhy_end_xian = (Spinner) findViewById(R.id.zhy_sp_end_xian);

		zhy_start_free = (EditText) findViewById(R.id.zhy_edit_start_free);
		zhy_end_free = (EditText) findViewById(R.id.zhy_edit_end_free);
		zhy_sousuo = (Button) findViewById(R.id.zhy_sousuo);

		txt_sheng = (TextView) findViewById(R.id.zhy_start_txt_sheng);
		txt_shi = (TextView) findViewById(R.id.zhy_start_txt_shi);
		txt_xian = (TextView) findViewById(R.id.zhy_start_txt_xian);
		txt_end_sheng = (TextView) findViewById(R.id.zhy_end_txt_sheng);
		txt_end_shi = (TextView) findViewById(R.id.zhy_end_txt_shi);
		txt_end_xian = (TextView) findViewById(R.id.zhy_end_txt_xian);

		zhy_back.setOnClickListener(this);
		zhy_sousuo.setOnClickListener(this);

		zhy_sousuo.setText("搜索");
		zhy_sousuo.setBackgroundResource(R.drawable.action_button);
		zhy_sousuo.setClickable(true);

		// With an empty type list the type spinner gets no adapter, and getTypeId stays null
		// unless its listener runs.
		if(StaticDatas.car_type.size() != 0){
			setTypeAdapter();
		}
		setOnItemLitionner();// 设置所有Spinner监听
		setLengthAdapter();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.zhyuan, menu);
		return true;
	}

	/**
	 * Row 0 is the placeholder and row i holds car_length entry i-1; e.g. with two lengths the
	 * array has three rows. onClick turns the placeholder into an empty length.
	 */
	private void setLengthAdapter() {
		String[] lengths = new String[StaticDatas.car_length.size() + 1];
		for (int i = 0; i < StaticDatas.car_length.size() + 1; i++) {
			if (i == 0) {
				lengths[i] = "请选择";
			} else {
				lengths[i] = StaticDatas.car_length.get(i - 1);
			}
		}
		adapter = new ArrayAdapter<String>(ZhyActivity.this,
				R.layout.spinner_text_two_layout, lengths);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); /* 设置下拉列表的样式 */
		zhy_chechang.setAdapter(adapter);

	}

	/**
	 * No placeholder row is added here, so a spinner position equals the car_type index the type
	 * listener reads.
	 */
	private void setTypeAdapter() {
		String[] typeName = new String[StaticDatas.car_type.size()];
		for (int i = 0; i < StaticDatas.car_type.size(); i++) {
			typeName[i] = StaticDatas.car_type.get(i).getCars_type_name();
		}

		adapter = new ArrayAdapter<String>(ZhyActivity.this,
				R.layout.spinner_text_two_layout, typeName);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); /* 设置下拉列表的样式 */
		zhy_leixing.setAdapter(adapter);
	}

	/**
	 * Mirrors eCity in order, so the end city listener can index eCity by spinner position.
	 */
	private void setEndShiAdapter() {
		String[] getAllc;
		getAllc = new String[eCity.size()];
		for (int j = 0; j < eCity.size(); j++) {
			getAllc[j] = eCity.get(j).getName();
		}
		adapter = new ArrayAdapter<String>(ZhyActivity.this,
				R.layout.spinner_text_layout, getAllc);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); /* 设置下拉列表的样式 */
		zhy_end_shi.setAdapter(adapter);
		txt_end_shi.setVisibility(View.GONE);
		zhy_end_shi.setClickable(true);
	}

	private void setEndXianAdapter() {
		String[] getAllx;
		getAllx = new String[eXian.size()];
		for (int i = 0; i < eXian.size(); i++) {
			getAllx[i] = eXian.get(i).getName();
		}
		adapter = new ArrayAdapter<String>(ZhyActivity.this,
				R.layout.spinner_text_layout, getAllx);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); /* 设置下拉列表的样式 */
		zhy_end_xian.setAdapter(adapter);
		txt_end_xian.setVisibility(View.GONE);
		// With one row (the placeholder, or a city with a single county) clickability is left
		// unchanged; the placeholder branch in the city listener has already turned it off.
		if (eXian.size() != 1) {
			zhy_end_xian.setClickable(true);
		}
	}

	/**
	 * One adapter feeds both province spinners, so both list PublicData.sSheng in the same order
	 * and both listeners index that list by position.
	 */
	private void setStartShengAdapter() {
		String[] getAll;
		getAll = new String[PublicData.sSheng.size()];
		for (int i = 0; i < PublicData.sSheng.size(); i++) {
			getAll[i] = PublicData.sSheng.get(i).getName();
		}
		adapter = new ArrayAdapter<String>(ZhyActivity.this,
				R.layout.spinner_text_layout, getAll);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); /* 设置下拉列表的样式 */
		zhy_start_sheng.setAdapter(adapter);
		txt_sheng.setVisibility(View.GONE);

		// 终点省
		zhy_end_sheng.setAdapter(adapter);
		txt_end_sheng.setVisibility(View.GONE);
	}

	private void setStartShiAdapter() {
		String[] getAllc;
		getAllc = new String[sCity.size()];
		for (int j = 0; j < sCity.size(); j++) {
			getAllc[j] = sCity.get(j).getName();
		}
		adapter = new ArrayAdapter<String>(ZhyActivity.this,
				R.layout.spinner_text_layout, getAllc);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); /* 设置下拉列表的样式 */
		zhy_start_shi.setAdapter(adapter);
		txt_shi.setVisibility(View.GONE);
		zhy_start_shi.setClickable(true);
	}

	private void setStartXianAdapter() {
		String[] getAllx;
		getAllx = new String[sXian.size()];
		for (int i = 0; i < sXian.size(); i++) {
			getAllx[i] = sXian.get(i).getName();
		}
		adapter = new ArrayAdapter<String>(ZhyActivity.this,
				R.layout.spinner_text_layout, getAllx);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); /* 设置下拉列表的样式 */
		zhy_start_xian.setAdapter(adapter);
		txt_xian.setVisibility(View.GONE);
		// Same rule as the end county spinner: a single-row list does not re-enable clicking.
		if (sXian.size() != 1) {
			zhy_start_xian.setClickable(true);
		}
	}

	private void setOnItemLitionner() {
		// 始发地
		zhy_start_sheng.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long rowId) {

				if (sCity != null)
					sCity.clear();
				// On the placeholder, the city list holds only placeholderBean, so the city spinner still
				// has one row and its own listener runs, cascading the placeholder down to the
				// county level.
				if (PublicData.sSheng.get(position).getName().equals("请选择")) {
					zhy_start_shi.setClickable(false);
					getStart_sheng = placeholderBean.getId();
					sCity.add(placeholderBean);
				} else {
					// The id and each pid are compared as integers, so a non-numeric value throws
					// NumberFormatException here. A linear scan keeps every city whose pid
					// matches, in PublicData.sCity order; e.g. province id 5 collects all cities
					// with pid 5.
					getStart_sheng = PublicData.sSheng.get(position).getId();
					int id = Integer.parseInt(getStart_sheng);
					int pid;
					for (int i = 0; i < PublicData.sCity.size(); i++) {
						pid = Integer.parseInt(PublicData.sCity.get(i)
								.getPid());
						if (id == pid) {
							sCity.add(PublicData.sCity.get(i));
						}
					}
				}
				// Rebuilding the city adapter selects its first row and calls the city listener,
				// which then refreshes the county list.
				setStartShiAdapter();

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		zhy_start_shi.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long rowId) {
				if (sXian != null)
					sXian.clear();

				// The position indexes sCity, which the province listener filled before it built
				// this spinner's adapter.
				if (sCity.get(position).getName().equals("请选择")) {
					zhy_start_xian.setClickable(false);
					getStart_shi = placeholderBean.getId();
					sXian.add(placeholderBean);
				} else {
					getStart_shi = sCity.get(position).getId();
					// Same integer match as the province step, one level down: counties whose pid
					// equals the chosen city id.
					int id = Integer.parseInt(getStart_shi);
					int pid;
					for (int i = 0; i < PublicData.sXian.size(); i++) {
						pid = Integer.parseInt(PublicData.sXian.get(i)
								.getPid());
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

		zhy_start_xian.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long rowId) {
				// The county is the last level, so this only records the id and nothing cascades
				// from here.
				getStart_xian = sXian.get(position).getId();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// 目的地
		zhy_end_sheng.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long rowId) {
				// The destination runs the same cascade into eCity and eXian from the shared
				// PublicData lists, so start and end choices never overwrite each other's lists.
				if (eCity.size() != 0)
					eCity.clear();
				if (PublicData.sSheng.get(position).getName().equals("请选择")) {
					zhy_end_shi.setClickable(false);
					getEnd_sheng = placeholderBean.getId();
					eCity.add(placeholderBean);
				} else {
					getEnd_sheng = PublicData.sSheng.get(position).getId();
					int id = Integer.parseInt(getEnd_sheng);
					int pid;
					for (int i = 0; i < PublicData.sCity.size(); i++) {
						pid = Integer.parseInt(PublicData.sCity.get(i)
								.getPid());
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
		zhy_end_shi.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long rowId) {
				if (eXian.size() != 0)
					eXian.clear();

				if (eCity.get(position).getName().equals("请选择")) {
					zhy_end_xian.setClickable(false);
					getEnd_shi = placeholderBean.getId();
					eXian.add(placeholderBean);

				} else if (eCity.size() != 0) {
					getEnd_shi = eCity.get(position).getId();
					// Counties whose pid equals the chosen destination city id are copied into
					// eXian in source order.
					int id = Integer.parseInt(getEnd_shi);
					int pid;
					for (int i = 0; i < PublicData.sXian.size(); i++) {
						pid = Integer.parseInt(PublicData.sXian.get(i)
								.getPid());
						if (id == pid) {
							eXian.add(PublicData.sXian.get(i));
						}
					}
				}

				// Always rebuilt, even on the placeholder, so the county spinner never shows rows
				// from an earlier city.
				setEndXianAdapter();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		zhy_end_xian.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long rowId) {
				// Records only the id; nothing else depends on the county choice.
				getEnd_xian = eXian.get(position).getId();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// 车型
		zhy_leixing.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long rowId) {
				// Position maps straight to car_type because setTypeAdapter adds no placeholder
				// row.
				getTypeId = StaticDatas.car_type.get(position).getCars_type_id();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

	}

	/**
	 * Reads the free-text fields and the current length row at click time. The region and type ids
	 * are already held in fields by the listeners.
	 */
	private void getData() {
		getEnd = zhy_end_free.getText().toString();
		getStart = zhy_start_free.getText().toString();
		getLength = zhy_chechang.getSelectedItem().toString();
		getWeight = zhy_zaizhong.getText().toString();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Closes this screen without passing any selection on.
		case R.id.zhy_back:
			finish();
			break;
		case R.id.zhy_sousuo:
			// Any exception thrown while reading inputs or starting the result screen is caught
			// and shown as a short loading toast instead of ending the activity.
			try {
				getData();
				// Row 0 of the length spinner is the placeholder; it is sent as an empty string
				// rather than the placeholder text.
				if (getLength.equals("请选择")) {
					getLength = "";
				}
				Intent intent = new Intent(this, ZhyResultActivity.class);

				// Region ids are those of the current selection; the placeholder sends an empty or null id.
				intent.putExtra("start_sheng", getStart_sheng);
				intent.putExtra("start_shi", getStart_shi);
				intent.putExtra("start_xian", getStart_xian);
				intent.putExtra("end_sheng", getEnd_sheng);
				intent.putExtra("end_shi", getEnd_shi);
				intent.putExtra("end_xian", getEnd_xian);
				// Free text, weight and length go as plain strings, empty when the user typed or
				// chose nothing; type goes as the id from car_type, not its display name.
				intent.putExtra("start_free", getStart);
				intent.putExtra("end_free", getEnd);
				intent.putExtra("weight", getWeight);
				intent.putExtra("type", getTypeId);
				intent.putExtra("length", getLength);

				startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(this, "数据加载中...", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

}
