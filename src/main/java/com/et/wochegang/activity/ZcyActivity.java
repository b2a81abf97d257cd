/*
 * Builds a search form where a start and an end place are each picked through three linked
 * spinners (province, city, county), plus car type, car length, weight and two free-text fields,
 * and then opens ZcyResultActivity with all of them as string extras. onCreate makes a shared
 * placeholder entry, initView binds the views and fills the type and length spinners, and
 * setStartShengAdapter fills both province spinners from PublicData.sSheng. Picking a province
 * filters PublicData.sCity by pid into sCity or eCity and rebuilds the city spinner. Picking a
 * city filters PublicData.sXian into sXian or eXian the same way. The chosen ids sit in the getXxx
 * fields until the search click reads them.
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

public class ZcyActivity extends BaseActivity implements OnClickListener{
	
	Context context=this;
	private LinearLayout zcy_back;
	private Button zcy_sousuo;
	private Spinner start_sheng;
	private Spinner start_shi;
	private Spinner start_xian;
	private Spinner end_sheng;
	private Spinner end_shi;
	private Spinner end_xian;
	private EditText end_free;
	private EditText start_free;
	private EditText weight;
	private Spinner length;
	private Spinner type;
	private String getType;
	private ArrayAdapter<String> adapter;
	private String getStart_sheng;
	private String getStart_shi;
	private String getStart_xian;
	private String getEnd_sheng;
	private String getEnd_shi;
	private String getEnd_xian;
	private String getStart;
	private String getEnd;
	private String getWeight;
	private String getLength;
    private TextView txt_sheng;
    private TextView txt_shi;
    private TextView txt_xian;
    private TextView txt_end_sheng;
	private TextView txt_end_shi;
	private TextView txt_end_xian;
	/**
	 * Child lists for the start side (sCity, sXian) and the end side (eCity, eXian); each spinner
	 * adapter is built from its list in the same order, so a spinner position is also an index
	 * into the matching list.
	 */
	private List<GetCityBean> sCity = new ArrayList<GetCityBean>();
	private List<GetCityBean> sXian = new ArrayList<GetCityBean>();
	private List<GetCityBean> eXian = new ArrayList<GetCityBean>();
	private List<GetCityBean> eCity = new ArrayList<GetCityBean>();
	/**
	 * The placeholder entry has id "" and the name "请选择". When a parent spinner is on the
	 * placeholder, it becomes the only item in the child list, so the child spinner shows one row
	 * and its listener records "" as the id.
	 */
	GetCityBean placeholderBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zcy_activity);
		// Made before initView and the adapters are set, so the selection callbacks that follow
		// never add a null entry to a child list.
		placeholderBean = new GetCityBean();
		placeholderBean.setId("");
		placeholderBean.setName("请选择");
		initView();
		// Both province spinners get their adapter here. Their initial selection of position 0
		// runs the listeners in setOnItemListener, which fill the city and then the county
		// spinners in turn.
		setStartShengAdapter();
	}

	private void initView() {
		zcy_back=(LinearLayout) findViewById(R.id.zcy_back);
		zcy_sousuo=(Button) findViewById(R.id.zcy_sousuo);
		type=(Spinner) findViewById(R.id.zcy_sp_type);
		length=(Spinner) findViewById(R.id.zcy_sp_length);
		weight=(EditText) findViewById(R.id.zcy_sp_weight);
		start_sheng=(Spinner) findViewById(R.id.zcy_sp_start_sheng);
		start_shi=(Spinner) findViewById(R.id.zcy_sp_start_shi);
		start_xian=(Spinner) findViewById(R.id.zcy_sp_start_xian);
		end_sheng=(Spinner) findViewById(R.id.zcy_sp_end_sheng);
		end_shi=(Spinner) findViewById(R.id.zcy_sp_end_shi);
		end_xian=(Spinner) findViewById(R.id.zcy_sp_end_xian);
		start_free=(EditText) findViewById(R.id.zcy_edit_start_free);
		end_free=(EditText) findViewById(R.id.zcy_edit_end_free);
		txt_sheng=(TextView) findViewById(R.id.zcy_start_txt_sheng);
		txt_shi=(TextView) findViewById(R.id.zcy_start_txt_shi);
		txt_xian=(TextView) findViewById(R.id.zcy_start_txt_xian);
		txt_end_sheng=(TextView) findViewById(R.id.zcy_end_txt_sheng);
		txt_end_shi=(TextView) findViewById(R.id.zcy_end_txt_shi);
		txt_end_xian=(TextView) findViewById(R.id.zcy_end_txt_xian);
		zcy_back.setOnClickListener(this);
		zcy_sousuo.setOnClickListener(this);
		zcy_sousuo.setText("搜索");
		zcy_sousuo.setBackgroundResource(R.drawable.action_button);
		zcy_sousuo.setClickable(true);
		// With an empty car_type list the type spinner gets no adapter, so its listener never runs
		// and getType stays null in the search intent.
		if(StaticDatas.car_type.size()!=0){
			setTypeAdapter();
		}
		setLengthAdapter();
		setOnItemListener();
		
	}

	// 车辆类型
	private void setTypeAdapter() {
		String[] typeName=new String[StaticDatas.car_type.size()];
		for(int i=0;i<StaticDatas.car_type.size();i++){
			typeName[i]=StaticDatas.car_type.get(i).getCars_type_name();
		}
		adapter = new ArrayAdapter<String>(this,
				R.layout.spinner_text_two_layout, typeName);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		type.setAdapter(adapter);
	}//setTypeAdapter
	// 车辆长度
	private void setLengthAdapter() {
        // The array holds one more slot than car_length, with the placeholder at index 0, so slot
        // i takes car_length.get(i-1). For example, three lengths give {"请选择", l0, l1, l2}.
        String[] lengths=new String[StaticDatas.car_length.size()+1];
        for(int i=0;i<StaticDatas.car_length.size()+1;i++){
        	if(i==0){
        		lengths[i]="请选择";
        	}else{
        		lengths[i]=StaticDatas.car_length.get(i-1);
        	}
        }
		adapter = new ArrayAdapter<String>(this,
				R.layout.spinner_text_two_layout, lengths);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		length.setAdapter(adapter);
	}
	// 终点 市
	private void setEndShiAdapter() {
		// City names are copied in eCity order, so the end_shi listener can index eCity with the
		// spinner position. The hint text view is hidden once real choices exist.
		String getAllc[] = new String[eCity.size()];
		for (int j = 0; j < eCity.size(); j++) {
			getAllc[j] = eCity.get(j).getName();
		}
		adapter = new ArrayAdapter<String>(this,R.layout.spinner_text_layout,getAllc);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		end_shi.setAdapter(adapter);
		txt_end_shi.setVisibility(View.GONE);
		end_shi.setClickable(true);
	}// setEndShiAdapter
	// 终点 县(市辖区)
	private void setEndXianAdapter() {
		String getAllx[] = new String[eXian.size()];
		for (int i = 0; i < eXian.size(); i++) {
			getAllx[i] = eXian.get(i).getName();
		}
		adapter = new ArrayAdapter<String>(this,R.layout.spinner_text_layout,getAllx);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		end_xian.setAdapter(adapter);
		txt_end_xian.setVisibility(View.GONE);
		// Only a list whose size is not one makes the spinner clickable. A one-entry list, such as
		// the placeholder alone, leaves clickability as it was, which is false after the
		// placeholder path in the end_shi listener.
		if (eXian.size() != 1) {
			end_xian.setClickable(true);
		}
	}// setEndXianAdapter
	// 省
	private void setStartShengAdapter() {
	    // One adapter is shared by the start and end province spinners, so in both listeners a
	    // position indexes PublicData.sSheng.
	    String getAll[]=new String[PublicData.sSheng.size()];
	    for(int i=0;i<PublicData.sSheng.size();i++){
	    	getAll[i]=PublicData.sSheng.get(i).getName();
	    }
		adapter = new ArrayAdapter<String>(this,R.layout.spinner_text_layout, getAll);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		start_sheng.setAdapter(adapter);
		txt_sheng.setVisibility(View.GONE);
		end_sheng.setAdapter(adapter);
		txt_end_sheng.setVisibility(View.GONE);
	}
	// 市
	private void setStartShiAdapter() {
		String getAllc[]=new String[sCity.size()];
		for(int j=0;j<sCity.size();j++){
			getAllc[j]=sCity.get(j).getName();
		}
		adapter = new ArrayAdapter<String>(
				this, R.layout.spinner_text_layout, getAllc);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		start_shi.setAdapter(adapter);
		txt_shi.setVisibility(View.GONE);
		start_shi.setClickable(true);
	}// setStartShiAdapter
	// 县(市辖区)
	private void setStartXianAdapter() {
		
		String getAllx[]=new String[sXian.size()];
		for(int i=0;i<sXian.size();i++){
			getAllx[i]=sXian.get(i).getName();
		}
		adapter = new ArrayAdapter<String>(
				this, R.layout.spinner_text_layout, getAllx);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		start_xian.setAdapter(adapter);
		txt_xian.setVisibility(View.GONE);
		if (sXian.size() != 1) {
			start_xian.setClickable(true);
		}
	}// setStartXianAdapter

	private void setOnItemListener() {
		start_sheng
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// sCity is created at field declaration and never reassigned, so this
						// check always passes and the list is emptied before it is refilled.
						if(sCity!=null){
							sCity.clear();
						}//清空原list
						// The placeholder is found by its name, not its id. In that case the
						// province id becomes "" and the city list holds only the placeholder, so
						// the city spinner cannot be tapped.
						if (PublicData.sSheng.get(position).getName()
								.equals("请选择")) {
							start_shi.setClickable(false);
							getStart_sheng = "";
							sCity.add(placeholderBean);
						} else {
							getStart_sheng = PublicData.sSheng.get(
									position).getId();
							// Ids and pids are compared as ints, so a non-numeric value throws
							// NumberFormatException inside the callback. The loop scans every city
							// and keeps those whose pid equals the province id. For example, id
							// "11" matches pid "11" and also "011".
							int provinceId = Integer.parseInt(getStart_sheng);
							for (int i = 0; i < PublicData.sCity.size(); i++) {
								int parentId = Integer.parseInt(PublicData.sCity
										.get(i).getPid());
								if (provinceId == parentId) {
									sCity.add(PublicData.sCity.get(i));
								}
							}
						}
						// Installing a new adapter resets the city spinner's selection, so the
						// city listener runs again and rebuilds the county list for the new
						// province.
						setStartShiAdapter();
					}//onItemSelected

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}

				});

		
		start_shi
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						if(sXian!=null){
							sXian.clear();
						}//清空原list
						// The position indexes sCity, which is valid because the adapter was just
						// built from sCity.
						if(sCity.get(position).getName().equals("请选择")){
							start_xian.setClickable(false);
							getStart_shi = "";
							sXian.add(placeholderBean);
						}else{
							getStart_shi = sCity.get(position)
									.getId();
							int cityId = Integer.parseInt(getStart_shi);
							for (int i = 0; i < PublicData.sXian.size(); i++) {
								int cityId1 = Integer
										.parseInt(PublicData.sXian.get(i)
												.getPid());
								if (cityId == cityId1) {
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
		
		
		
		start_xian.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent,
					View view, int position, long id) {
				// Stores the county id, which is "" when only the placeholder is listed.
				getStart_xian = sXian.get(position).getId();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});
		
		end_sheng.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent,
					View view, int position, long id) {
				// This size guard has the same effect as the null check on the start side: the old
				// cities are dropped before the new ones are added.
				if (eCity.size() != 0) {
					eCity.clear();//清空原list
				}
				if (PublicData.sSheng.get(position).getName()
						.equals("请选择")) {
					end_shi.setClickable(false);
					getEnd_sheng = "";
					eCity.add(placeholderBean);
				} else {
					getEnd_sheng = PublicData.sSheng
							.get(position).getId();
					int provinceId = Integer.parseInt(getEnd_sheng);
					for (int i = 0; i < PublicData.sCity.size(); i++) {
						int parentId = Integer.parseInt(PublicData.sCity
								.get(i).getPid());
						if (provinceId == parentId) {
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
		
		end_shi.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent,
					View view, int position, long id) {
				if (eXian.size() != 0) {
					eXian.clear();//清空原list
				}
				if (eCity.get(position).getName().equals("请选择")) {
					end_xian.setClickable(false);
					getEnd_shi = "";
					eXian.add(placeholderBean);
				} else {
					// Because the adapter was built from eCity, this list is non-empty whenever a
					// position is delivered, so the guard does not skip filtering for a real city.
					if (eCity.size() != 0) {
						getEnd_shi = eCity.get(position).getId();
						int cityId = Integer.parseInt(getEnd_shi);
						for (int i = 0; i < PublicData.sXian.size(); i++) {
							int cityId1 = Integer
									.parseInt(PublicData.sXian.get(i)
											.getPid());
							if (cityId == cityId1) {
								eXian.add(PublicData.sXian.get(i));
							}
						}
					}
				}
				setEndXianAdapter();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});
		
		end_xian.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent,
					View view, int position, long id) {
				// The end county id, "" for the placeholder, mirroring start_xian.
				getEnd_xian = eXian.get(position).getId();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});
		
		type.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The type id is looked up by position. This relies on the type adapter listing
				// car_type in its own order, as setTypeAdapter builds it.
				getType=StaticDatas.car_type.get(position).getCars_type_id();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.zcheyuan, menu);
		return true;
	}
	/**
	 * Reads only the values not already held by the listeners: both free-text fields, the length
	 * label and the weight, all taken at click time. The length spinner always has at least the
	 * placeholder row.
	 */
	private void getData() {
		getEnd = end_free.getText().toString();
		getStart = start_free.getText().toString();
		getLength=length.getSelectedItem().toString();
	    getWeight=weight.getText().toString();
	}//getData
	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id. Back closes the screen, search builds the result
		// intent, and any other view does nothing.
		switch (v.getId()) {
		case R.id.zcy_back:
			finish();
			break;
		case R.id.zcy_sousuo:
			// Any exception while gathering values or starting the result screen shows the
			// "数据加载中..." toast and stays on this screen.
			try {
				getData();
			// The length placeholder is sent as "", matching how unselected location levels are
			// sent.
			if(getLength.equals("请选择")){
				getLength="";
			}
			Intent intent=new Intent(this,ZcyResultActivity.class);
			// Each location level is sent as the stored id, which is "" for a placeholder choice
			// and null if that spinner's listener has not run yet.
			intent.putExtra("start_sheng", getStart_sheng);
			intent.putExtra("start_shi", getStart_shi);
			intent.putExtra("start_xian",getStart_xian);
			intent.putExtra("end_sheng",getEnd_sheng);
			intent.putExtra("end_shi", getEnd_shi);
			intent.putExtra("end_xian",getEnd_xian);
			intent.putExtra("start_free", getStart);
			intent.putExtra("end_free", getEnd);
			intent.putExtra("weight",getWeight);
			intent.putExtra("type", getType);
			intent.putExtra("length", getLength);
			startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(this, "数据加载中...", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}//onClick
}
