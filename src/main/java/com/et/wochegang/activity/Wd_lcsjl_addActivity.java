/*
 * Collects the start of a mileage record: plate number, a cascading province/city/county choice
 * built from the PublicData lists, street address, starting mileage and a dashboard photo.
 * Choosing a province filters PublicData.sCity by pid into sCity and rebuilds the city spinner.
 * Choosing a city does the same for counties into sXian. When a parent choice is "请选择", the child
 * list holds only the placeholder. judgeStart reads the inputs through getData, checks them in
 * order, and on success passes a StartBean parcel under "start" to Wd_lcsjl_endActivity.
 */
package com.et.wochegang.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.push.example.BaseActivity;
import com.et.wochegang.bean.GetCityBean;
import com.et.wochegang.bean.StartBean;
import com.et.wochegang.constants.PublicData;
import com.et.wochegang.picturetools.ImageLoaderr;
import com.et.wochegang.tool.FileTool;
import com.et.wochegang.tool.SelectPicActivity;
import com.et.wochegang_test.activity.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Wd_lcsjl_addActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout backLL;
	private ImageView lbIV;
	private EditText carNumE, getStartET, startlcET;
	private Button startBT;
	private TextView txt_sheng, txt_shi, txt_xian;
	private Spinner start_sheng, start_shi, start_xian;
	private ArrayAdapter<String> adapter;
	private String getSheng, getStart, getStart_sheng, getStart_shi, getStart_xian, getCarnum, getStartlc;
	private Bitmap bmp;
	/**
	 * Set to the current instance in onCreate.
	 */
	public static Wd_lcsjl_addActivity add;
	private List<GetCityBean> sCity = new ArrayList<GetCityBean>();
	private List<GetCityBean> sXian = new ArrayList<GetCityBean>();
	/**
	 * Id "" and name "请选择"; it is the sole city or county entry while the parent is unselected,
	 * and judgeStart recognises it by that name.
	 */
	GetCityBean placeholderBean;
	private String picPath;
	String finalPath;
	/**
	 * Non-null only after a picked photo has been decoded and written out; judgeStart refuses to
	 * continue while it is null.
	 */
	public File newFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wd_lcsjl_add_xml);
		add = this;
		// Built before initView attaches the spinner listeners, because those listeners add it to
		// the child lists.
		placeholderBean = new GetCityBean();// 占位对象
		placeholderBean.setId("");
		placeholderBean.setName("请选择");
		initView();
	}

	/*************************************************************************
	 * 方法功能：初始化控件
	 *************************************************************************/
	private void initView() {
		backLL = (LinearLayout) findViewById(R.id.wd_lcsjl_add_back);
		carNumE = (EditText) findViewById(R.id.wd_lcsjl_add_carnum);
		start_sheng = (Spinner) findViewById(R.id.wd_lcsjl_add_sp_sheng);
		start_shi = (Spinner) findViewById(R.id.wd_lcsjl_add_sp_shi);
		start_xian = (Spinner) findViewById(R.id.wd_lcsjl_add_sp_xian);
		txt_sheng = (TextView) findViewById(R.id.wd_lcsjl_add_txt_sheng);
		txt_shi = (TextView) findViewById(R.id.wd_lcsjl_add_txt_shi);
		txt_xian = (TextView) findViewById(R.id.wd_lcsjl_add_txt_xian);
		startlcET = (EditText) findViewById(R.id.wd_lcsjl_add_lcnum);
		lbIV = (ImageView) findViewById(R.id.wd_lcsjl_add_img_add);
		startBT = (Button) findViewById(R.id.wd_lcsjl_add_start_bt);
		getStartET = (EditText) findViewById(R.id.wd_lcsjl_add_edit_start_free);
		backLL.setOnClickListener(this);
		startBT.setOnClickListener(this);
		lbIV.setOnClickListener(this);
		setStartShengAdapter();
		setOnItemLitionner();
	}

	/**************************************************************************
	 * 方法功能：获取省份
	 **************************************************************************/
	private void setStartShengAdapter() {
		// Names are copied in list order, so a spinner position indexes PublicData.sSheng
		// directly, which the province listener relies on.
		String[] getAll = new String[PublicData.sSheng.size()];
		for (int i = 0; i < PublicData.sSheng.size(); i++) {
			getAll[i] = PublicData.sSheng.get(i).getName();
		}
		adapter = new ArrayAdapter<String>(this, R.layout.spinner_text_layout, getAll);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		start_sheng.setAdapter(adapter);
		txt_sheng.setVisibility(View.GONE);
	}

	/*************************************************************************
	 * 方法功能：设置城市
	 *************************************************************************/
	private void setStartShiAdapter() {
		String[] getAll = new String[sCity.size()];
		for (int j = 0; j < sCity.size(); j++) {
			getAll[j] = sCity.get(j).getName();
		}
		adapter = new ArrayAdapter<String>(this, R.layout.spinner_text_layout, getAll);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		start_shi.setAdapter(adapter);
		txt_shi.setVisibility(View.GONE);
		start_shi.setClickable(true);
	}

	/******************************************************************************
	 * 方法功能：设置县
	 ******************************************************************************/
	private void setStartXianAdapter() {
		String[] getAll = new String[sXian.size()];
		for (int i = 0; i < sXian.size(); i++) {
			getAll[i] = sXian.get(i).getName();
		}
		adapter = new ArrayAdapter<String>(this, R.layout.spinner_text_layout, getAll);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		start_xian.setAdapter(adapter);
		txt_xian.setVisibility(View.GONE);
		// Clickability is changed only when the list size is not 1. A single entry, such as the
		// placeholder alone, keeps the earlier setting, e.g. false from the placeholder branch.
		if (sXian.size() != 1) {
			start_xian.setClickable(true);
		}
	}

	/**********************************************************************************
	 * 方法功能：省市县联动
	 *********************************************************************************/
	private void setOnItemLitionner() {
		start_sheng.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long rowId) {
				if (sCity != null) {
					sCity.clear();
				}
				// Position indexes PublicData.sSheng because the adapter was built from it in the
				// same order.
				if (PublicData.sSheng.get(position).getName().equals("请选择")) {
					start_shi.setClickable(false);
					sCity.add(placeholderBean);
				} else {
					// Ids and pids are compared as ints; e.g. province id "13" keeps every city
					// whose pid parses to 13. A non-numeric value throws NumberFormatException.
					getStart_sheng = PublicData.sSheng.get(position).getId();
					int id = Integer.parseInt(getStart_sheng);
					for (int i = 0; i < PublicData.sCity.size(); i++) {
						int pid = Integer.parseInt(PublicData.sCity.get(i).getPid());
						if (id == pid) {
							sCity.add(PublicData.sCity.get(i));
						}
					}
				}
				setStartShiAdapter();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		start_shi.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long rowId) {
				if (sXian != null) {
					sXian.clear();
				}
				// Position indexes sCity, since setStartShiAdapter built the city spinner from it
				// in order.
				if (sCity.get(position).getName().equals("请选择")) {
					start_xian.setClickable(false);
					sXian.add(placeholderBean);
				} else {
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
		start_xian.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The placeholder yields an empty id here.
				getStart_xian = sXian.get(position).getId();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

	}

	/********************************************************************************
	 * 方法功能：控件单击事件
	 ********************************************************************************/
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.wd_lcsjl_add_back:
			finish();
			break;
		case R.id.wd_lcsjl_add_img_add:
			Intent intents = new Intent(this, SelectPicActivity.class);
			// Request code 3. onActivityResult does not check the code, so any OK result is read
			// as a "photo_path" reply.
			startActivityForResult(intents, 3);
			break;
		case R.id.wd_lcsjl_add_start_bt:
			judgeStart();
			break;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			finalPath = data.getStringExtra("photo_path");
			try {
				// Decoded with 600 and 800 as the size arguments, then written to a file. If
				// either step throws, bmp and newFile keep their previous values.
				bmp = ImageLoaderr.decodeSampledBitmapFromResource(finalPath, 600, 800);
				newFile = FileTool.BitmaptoFile(bmp);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (bmp != null) {
				lbIV.setImageBitmap(bmp);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/********************************************************************************
	 * 方法功能：判断出发省市县城
	 ********************************************************************************/
	private void judgeStart() {
		// Reads the current inputs first so the checks below see what is on screen. The checks run
		// in order, and only the first failure is toasted.
		getData();
		if (getCarnum.equals("")) {
			Toast.makeText(this, "请填写车牌号!", Toast.LENGTH_LONG).show();
		} else if (getSheng.equals("请选择")) {
			Toast.makeText(this, "请选择出发省!", Toast.LENGTH_LONG).show();
		} else if (start_shi.getSelectedItem().toString().equals("请选择")) {
			Toast.makeText(this, "请选择出发市!", Toast.LENGTH_LONG).show();
		} else if (start_xian.getSelectedItem().toString().equals("请选择")) {
			Toast.makeText(this, "请选择出发县!", Toast.LENGTH_LONG).show();
		} else if (getStart.equals("")) {
			Toast.makeText(this, "请填写所在街道!", Toast.LENGTH_LONG).show();
		} else if (getStartlc.equals("")) {
			Toast.makeText(this, "请填写起始里程!", Toast.LENGTH_LONG).show();
		} else if (newFile == null) {
			Toast.makeText(this, "请选择仪表盘照片！", Toast.LENGTH_LONG).show();
		} else {
			// Province, city and county are stored as the selected ids, not names; the plate,
			// address and mileage are the raw entered text.
			StartBean start = new StartBean();
			start.setBrand(getCarnum);
			start.setStart_pro(getStart_sheng);
			start.setStart_city(getStart_shi);
			start.setStart_area(getStart_xian);
			start.setStart_address(getStart);
			start.setStart_km(getStartlc);
			Intent intent = new Intent(this, Wd_lcsjl_endActivity.class);
			Bundle bundle = new Bundle();
			bundle.putParcelable("start", start);
			intent.putExtras(bundle);
			startActivity(intent);

		}

	}

	/**
	 * Refreshes the cached province text, street, mileage and plate from the widgets; the city and
	 * county checks in judgeStart read their spinners directly instead.
	 */
	public void getData() {
		getSheng = start_sheng.getSelectedItem().toString();
		getStart = getStartET.getText().toString();
		getStartlc = startlcET.getText().toString();

		getCarnum = carNumE.getText().toString();

	}

}
