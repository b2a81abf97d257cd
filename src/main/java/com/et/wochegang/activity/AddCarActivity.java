/*
 * Collects a vehicle's details, a driving-licence photo and a front photo of the vehicle, checks
 * the required fields and posts them all as one multipart request. initView binds the widgets and
 * fills the type, length and width spinners from StaticDatas lists. Picking a length or width
 * copies that value into an editable field, and picking a type stores its id in getType. Each
 * photo button records its slot in checkNum before opening SelectPicActivity, and onActivityResult
 * uses that to decide whether the returned picture becomes xsFile or ctFile. done validates,
 * doneConnect sends on a background thread, and mHandler routes the reply to setJson, which shows
 * a success dialog on status 1.
 */
package com.et.wochegang.activity;

import android.content.Context;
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
import com.et.wochegang.constants.StaticDatas;
import com.et.wochegang.dialog.CommitDialog;
import com.et.wochegang.picturetools.CreateBmpFactory;
import com.et.wochegang.picturetools.ImageLoaderr;
import com.et.wochegang.threads.BaseDatePostThread;
import com.et.wochegang.tool.FileTool;
import com.et.wochegang.tool.LoadDialogDao;
import com.et.wochegang.tool.LocationDatas;
import com.et.wochegang.tool.SelectPicActivity;
import com.et.wochegang_test.activity.R;

import java.io.File;
import java.io.FileNotFoundException;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class AddCarActivity extends BaseActivity implements View.OnClickListener{
	private Context context = AddCarActivity.this;
	private EditText phone, name, carnum, editLength,editWidth, weight, bulk, remark,alwaysCity,xingshi;
	private Spinner chexing, length, width;
	private ArrayAdapter<String> adapter;
	private LinearLayout back;
	private Button done;
	private TextView upimg_xingshi;
	private ImageView img1,ctIV;
	private String getCarHead;
	/**
	 * Snapshots of the form taken by getData just before validation; doneConnect sends these, so
	 * getData must run first or stale values go out.
	 */
	private String getType, getXingshi, get_phone, get_name, get_carnum, get_length, get_width,
			get_weight, get_bulk, get_remark,get_city;
	private String getToken;
	private Bitmap bmp ;	
	/**
	 * Markers stored in checkNum; both pickers use request code 3, so only these tell
	 * onActivityResult which slot a returned picture belongs to.
	 */
	private static final int  UP_XINGSHI=100;
	private static final int  UP_CHETOU=101;
	private int checkNum;
	/**
	 * Copies written by FileTool from the decoded picture; null until a picture has been picked
	 * for that slot, and done refuses to submit while either is null.
	 */
	private File xsFile;
	private File ctFile;
	private File newFile;
	private String finalPath;
	private LinearLayout addcar_touxiang;

	CreateBmpFactory mCreateBmpFactory;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addcar_activity);
		getToken=null;
		// The token is read once here and appended to the request URL in doneConnect, so a later
		// change is not seen while this screen stays open.
		getToken=LocationDatas.getShare(context, "user_token");
		initView();
	}
	/**
	 * 控件实例化&控件监听实现
	 */
	private void initView(){
		mCreateBmpFactory = new CreateBmpFactory(AddCarActivity.this);
		back=(LinearLayout) findViewById(R.id.addcar_back);
		done=(Button) findViewById(R.id.addcar_add_done);
		
		phone=(EditText) findViewById(R.id.addcar_add_phone);
		name=(EditText) findViewById(R.id.addcar_add_name);
		carnum=(EditText) findViewById(R.id.addcar_add_carnum);
		
		weight=(EditText) findViewById(R.id.addcar_add_weight);
		bulk=(EditText) findViewById(R.id.addcar_add_bulk);
		remark=(EditText) findViewById(R.id.addcar_add_remark);//车辆说明
		
		chexing=(Spinner) findViewById(R.id.addcar_add_sp_type);//车型
		
		length=(Spinner) findViewById(R.id.addcar_add_sp_length);						//车长
		width=(Spinner) findViewById(R.id.addcar_add_sp_width);//车宽
		xingshi=(EditText) findViewById(R.id.addcars_xingshi);//行驶证
		upimg_xingshi = (TextView) findViewById(R.id.addcar_add_upimg_xingshi);
		img1=(ImageView) findViewById(R.id.image_add1);
		
		alwaysCity=(EditText) findViewById(R.id.addcar_always_city);
		editLength=(EditText) findViewById(R.id.edit_addcar_length);
		editWidth=(EditText) findViewById(R.id.edit_addcar_width);
		ctIV=(ImageView) findViewById(R.id.addcar_img_touxiang);
		addcar_touxiang=(LinearLayout) findViewById(R.id.addcar_touxiang);
		addcarDialogView =  View.inflate(this, R.layout.addcars_dialog, null);
		//给控件注册监听事件
		img1.setOnClickListener(this);
		upimg_xingshi.setOnClickListener(this);
		done.setOnClickListener(this);
		back.setOnClickListener(this);
		addcar_touxiang.setOnClickListener(this);
		ctIV.setOnClickListener(this);
		
		// With an empty car_type list the type spinner gets no adapter and getType stays null.
		if(StaticDatas.car_type.size() != 0){
			setTypeAdapter();
		}
		setLengthAdapter();
		setWidthAdapter();
		
		// The chosen length is copied into editLength; the user may still edit it, and the edited
		// text is what getData sends.
		length.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Position indexes car_length directly because setLengthAdapter builds the spinner
				// from that same list.
				String gete = StaticDatas.car_length.get(position);
				editLength.setText(gete);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
			
		});
		
		width.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				String get =StaticDatas.car_width.get(position);
				editWidth.setText(get);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
			
		});
		
		chexing.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			// Spinner position p shows car_type entry p+1 as built in setTypeAdapter, so position
			// 0 stores the id of car_type.get(1).
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// the type spinner skips the first entry of car_type
				getType=StaticDatas.car_type.get(position+1).getCars_type_id();
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});				
	}	
	
	/**
	 * 获取textview输入的数据
	 */
	public void getData(){
		// Only reads the fields; all checks are made afterwards in done.
		get_phone=phone.getText().toString();
		get_name=name.getText().toString();
		get_carnum=carnum.getText().toString();
		get_length=editLength.getText().toString();
		get_width=editWidth.getText().toString();
		get_weight=weight.getText().toString();
		get_bulk=bulk.getText().toString();
		get_remark=remark.getText().toString();
		get_city=alwaysCity.getText().toString();
		
	}
	
	/**
	 * 解析json数据方法
	 * @param result
	 * @throws Exception
	 */
	private void setJson(String result) throws Exception{
		// Status 0 and 2 only toast the server's info text, 1 opens the success dialog, and any
		// other status does nothing; a missing key throws and is caught in mHandler.
		JSONObject jo = new JSONObject(result);
		int status = jo.getInt("status");
		switch (status) {
		case 0:
			Toast.makeText(AddCarActivity.this, jo.getString("info"),
					Toast.LENGTH_SHORT).show();
			break;
		case 1:
			showDialog();
			
			break;
		case 2:
			Toast.makeText(AddCarActivity.this, jo.getString("info"),
					Toast.LENGTH_SHORT).show();
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		//判断点击事件的执行
		switch(v.getId()){
		case R.id.addcar_back:
			finish();
			break;
		// Both photo buttons share request code 3, so checkNum is set first to tell the results
		// apart.
		case R.id.addcar_img_touxiang:
			checkNum=UP_CHETOU;
			Intent intents=new Intent(this,SelectPicActivity.class);
			startActivityForResult(intents, 3);
			break;
		case R.id.addcar_add_upimg_xingshi:
			checkNum=UP_XINGSHI;
			Intent intent=new Intent(this,SelectPicActivity.class);
			startActivityForResult(intent, 3);
			break;
		// Previews the licence photo by its original path; getXingshi is null until a licence
		// photo has been picked.
		case R.id.image_add1:
			Intent i1 = new Intent(AddCarActivity.this, ShowImageActivity.class);
			i1.putExtra("path",getXingshi);
			startActivity(i1);
			break;	
		case R.id.addcar_add_done:
			done();
			break;
		}
	}
	
	/**
	 * 完成按钮点击事件的实现方法
	 */
	private void done(){
		try {
			getData();
			// Checks run in this order and stop at the first failure; the phone must be exactly 11
			// characters, so a 10-digit entry shows the second message. Length, width, bulk,
			// remark and licence number are not checked.
			if("".equals(get_phone)){
				Toast.makeText(AddCarActivity.this, "请填写手机号!", Toast.LENGTH_LONG).show();
			}else if(get_phone.length()!=11){
				Toast.makeText(AddCarActivity.this, "请填写正确手机号!", Toast.LENGTH_LONG).show();
			}else if("".equals(get_name)){
				Toast.makeText(AddCarActivity.this, "请填写司机姓名!", Toast.LENGTH_LONG).show();
			}else if("".equals(get_carnum)){
				Toast.makeText(AddCarActivity.this, "请填写车牌号!", Toast.LENGTH_LONG).show();
			}else if("".equals(get_weight)){
				Toast.makeText(AddCarActivity.this, "请填写车辆载重!", Toast.LENGTH_LONG).show();
			}else if("".equals(get_city)){
				Toast.makeText(AddCarActivity.this, "请填写常跑城市!", Toast.LENGTH_LONG).show();
			}else if(xsFile==null){
				Toast.makeText(AddCarActivity.this, "请上传行驶证照片!", Toast.LENGTH_LONG).show();
			}else if(ctFile==null){
				Toast.makeText(AddCarActivity.this, "请上传车头照片!", Toast.LENGTH_LONG).show();
			}else {
				doneConnect();
			}
		} catch (Exception e) {
			// Any unexpected exception while reading or checking the form falls back to this
			// generic message.
			Toast.makeText(AddCarActivity.this, "确认信息是否填写完整!", Toast.LENGTH_LONG).show();
		}
	}

	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 200 and 201 are the success and failure codes handed to BaseDatePostThread in
			// doneConnect; on 200 the reply body is read from the message's result string.
			case 200:
				String result = msg.getData().getString("result");

				try {
					setJson(result);
				} catch (Exception e) {
					// An unparseable reply is only logged, so the user sees no message.
					e.printStackTrace();
				}

				break;
			case 201:
				Toast.makeText(AddCarActivity.this, "提交失败,请重试!", Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}
	};
	View addcarDialogView;

	/**
	 * 提交按钮，点击执行方法
	 */
	private void doneConnect(){
		// The token travels in the query string and everything else as form fields.
		String url="http://api.example/api.php?m=car&a=doAddCar&user_token="+getToken;
		AjaxParams params=new AjaxParams();
		params.put("cars_phone", get_phone);
		params.put("cars_driver", get_name);
		params.put("cars_number", get_carnum);
		// getType is whatever the type spinner last reported, or null if it never fired.
		params.put("cars_type", getType);		
		params.put("cars_length", get_length);
		params.put("cars_width", get_width);
		params.put("cars_weight", get_weight);
		// The bulk field is sent as cars_area and the remark as cars_type_custom.
		params.put("cars_area", get_bulk);
		params.put("cars_driving", xingshi.getText().toString());
		params.put("cars_type_custom", get_remark);
		params.put("cars_city", get_city);
		try {
			// If the licence file can no longer be found the user is told, but the request below
			// is still sent.
			params.put("cars_driving_img", xsFile);
		} catch (FileNotFoundException e) {
			Toast.makeText(AddCarActivity.this, "行驶证照片不能为空!", Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
		try {
			params.put("cars_logo", ctFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// The loading dialog is passed to the thread along with mHandler, which then receives 200
		// or 201.
		LoadDialogDao dial = new LoadDialogDao(this, "加载中...");
		BaseDatePostThread thread = new BaseDatePostThread(AddCarActivity.this,
				mHandler, dial, params, 200, 201);
		thread.thread(url);
	}
	
	/**
	 * 返回图片到imageview上
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is checked, not the request code; checkNum decides which slot is
		// updated.
		if(resultCode==RESULT_OK){
			finalPath=data.getStringExtra("photo_path");
			try {
				// The picture is decoded with 600 and 800 as its bounds and saved again through
				// FileTool, and that saved file, not the original, is what gets uploaded.
				bmp=ImageLoaderr.decodeSampledBitmapFromResource(finalPath, 600, 800);
				newFile = FileTool.BitmaptoFile(bmp);
			} catch (Exception e1) {
				e1.printStackTrace();
				// 读不出或存不下这张图片时不换掉这一栏原来的图片
				Toast.makeText(AddCarActivity.this, "未找到图片!", Toast.LENGTH_LONG).show();
				return;
			}
			
			// For the licence slot the original path is also kept for the preview in onClick and
			// img1 is made visible; the front photo only updates ctIV.
			switch (checkNum) {
			case UP_XINGSHI:
				xsFile=newFile;
				getXingshi=finalPath;
				img1.setImageBitmap(bmp);
				img1.setVisibility(View.VISIBLE);
				break;
			case UP_CHETOU:
				ctFile=newFile;
				ctIV.setImageBitmap(bmp);
				break;

			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	
	
	
	private void setTypeAdapter(){
		// One fewer name than car_type entries, since index 0 is left out; four entries give three
		// names, with name i-1 taken from entry i.
		String[] typeName = new String[StaticDatas.car_type.size() - 1];
		for (int i = 1; i < StaticDatas.car_type.size(); i++) {
			typeName[i - 1] = StaticDatas.car_type.get(i).getCars_type_name();
		}
		adapter = new ArrayAdapter<String>(AddCarActivity.this,
				R.layout.spinner_text_two_layout, typeName);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		chexing.setAdapter(adapter);
	}
	private void setLengthAdapter(){
		// The adapter field is reused by all three spinners; each spinner keeps the adapter it was
		// given in setAdapter.
		adapter = new ArrayAdapter<String>(AddCarActivity.this, R.layout.spinner_text_three_layout, StaticDatas.car_length);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		length.setAdapter(adapter);
	}
	
	private void setWidthAdapter(){
		adapter = new ArrayAdapter<String>(AddCarActivity.this, R.layout.spinner_text_three_layout, StaticDatas.car_width);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		width.setAdapter(adapter);
	}
	public void showDialog() {
		// A new view is inflated on each call, replacing the one kept from initView.
		addcarDialogView =  View.inflate(this, R.layout.addcars_dialog, null);
		CommitDialog cd=new CommitDialog(AddCarActivity.this, addcarDialogView);
		// Touching outside does not close the dialog, so the user leaves through its button.
		cd.setCanceledOnTouchOutside(false);
		cd.show();
		final Intent intent = new Intent(AddCarActivity.this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//关闭本页面，开启一个新的页面
		// The button belongs to the inflated dialog view, so it is looked up there rather than in
		// the activity layout.
		Button btn=(Button) addcarDialogView.findViewById(R.id.addcar_dialog_done);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(intent);
				finish();
			}
		});

	}
}
