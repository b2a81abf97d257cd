/*
 * Second step of recording a mileage trip. The user picks a destination province, city and county
 * from three cascading spinners fed by the shared PublicData lists, types the street and ending
 * mileage, and chooses a dashboard photo. Start data arrives as a StartBean extra, while the start
 * photo file is read from the static add instance of Wd_lcsjl_addActivity. On submit, judgeEnd
 * validates the input, doAdd posts everything on a background thread, and mHandler reads the JSON
 * reply; on success it closes both this screen and the add screen.
 */
package com.et.wochegang.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.et.wochegang.threads.BaseDatePostThread;
import com.et.wochegang.tool.FileTool;
import com.et.wochegang.tool.LoadDialogDao;
import com.et.wochegang.tool.LocationDatas;
import com.et.wochegang.tool.SelectPicActivity;
import com.et.wochegang_test.activity.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class Wd_lcsjl_endActivity extends BaseActivity implements
View.OnClickListener {
	// 返回
	private LinearLayout backLL;
	// 目的地省， 市， 县
	private Spinner end_sheng, end_shi, end_xian;
	// 三个textview
	private TextView txt_sheng, txt_shi, txt_xian;
	// 所在街道， 结束里程
	private EditText addressET, startlcET;
	// 拍摄照片--选择图片 
	private ImageView lbIV;
	// 提交
	private Button endBT;

	// 用户Token
	private String getToken;

	// 判断从那一个界面过来
	String type;
	// 目的地省、市、县
	private String getend_sheng, getend_shi, getend_xian;
	/**
	 * Filled by getData from the street and mileage fields just before validation.
	 */
	private String getend, getEndlc;
	/**
	 * A single reference reassigned by each of the three adapter setters; each spinner keeps the
	 * instance it was given.
	 */
	private ArrayAdapter<String> adapter;
	private Bitmap bmp;
	/**
	 * Cities of the chosen province and counties of the chosen city. They are cleared and refilled
	 * by the spinner listeners, and hold only placeholderBean while the parent spinner is at 请选择.
	 */
	private List<GetCityBean> eCity = new ArrayList<GetCityBean>();
	private List<GetCityBean> eXian = new ArrayList<GetCityBean>();
	StartBean start;
	private String start_pic, picPath;
	/**
	 * Entry with an empty id and the name 请选择, used as the sole item of a child list when its
	 * parent has no real choice. The listeners check the name first, so this empty id is never
	 * parsed as an integer.
	 */
	GetCityBean placeholderBean;
	// 结果处理
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			// Status 1 shows the server's info text and finishes both this screen and the add
			// screen through its static reference. Status 0 only shows the info text, other
			// statuses do nothing, and a parse failure is only printed.
			case 101:
				String resultdo = msg.getData().getString("result");
				try {
					JSONObject jo = new JSONObject(resultdo);
					int status = jo.getInt("status");
					switch(status){
					case 0:
						Toast.makeText(Wd_lcsjl_endActivity.this, jo.getString("info"), Toast.LENGTH_SHORT).show();
						break;
					case 1:
						Toast.makeText(Wd_lcsjl_endActivity.this, jo.getString("info"), Toast.LENGTH_SHORT).show();
						finish();
						Wd_lcsjl_addActivity.add.finish();
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				break;
			}
		
		};
		
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wd_lcsjl_end_xml);
		
		getToken = null;
		// Token read from LocationDatas under user_token and appended to the submit URL in doAdd.
		getToken = LocationDatas.getShare(this, "user_token");
		type = getIntent().getStringExtra("type");
		start = getIntent().getParcelableExtra("start");
		start_pic = getIntent().getStringExtra("start_pic");
		placeholderBean = new GetCityBean();
		placeholderBean.setId("");
		placeholderBean.setName("请选择");
		initView();
	}
	private void initView(){
		backLL = (LinearLayout) findViewById(R.id.wd_lcsjl_end_back);
		
		end_sheng = (Spinner) findViewById(R.id.wd_lcsjl_end_sp_sheng);
		end_shi = (Spinner) findViewById(R.id.wd_lcsjl_end_sp_shi);
		end_xian = (Spinner) findViewById(R.id.wd_lcsjl_end_sp_xian);
		
		txt_sheng = (TextView) findViewById(R.id.wd_lcsjl_end_txt_sheng);
		txt_shi = (TextView) findViewById(R.id.wd_lcsjl_end_txt_shi);
		txt_xian = (TextView) findViewById(R.id.wd_lcsjl_end_txt_xian);
		
		startlcET = (EditText) findViewById(R.id.wd_lcsjl_end_lcnum);
		lbIV = (ImageView) findViewById(R.id.wd_lcsjl_end_img_add);
		endBT = (Button) findViewById(R.id.wd_lcsjl_end_end_bt);
		addressET = (EditText) findViewById(R.id.wd_lcsjl_end_edit_free);
		
		backLL.setOnClickListener(this);
		endBT.setOnClickListener(this);
		lbIV.setOnClickListener(this);
		
		setStartShengAdapter();
		setOnItemLitionner();
	}
	
	private void setStartShengAdapter(){
		// Names are copied from PublicData.sSheng in order, so a spinner position equals the
		// sSheng index that the province listener looks up.
		String[] getAll = new String[PublicData.sSheng.size()];
		for(int i = 0; i < PublicData.sSheng.size(); i++){
			getAll[i] = PublicData.sSheng.get(i).getName();
		}
		
		adapter = new ArrayAdapter<String>(this, R.layout.spinner_text_layout, getAll);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		end_sheng.setAdapter(adapter);
		
		txt_sheng.setVisibility(View.GONE);
	}
	
	private void setEndShiAdapter(){
		String[] getAllc = new String[eCity.size()];
		for(int j = 0; j < eCity.size(); j++){
			getAllc[j] = eCity.get(j).getName();
		}
		
		adapter = new ArrayAdapter<String>(this, R.layout.spinner_text_layout, getAllc);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		end_shi.setAdapter(adapter);
		
		txt_shi.setVisibility(View.GONE);
		end_shi.setClickable(true);
	}
	
	private void setEndXianAdapter(){
		String[] getAllx = new String[eXian.size()];
		for(int i = 0; i < eXian.size(); i++){
			getAllx[i] = eXian.get(i).getName();
		}
		adapter = new ArrayAdapter<String>(this, R.layout.spinner_text_layout, getAllx);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		end_xian.setAdapter(adapter);
		
		txt_xian.setVisibility(View.GONE);
		// Clickability is turned on for any list size except one; a one-item list keeps whatever
		// state the city listener left.
		if(eXian.size() != 1){
			end_xian.setClickable(true);
		}
		
	}
	
	private void setOnItemLitionner(){
		
		end_sheng.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Replacing the city adapter resets its selection, which runs the city listener
				// and rebuilds the county list as well.
				if(eCity.size() != 0){
					eCity.clear();
				}
				
				// Choosing the province entry named 请选择 disables the city spinner and leaves it
				// with only the placeholder.
				if(PublicData.sSheng.get(position).getName().equals("请选择")){
					end_shi.setClickable(false);
					eCity.add(placeholderBean);
				}else{
					getend_sheng = PublicData.sSheng.get(position).getId();
					// Ids are compared as integers: a province id of "11" collects every city
					// whose pid parses to 11. A non-numeric id throws NumberFormatException from
					// parseInt.
					int provinceId = Integer.parseInt(getend_sheng);
					// 遍历市
					for(int i = 0; i < PublicData.sCity.size(); i++){
						int parentId = Integer.parseInt(PublicData.sCity.get(i).getPid());
						if(provinceId == parentId){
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
		
		end_shi.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				
				if(eXian.size() != 0){
					eXian.clear();
				}
				
				// Same cascade one level down: a city at 请选择 leaves only the placeholder county;
				// otherwise counties are matched by pid against the city id.
				if(eCity.get(position).getName().equals("请选择")){
					end_xian.setClickable(false);
					eXian.add(placeholderBean);
				}else{
					// 获取市
					if(eCity.size() != 0){
						getend_shi = eCity.get(position).getId();
						int cityId = Integer.parseInt(getend_shi);
						// 遍历县
						for(int i = 0; i < PublicData.sXian.size(); i++){
							int parentId = Integer.parseInt(PublicData.sXian.get(i).getPid());
							if(cityId == parentId){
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
		
		end_xian.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Picking the placeholder stores its empty id here, but judgeEnd still rejects it
				// by its 请选择 text.
				getend_xian = eXian.get(position).getId();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
	}
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.wd_lcsjl_end_back:
			finish();
			break;
			// 选择图片
		case R.id.wd_lcsjl_end_img_add:
			Intent intents = new Intent(this, SelectPicActivity.class);
			// Request code 3 is not checked in onActivityResult, which accepts any RESULT_OK
			// reply.
			startActivityForResult(intents, 3);
			break;
			case R.id.wd_lcsjl_end_end_bt:
				judgeEnd();
				break;
			default:
				break;	
		}
	}
	
	String finalPath;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// The chosen path is decoded down-sampled with the bounds 600 and 800, then written to a
		// new file by FileTool. If either call throws, newFile keeps its previous value; it stays
		// null if no photo was ever saved, which judgeEnd reports.
		if(resultCode == RESULT_OK){
			finalPath = data.getStringExtra("photo_path");
			try {
				bmp = ImageLoaderr.decodeSampledBitmapFromResource(finalPath, 600, 800);
				newFile = FileTool.BitmaptoFile(bmp);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(bmp != null){
				lbIV.setImageBitmap(bmp);
			}
			
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private File newFile;

	private void judgeEnd(){
		// getData must run first so that getend and getEndlc are set before the equals checks
		// below.
		getData();
		// Checks run in order and stop at the first failure, each shown as a long toast: province,
		// city or county still at 请选择, empty street, empty mileage, then no photo file.
		if(end_sheng.getSelectedItem().toString().equals("请选择")){
			Toast.makeText(this, "请选择目的省!", Toast.LENGTH_LONG).show();
		}else if(end_shi.getSelectedItem().toString().equals("请选择")){
			Toast.makeText(this, "请选择目的市!", Toast.LENGTH_LONG).show();
		}else if(end_xian.getSelectedItem().toString().equals("请选择")){
			Toast.makeText(this, "请选择目的县!", Toast.LENGTH_LONG).show();
		}else if(getend.equals("")){
			Toast.makeText(this, "请填写所在街道!", Toast.LENGTH_LONG).show();
		}else if(getEndlc.equals("")){
			Toast.makeText(this, "请填写结束里程!", Toast.LENGTH_LONG).show();
		}else if(newFile == null){
			Toast.makeText(this, "请选择仪表盘照片！", Toast.LENGTH_LONG).show();
		}else{
				doAdd();
		}
	
	}
	
	public void getData(){
		getend = addressET.getText().toString();
		getEndlc = startlcET.getText().toString();
	}
	
	private void doAdd() {
		final AjaxParams params = new AjaxParams();
		
		// Start fields come from the StartBean extra, and the start photo is the file held by the
		// add screen's static instance. A FileNotFoundException on either photo is only printed.
		params.put("brand", start.getBrand()); 
		params.put("start_pro", start.getStart_pro());
		params.put("start_city", start.getStart_city());
		params.put("start_area", start.getStart_area());
		params.put("start_address", start.getStart_address());
		try {
			params.put("start_pic", Wd_lcsjl_addActivity.add.newFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		params.put("start_km", start.getStart_km());
		
		// End ids are the values last stored by the spinner listeners.
		params.put("end_pro", getend_sheng);
		params.put("end_city", getend_shi);
		params.put("end_area", getend_xian);
		params.put("end_address", getend);
		try {
			params.put("end_pic", newFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		params.put("end_km", getEndlc);
		
		String urladd = "http://app.example/api.php?m=car&a=doAddMilege&user_token=" + getToken;
		LoadDialogDao dial = new LoadDialogDao(this, "正在提交...");
		// The thread receives the loading dialog and the codes 101 and 202; only 101 has a case in
		// mHandler.
		BaseDatePostThread thread = new BaseDatePostThread(this, mHandler, dial, params, 101, 202);
		thread.thread(urladd);
	}

}
