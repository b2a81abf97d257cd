/*
 * Lets a user publish an available-vehicle listing. On creation it reads the stored role and
 * token, fills the province spinners from PublicData, requests the user's plate numbers and fills
 * the payment spinner. Choosing a province or city refilters the child spinner's list from
 * PublicData by parent id, and choosing a plate fetches that vehicle's details into the read-only
 * fields. Every network reply returns to mHandler under the what codes given to the post threads:
 * 200/201 for plates, 60/61 for vehicle details and 400/401 for publishing. Pressing next gathers
 * and checks the form, posts it, and on success passes the returned code to FBCheyuanNextActivity.
 */
package com.et.wochegang.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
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
import com.et.wochegang.bean.GetCarsNumBean;
import com.et.wochegang.bean.GetCityBean;
import com.et.wochegang.constants.PublicData;
import com.et.wochegang.constants.StaticDatas;
import com.et.wochegang.dialog.CommitDialog;
import com.et.wochegang.threads.BaseDatePostThread;
import com.et.wochegang.threads.PostDateThreadNodialog;
import com.et.wochegang.tool.LoadDialogDao;
import com.et.wochegang.tool.LocationDatas;
import com.et.wochegang.tool.TimeCheck;
import com.et.wochegang.tool.TimeDialog;
import com.et.wochegang_test.activity.R;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 完善车源信息!
 * @name FBCheyuanActivity
 */
public class FBCheyuanActivity extends BaseActivity implements OnClickListener,OnTouchListener {
	private EditText title,city,start,end;
	private TextView length,width,weight,type,bulk,
	time,txt_sheng,txt_shi,txt_end_sheng,txt_end_shi,txt_end_xian,txt_xian;
	private Button next;
	/**
	 * The activity itself, used as the Context for the LocationDatas reads in onCreate.
	 */
	Context context=this;
	private LinearLayout back;
	private Spinner cars_num,start_sheng,start_shi,start_xian,end_sheng,end_shi,end_xian,paytype;
	private String getStart_sheng,getStart_shi,getStart_xian,getStart,getEnd,getEnd_sheng,getEnd_shi,getEnd_xian;
	private String getTitle,getTime,getCity,nowTime,getRole;
	/**
	 * Sentinel row with an empty id and the "请选择" name. When a parent selection is the
	 * placeholder, it becomes the only entry of the child list, so the child spinner still has one
	 * row and the empty id becomes the value that is submitted.
	 */
	GetCityBean placeholderBean;
	
	private String getToken,getId;
	//车辆信息的集合类
	private List<GetCarsNumBean> list=new ArrayList<GetCarsNumBean>();
	/**
	 * Plate-number strings shown in cars_num, in the same order as list, so a spinner position is
	 * also an index into list.
	 */
	private String[] idData;
	/**
	 * Filled from the vehicle-details reply (what 60) and shown, with units, in the read-only text
	 * views.
	 */
	private String getWeight,getLength,getWidth,getType,getBulk,getTypeId;
	
	//城市集合
	private List<GetCityBean> mCityList=new ArrayList<GetCityBean>();
	/**
	 * Counties under the selected start city; positions in start_xian index this list.
	 */
	private List<GetCityBean> mXianList=new ArrayList<GetCityBean>();
	
	//目的城市集合
	private List<GetCityBean> eCityList=new ArrayList<GetCityBean>();
	/**
	 * Counties under the selected end city; positions in end_xian index this list.
	 */
	private List<GetCityBean> eXianList=new ArrayList<GetCityBean>();
	/**
	 * The data value of a successful publish reply, forwarded to the next screen as the "code"
	 * extra.
	 */
	private String getCode;
	@SuppressLint("HandlerLeak")
	Handler mHandler=new Handler(){
		public void handleMessage(Message msg) {
			String carInfoResult;
			switch (msg.what) {
			// Plate-list reply. Parsed entries are appended to list, which is not cleared here,
			// and then bound to cars_num.
			case 200:
				String carsResult = msg.getData().getString("result");
				//解析
				try {
					JSONObject jo=new JSONObject(carsResult);
					int status=jo.getInt("status");
					switch (status) {
					case 0:
						Toast.makeText(FBCheyuanActivity.this, jo.getString("info"), Toast.LENGTH_SHORT).show();
						break;
					case 1:
						String data=jo.getString("data");
						// data is read as a string first so an empty string can be told apart from
						// an array; getJSONArray would throw on "". An empty string opens the
						// dialog that sends the user to add a vehicle.
						if (!"".equals(data)) {
							JSONArray array=jo.getJSONArray("data");
							for(int i=0;i<array.length();i++){
								GetCarsNumBean bean=new GetCarsNumBean();
								JSONObject jsonObject=array.getJSONObject(i);
								bean.setId(jsonObject.getString("cars_id"));
								bean.setNum(jsonObject.getString("cars_number"));
								list.add(bean);
							}
							//设置返回车辆信息
							setAdapter();
						}else{
							isAddCar();
						}
						
						break;
					case 2:
						Toast.makeText(FBCheyuanActivity.this, jo.getString("info"), Toast.LENGTH_SHORT).show();
					default:
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 201:
				Toast.makeText(FBCheyuanActivity.this, "车牌号码获取失败!", Toast.LENGTH_SHORT).show();
				break;
				
			// Vehicle-details reply, which follows a selection in cars_num.
			case 60:
				carInfoResult = msg.getData().getString("result");
				//解析
				try {
					JSONObject jo=new JSONObject(carInfoResult);
					int status=jo.getInt("status");
					switch (status) {
					case 0:
						Toast.makeText(FBCheyuanActivity.this, jo.getString("info"), Toast.LENGTH_SHORT).show();
						break;
					case 1:
						JSONObject json=jo.getJSONObject("data");
						getWeight=json.getString("cars_weight");
						getType=json.getString("cars_type_name");
						getLength=json.getString("cars_length");
						getWidth=json.getString("cars_width");
						getTypeId=json.getString("cars_type");
						getBulk=json.getString("cars_area");
						// The editable city field is prefilled from cars_city. getData later reads
						// whatever the user leaves in it as hot_city.
						city.setText(json.getString("cars_city"));
						//设置返回车辆信息
						weight.setText(getWeight+"吨");
						type.setText(getType);
						length.setText(getLength+"米");
						width.setText(getWidth+"米");
						bulk.setText(getBulk+"立方米");
						break;
					case 2:
						Toast.makeText(FBCheyuanActivity.this, jo.getString("info"), Toast.LENGTH_SHORT).show();
					default:
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 61:
				Toast.makeText(FBCheyuanActivity.this, "车辆信息获取失败!", Toast.LENGTH_SHORT).show();
				break;
				
			// Publish reply.
			case 400:
				String payResult = msg.getData().getString("result");
				//解析
				try {
					JSONObject jo=new JSONObject(payResult);
					int status=jo.getInt("status");
					switch (status) {
					case 0:
						// Only this exact info text opens the certification dialog, and the toast
						// is still shown after it.
						if(jo.getString("info").equals("未通过认证不能发布车源")){
							isRenZheng();
						}
						Toast.makeText(FBCheyuanActivity.this, jo.getString("info"), Toast.LENGTH_SHORT).show();
						break;
					case 1:
						// On success the code goes to the next screen and this activity stays open
						// underneath.
						getCode=jo.getString("data");
						Intent intent=new Intent(FBCheyuanActivity.this,FBCheyuanNextActivity.class);
						intent.putExtra("code", getCode);
						startActivity(intent);
						break;
					case 2:
						Toast.makeText(FBCheyuanActivity.this, jo.getString("info"), Toast.LENGTH_SHORT).show();
					default:
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 401:
				Toast.makeText(FBCheyuanActivity.this, "提交失败,请重试!", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	
	
	
	
	
	/**
	 * Shared by every adapter builder below and holds only the last adapter built. Each spinner
	 * keeps its own reference to the adapter set on it.
	 */
	ArrayAdapter<String> shiAdapter;
	/**
	 * Used when the user has no vehicles. It reuses the delete-cars dialog layout with cancel
	 * hidden and outside touches disabled, so the only way out is confirm. show() is skipped while
	 * finishing, but the listener is still wired.
	 */
	private void isAddCar() {
		View view = View.inflate(FBCheyuanActivity.this,R.layout.dialog_delete_cars, null);
		final CommitDialog cd = new CommitDialog(FBCheyuanActivity.this,view);
		if(!isFinishing()){
			cd.setCanceledOnTouchOutside(false);
			cd.show();
		}
		Button cancel = (Button) view.findViewById(R.id.mycars_delete_cancel);
		cancel.setVisibility(View.GONE);
		TextView info = (TextView) view.findViewById(R.id.mycars_delete_info);
		info.setText("您还没有车辆信息，应先添加车辆否则不可发布车源！");
		Button cancel_ok = (Button) view.findViewById(R.id.mycars_delete_done);
		cancel_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					Intent intent=new Intent(FBCheyuanActivity.this, AddCarActivity.class);
					// Finishing this screen removes it from the back stack, so leaving
					// AddCarActivity does not return to this form.
					finish();
					startActivity(intent);
					cd.dismiss();
			}
		});
	}

	/**
	 * Opens a dialog that sends the user to certification when publishing is refused for lack of
	 * it. Role "5" opens RenZhengOnePeople, any other role opens RenZhengWuLiu, and cancel only
	 * closes the dialog.
	 */
	private void isRenZheng() {
		View view = View.inflate(FBCheyuanActivity.this,
				R.layout.dialog_delete_cars, null);
		final CommitDialog cd = new CommitDialog(FBCheyuanActivity.this,view);
		if(!isFinishing()){
			cd.setCanceledOnTouchOutside(false);
			cd.show();
		}
		TextView info = (TextView) view.findViewById(R.id.mycars_delete_info);
		info.setText("未通过认证不能发布车源,请您认证！");
		Button cancel_ok = (Button) view.findViewById(R.id.mycars_delete_done);
		cancel_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(getRole.equals("5")){
					Intent i=new Intent(FBCheyuanActivity.this, RenZhengOnePeople.class);
					startActivity(i);
				}else {
					Intent renZhengIntent=new Intent(FBCheyuanActivity.this, RenZhengWuLiu.class);
					startActivity(renZhengIntent);
				}
				cd.dismiss();
			}
		});
		Button cancel = (Button) view.findViewById(R.id.mycars_delete_cancel);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				cd.dismiss();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fabu_cheyuan_activity);
		getToken=null;
		getRole=null;
		getRole=LocationDatas.getShare(context, "role");
		getToken=LocationDatas.getShare(context, "user_token");
		// The placeholder is built before any spinner listener can fire, because the listeners
		// read it.
		placeholderBean=new GetCityBean();
		placeholderBean.setId("");
		placeholderBean.setName("请选择");
		initView();
		setStartShengAdapter();
		conncet();
		setPayTypeAdapter();
		
	}
	
	/**
	 * Requests the user's plate numbers with the token in the query string and shows a loading
	 * dialog. The reply reaches mHandler as what 200, or 201 on failure.
	 */
	private void conncet(){
		String url="http://app-host.example/api.php?m=car&a=getCarNumber&user_token="+getToken;
		LoadDialogDao dial=new LoadDialogDao(FBCheyuanActivity.this, "加载中...");
		// No form parameters are passed; everything the request needs is in the URL.
		BaseDatePostThread thread=new BaseDatePostThread(FBCheyuanActivity.this, mHandler, dial, null, 200, 201);
		thread.thread(url);
	}

	private void initView() {
		next=(Button) findViewById(R.id.fbcy_next);
		back=(LinearLayout) findViewById(R.id.fbcy_back);
		
		title=(EditText) findViewById(R.id.fbcy_edit_title);
		bulk=(TextView) findViewById(R.id.fbcy_edit_bulk);
		time=(TextView) findViewById(R.id.fbcy_edit_time);
		city=(EditText) findViewById(R.id.fbcy_edit_city);
		start=(EditText) findViewById(R.id.fbcy_start_edit_free);
		end=(EditText) findViewById(R.id.fbcy_end_edit_free);
		
		length=(TextView) findViewById(R.id.fbcy_txt_length);
		width=(TextView) findViewById(R.id.fbcy_txt_width);
		weight=(TextView) findViewById(R.id.fbcy_txt_weight);
		type=(TextView) findViewById(R.id.fbcy_txt_type);
		
		cars_num=(Spinner) findViewById(R.id.fbcy_sp_carsnum);
		start_sheng=(Spinner) findViewById(R.id.fbcy_start_sp_sheng);
		start_shi=(Spinner) findViewById(R.id.fbcy_start_sp_shi);
		start_xian=(Spinner) findViewById(R.id.fbcy_start_sp_xian);
		end_sheng=(Spinner) findViewById(R.id.fbcy_end_sp_sheng);
		end_shi=(Spinner) findViewById(R.id.fbcy_end_sp_shi);
		end_xian=(Spinner) findViewById(R.id.fbcy_end_sp_xian);
		paytype=(Spinner) findViewById(R.id.fbcy_sp_paytype);
		
		txt_sheng=(TextView) findViewById(R.id.fbcy_start_txt_sheng);
		txt_shi=(TextView) findViewById(R.id.fbcy_start_txt_shi);
		txt_xian=(TextView) findViewById(R.id.fbcy_start_txt_xian);
		txt_end_sheng=(TextView) findViewById(R.id.fbcy_end_txt_sheng);
		txt_end_shi=(TextView) findViewById(R.id.fbcy_end_txt_shi);
		txt_end_xian=(TextView) findViewById(R.id.fbcy_end_txt_xian);
		
		back.setOnClickListener(this);
		next.setOnClickListener(this);
		// The time field uses a touch listener rather than a click listener, so a press opens the
		// date dialog from onTouch.
		time.setOnTouchListener(this);
		
		
		//选择起点省份
		start_sheng.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				String pid;
				if(mCityList!=null){
					mCityList.clear();
				}
				if(PublicData.sSheng.get(arg2).getName().equals("请选择")){
					start_shi.setClickable(false);
					getStart_sheng=placeholderBean.getId();
					mCityList.add(placeholderBean);
				}else{
					getStart_sheng=PublicData.sSheng.get(arg2).getId();
					int id=Integer.parseInt(getStart_sheng);
					for(int i=0;i<PublicData.sCity.size();i++){
						pid=PublicData.sCity.get(i).getPid();
						int ipid=Integer.parseInt(pid);
						if(id==ipid){
							mCityList.add(PublicData.sCity.get(i));
						}
					}
				}
				setStartShiAdapter();
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				return;
			}
		});
		
		//选择起点城市
		start_shi.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				String pid;
				if(mXianList!=null){
					mXianList.clear();
				}
				if(mCityList.get(arg2).getName().equals("请选择")){
					start_xian.setClickable(false);
					getStart_shi=placeholderBean.getId();
					mXianList.add(placeholderBean);
				}else{
					getStart_shi=mCityList.get(arg2).getId();
					int id=Integer.parseInt(getStart_shi);
					for(int i=0;i<PublicData.sXian.size();i++){
						pid=PublicData.sXian.get(i).getPid();
						int ipid=Integer.parseInt(pid);
						if(id==ipid){
							mXianList.add(PublicData.sXian.get(i));
						}
					}
				}
				setStartXianAdapter();
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				return;
			}
		});
		//选择起点县城
		start_xian.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				getStart_xian=mXianList.get(arg2).getId();
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				return;
			}
		});
		
		
		//选择终点省份
		end_sheng.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				String pid;
				if(eCityList.size()!=0){
					eCityList.clear();
				}
				if(PublicData.sSheng.get(arg2).getName().equals("请选择")){
					end_shi.setClickable(false);
					getEnd_sheng=placeholderBean.getId();
					eCityList.add(placeholderBean);
				}else{
					getEnd_sheng=PublicData.sSheng.get(arg2).getId();
					int id=Integer.parseInt(getEnd_sheng);
					for(int i=0;i<PublicData.sCity.size();i++){
						pid=PublicData.sCity.get(i).getPid();
						int idpid=Integer.parseInt(pid);
						if(id==idpid){
							eCityList.add(PublicData.sCity.get(i));
						}
					}
				}
				setEndShiAdapter();
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				return;
			}
		});
		//选择终点城市
		end_shi.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				String pid;
				if(eXianList.size()!=0){
					eXianList.clear();
				}
				if(eCityList.get(arg2).getName().equals("请选择")){
					end_xian.setClickable(false);
					getEnd_shi=placeholderBean.getId();
					eXianList.add(placeholderBean);
				}else{
					getEnd_shi=eCityList.get(arg2).getId();
					int id=Integer.parseInt(getEnd_shi);
					for(int i=0;i<PublicData.sXian.size();i++){
						pid=PublicData.sXian.get(i).getPid();
						int idpid=Integer.parseInt(pid);
						if(id==idpid){
							eXianList.add(PublicData.sXian.get(i));
						}
					}
				}
				setEndXianAdapter();
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				return;
			}
		});
		//选择终点县城
		end_xian.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				getEnd_xian=eXianList.get(arg2).getId();
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				return;
			}
		});
		
		
		//选择车辆信息
		cars_num.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				//选择车牌号码
				getId=list.get(arg2).getId();
				String getNum=list.get(arg2).getNum();
				String url="http://app-host.example/api.php?m=car&a=getCarByNumber&cars_number="+getNum+"&user_token="+getToken;
				PostDateThreadNodialog thread=new PostDateThreadNodialog(FBCheyuanActivity.this, mHandler, 60, 61);
				thread.thread(url);
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}




	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.fbcheyuan, menu);
		return true;
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public void onClick(View v) {
		// A break inside the try leaves the switch, so a failed check stops before next(). Any
		// exception from reading the form, comparing dates or posting shows the generic failure
		// toast.
		switch (v.getId()) {
		case R.id.fbcy_back:
			finish();
			break;
		case R.id.fbcy_next:
			try {
				getData();
				if("".equals(getTitle)){
					Toast.makeText(FBCheyuanActivity.this, "请填写标题!", Toast.LENGTH_SHORT).show();
					break;
				}if("点击选择时间".equals(getTime)){
					Toast.makeText(FBCheyuanActivity.this, "请选择发车时间!", Toast.LENGTH_SHORT).show();
					break;
				}
				// A negative result means the chosen date is earlier than the current time read in
				// getData.
				int compare=TimeCheck.compareTime(getTime, nowTime);	
				if(compare<0){
					Toast.makeText(FBCheyuanActivity.this, "发车日期不能是当天日期之前!", Toast.LENGTH_SHORT).show();
					break;
				}
				next();
			} catch (Exception e) {
				Toast.makeText(FBCheyuanActivity.this, "提交失败,请重试!", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Maps the selected payment label to the cost_type code: 面议 → 0, 现付 → 1, 货到付款 → 2, 回单付款 → 3,
	 * any other label → 4. For example, "货到付款" is sent as "2". The labels come from
	 * StaticDatas.payType.
	 */
	private void next() {
		int getPay;
		if(paytype.getSelectedItem().equals("面议")){
			getPay=0;
		}else if (paytype.getSelectedItem().equals("现付")) {
			getPay=1;
		}else if (paytype.getSelectedItem().equals("货到付款")) {
			getPay=2;
		}else if (paytype.getSelectedItem().equals("回单付款")) {
			getPay=3;
		}else{
			getPay=4;
		}
		
		String url="http://app-host.example/api.php?m=car&a=doPublishCarSource&user_token="+getToken;
		
		// The region ids are those last recorded by the spinner listeners; a placeholder selection
		// sends an empty string.
		AjaxParams params=new AjaxParams();
		params.put("title", getTitle);
		params.put("cars_id", getId);
		params.put("expected_time", getTime);
		params.put("start_pro", getStart_sheng);
		params.put("start_city", getStart_shi);
		params.put("start_area", getStart_xian);
		params.put("start_address", getStart);
		params.put("end_pro", getEnd_sheng);
		params.put("end_city", getEnd_shi);
		params.put("end_area", getEnd_xian);
		params.put("end_address", getEnd);
		
		params.put("cost_type", getPay+"");
		params.put("hot_city", getCity);
		
		LoadDialogDao dial=new LoadDialogDao(FBCheyuanActivity.this, "加载中...");
		// Posts the form parameters with a loading dialog; the reply arrives as what 400, or 401
		// on failure.
		BaseDatePostThread postThread=new BaseDatePostThread(FBCheyuanActivity.this, mHandler, dial, params, 400, 401);
		postThread.thread(url);
	}

	/**
	 * 获取发车需要的数据!
	 */
	private void getData() {
		// If any read throws, the method returns early and fields not yet reached keep their
		// earlier values.
		try {
			getTitle=title.getText().toString();
			getTime=time.getText().toString();
			getCity=city.getText().toString();
			getStart=start.getText().toString();
			getEnd=end.getText().toString();
			
			nowTime=TimeCheck.getCurrentTime();
		} catch (Exception e) {
			return;
		}
		
	}

	private void setPayTypeAdapter() {
		// Uses spinner_text_two_layout, the same row layout as the plate spinner, with the static
		// payment labels.
		shiAdapter = new ArrayAdapter<String>(this, R.layout.spinner_text_two_layout,StaticDatas.payType);
		shiAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		paytype.setAdapter(shiAdapter);
	}


	
	
	/**
	 * Names are copied in list order so a spinner position equals an eCityList index. The method
	 * then hides the placeholder text view and makes the spinner clickable again.
	 */
	private void setEndShiAdapter() {
		String[] getAllc = new String[eCityList.size()];
		for (int j = 0; j < eCityList.size(); j++) {
			getAllc[j] = eCityList.get(j).getName();
		}
		shiAdapter = new ArrayAdapter<String>(this, R.layout.spinner_text_layout, getAllc);
		shiAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		end_shi.setAdapter(shiAdapter);
		txt_end_shi.setVisibility(View.GONE);
		end_shi.setClickable(true);
	}
	

	/**
	 * Clickable is turned on only when there is more than one entry. A single-entry list, such as
	 * the placeholder alone, keeps whatever state the city listener left.
	 */
	private void setEndXianAdapter() {
		String[] getAllx = new String[eXianList.size()];
		for (int i = 0; i < eXianList.size(); i++) {
			getAllx[i] = eXianList.get(i).getName();
		}
		shiAdapter = new ArrayAdapter<String>(this, R.layout.spinner_text_layout, getAllx);
		shiAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		end_xian.setAdapter(shiAdapter);
		txt_end_xian.setVisibility(View.GONE);
		if(eXianList.size()!=1){
			end_xian.setClickable(true);
		}
	}
	
	
	
	/**
	 * One adapter is bound to both the start and end province spinners, so both index
	 * PublicData.sSheng in the same order.
	 */
	private void setStartShengAdapter() {
		String[] getAll = new String[PublicData.sSheng.size()];
		for (int i = 0; i < PublicData.sSheng.size(); i++) {
			getAll[i] = PublicData.sSheng.get(i).getName();
		}
		shiAdapter = new ArrayAdapter<String>(this, R.layout.spinner_text_layout, getAll);
		shiAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		start_sheng.setAdapter(shiAdapter);
		txt_sheng.setVisibility(View.GONE);
		end_sheng.setAdapter(shiAdapter);
		txt_end_sheng.setVisibility(View.GONE);
	}
	
	
	private void setStartShiAdapter() {
		String[] getAllc = new String[mCityList.size()];
		for (int j = 0; j < mCityList.size(); j++) {
			getAllc[j] = mCityList.get(j).getName();
		}
		shiAdapter = new ArrayAdapter<String>(this, R.layout.spinner_text_layout, getAllc);
		shiAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		start_shi.setAdapter(shiAdapter);
		txt_shi.setVisibility(View.GONE);
		start_shi.setClickable(true);
	}
	
	/**
	 * Like setEndXianAdapter, but for the start county spinner and mXianList.
	 */
	private void setStartXianAdapter() {
		String[] getAllx = new String[mXianList.size()];
		for (int i = 0; i < mXianList.size(); i++) {
			getAllx[i] = mXianList.get(i).getName();
		}
		shiAdapter = new ArrayAdapter<String>(this, R.layout.spinner_text_layout, getAllx);
		shiAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		start_xian.setAdapter(shiAdapter);
		txt_xian.setVisibility(View.GONE);
		if(mXianList.size()!=1){
			start_xian.setClickable(true);
		}
	}
	
	
	
	/**
	 * Binding the adapter selects the first plate, which fires the cars_num listener and fetches
	 * that vehicle's details.
	 */
	private void setAdapter() {
		idData = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			idData[i] = list.get(i).getNum();
		}
		shiAdapter = new ArrayAdapter<String>(this, R.layout.spinner_text_two_layout, idData);
		shiAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		cars_num.setAdapter(shiAdapter);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Acts only on ACTION_DOWN, so each press opens one dialog. The input type is cleared
		// around the view's own touch handling so the soft keyboard does not appear, and
		// TimeDialog writes the chosen date into time.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (v.getId() == R.id.fbcy_edit_time) {
				int inType = time.getInputType();
				//backup the input type
				time.setInputType(InputType.TYPE_NULL);
				//disable soft input
				time.onTouchEvent(event);
				//call native handler
				time.setInputType(inType);
				//restore input type
				TimeDialog.TimeDialogShow(FBCheyuanActivity.this,time);
			}
		}
		// Returning true consumes every touch event on the time field, including moves and
		// releases.
		return true;
	}
	
}
