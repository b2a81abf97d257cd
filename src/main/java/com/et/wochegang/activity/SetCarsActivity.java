/*
 * Edits one vehicle's data: the intent pre-fills every field, the type spinner lists the shared
 * car types, and two photos, the vehicle-front photo and the driving-licence photo, can be
 * replaced. One picker with request code 3 serves both photos, so checkNum, set just before the
 * picker starts, decides which photo slot the result fills. Pressing done gathers the edited text,
 * attaches either a newly picked photo file or the existing photo URL for each photo, and posts
 * everything to the edit-car endpoint. The reply comes back on mHandler as 400 or 401, and a
 * status of 1 closes the screen.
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
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.push.example.BaseActivity;
import com.et.wochegang.constants.StaticDatas;
import com.et.wochegang.picturetools.ImageLoaderr;
import com.et.wochegang.threads.BaseDatePostThread;
import com.et.wochegang.tool.FileTool;
import com.et.wochegang.tool.LoadDialogDao;
import com.et.wochegang.tool.LocationDatas;
import com.et.wochegang.tool.SelectPicActivity;
import com.et.wochegang_test.activity.R;

import java.io.File;
import java.io.FileNotFoundException;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class SetCarsActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout back; //返回
	private Button done; //完成
	private ArrayAdapter<String> adapter;
	/**
	 * Holds UP_XINGSHI or UP_CHETOU from the last photo button pressed; onActivityResult reads it
	 * to decide which photo was replaced.
	 */
	private int checkNum; //区分更改图片的角标
	
	private EditText bulk; // 体积
	private EditText weight; // 载重
	private Spinner type; // 类型
	private EditText length; // 长度
	private EditText width; // 宽度
	private EditText city; // 所在城市
	private EditText phone; // 电话
	private EditText driver; // 司机
	private EditText shibie; // 行驶证信息
	private TextView carsnum; //车牌号
	private TextView upImg; //更改图片
	private LinearLayout touxiang; //头像
	private ImageView img; // 行驶证图片
	private ImageView ctIV; // 车头照图片
	/**
	 * Set only by the spinner listener, from the car_type entry one index past the selected
	 * position.
	 */
	private String getCarsTypeId; // 车辆类型ID
	
	private String getNum;
	private String getBulk;
	private String getWeight;
	private String getLength;
	private String getWidth;
	private String getCity;
	private String cars_logo; //车头照链接
	private String cars_driving_img; //行驶证照链接
	private String cars_driving; //行驶证信息
	private String getId;
	/**
	 * Local path of a newly picked licence photo; when set, viewing the licence opens this file
	 * instead of the URL.
	 */
	private String getPath_XS;
	Context context = this;
	private String getToken;
	private Bitmap bmp;
	private String finalPath;
	private File newFile;
	private FinalBitmap fb;
	private static final int UP_XINGSHI = 100;
	private static final int UP_CHETOU = 101;
	/**
	 * Newly picked photo files; null means the user kept the existing photo, and done sends that
	 * photo's URL instead.
	 */
	private File xsFile;
	private File ctFile;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_cars_activity);
		getToken = null;
		getToken = LocationDatas.getShare(context, "user_token");
		initView();
	}
	
	/**
	 * Reads the dimension and city fields back from their edit boxes, replacing the values taken
	 * from the intent, so done sends what is on screen.
	 */
	private void getMessage(){
		getBulk = bulk.getText().toString();
		getWeight = weight.getText().toString();
		getLength = length.getText().toString();
		getWidth = width.getText().toString();
		getCity = city.getText().toString();
	}
	
	/* 初始化 */
	private void initView() {
		fb = FinalBitmap.create(this);
		carsnum = (TextView) findViewById(R.id.setcar_sp_carnum);
		back = (LinearLayout) findViewById(R.id.set_cars_back);
		bulk = (EditText) findViewById(R.id.set_cars_edit_bulk);
		weight = (EditText) findViewById(R.id.set_cars_edit_weight);
		type = (Spinner) findViewById(R.id.set_cars_edit_type);
		length = (EditText) findViewById(R.id.set_cars_edit_length);
		width = (EditText) findViewById(R.id.set_cars_edit_width);
		city = (EditText) findViewById(R.id.set_cars_edit_city);
		done = (Button) findViewById(R.id.set_cars_done);
		phone = (EditText) findViewById(R.id.setcar_set_phone);
		driver = (EditText) findViewById(R.id.setcar_set_name);
		shibie = (EditText) findViewById(R.id.setcars_xingshi);
		upImg = (TextView) findViewById(R.id.setcar_set_upimg_xingshi);
		img = (ImageView) findViewById(R.id.set_imgup);
		ctIV = (ImageView) findViewById(R.id.set_cars_img_touxiang);
		touxiang = (LinearLayout) findViewById(R.id.set_cars_touxiang);
		
		// Every value comes from extras of the launching intent, keyed by name; the vehicle number
		// is shown in a TextView and is not editable here.
		Intent intent = getIntent();
		getId = intent.getStringExtra("id");
		getNum = intent.getStringExtra("num");
		getBulk = intent.getStringExtra("bulk");
		getWeight = intent.getStringExtra("weight");
		getLength = intent.getStringExtra("length");
		getWidth = intent.getStringExtra("width");
		getCity = intent.getStringExtra("city");
		cars_logo = intent.getStringExtra("cars_logo");
		cars_driving_img = intent.getStringExtra("cars_driving_img");
		cars_driving = intent.getStringExtra("cars_driving");
		String getType = intent.getStringExtra("cars_type_name");
		
		carsnum.setText(getNum);
		bulk.setText(getBulk);
		weight.setText(getWeight);
		length.setText(getLength);
		width.setText(getWidth);
		city.setText(getCity);
		shibie.setText(cars_driving);
		phone.setText(intent.getStringExtra("phone"));
		driver.setText(intent.getStringExtra("name"));
		fb.display(ctIV, cars_logo);
		// The licence image view stays as laid out unless the vehicle already has a licence photo
		// URL; then it is shown and the button text becomes "change picture".
		if(cars_driving_img!=null && !"".equals(cars_driving_img))
		{
			upImg.setText("更改图片");
			fb.display(img, cars_driving_img);
			img.setVisibility(View.VISIBLE);
		}
		back.setOnClickListener(this);
		done.setOnClickListener(this);
		img.setOnClickListener(this);
		upImg.setOnClickListener(this);
		touxiang.setOnClickListener(this);
		ctIV.setOnClickListener(this);
		// The adapter is built only when the shared type list is non-empty.
		if(StaticDatas.car_type.size()!=0){
			setTypeAdapter();
		}
		type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter leaves out car_type index 0, so spinner position p maps to entry
				// p+1: with types [t0, t1, t2], position 0 selects t1's id.
				getCarsTypeId = StaticDatas.car_type.get((position + 1)).getCars_type_id();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// Runs after the adapter and listener are set, so preselecting the intent's type name also
		// fires the listener and fills getCarsTypeId.
		setSpinnerItemSelectedByValue(type, getType);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	/**
	 * Scans the adapter items in order and selects the first whose text equals value; with no
	 * match the selection is left unchanged.
	 */
	public static void setSpinnerItemSelectedByValue(Spinner spinner, String value) {
		SpinnerAdapter apsAdapter = spinner.getAdapter();
		int k = apsAdapter.getCount();
		for (int i = 0; i < k; i++) {
			if (value.equals(apsAdapter.getItem(i).toString())) {
				spinner.setSelection(i, true);
				break;
			}
		}
	}
	
	
	/* 设置Adapter */
	private void setTypeAdapter() {
		// Builds size-1 names from entries 1 onward: a list of 4 types gives 3 names, with
		// names[0] taken from entry 1.
		String[] typeName = new String[StaticDatas.car_type.size() - 1];
		for (int i = 1; i < StaticDatas.car_type.size(); i++) {
			typeName[i-1] = StaticDatas.car_type.get(i).getCars_type_name();
		}
		adapter = new ArrayAdapter<String>(this,
				R.layout.spinner_text_two_layout, typeName);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		type.setAdapter(adapter);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.set_cars_back: // 返回
			finish();
			break;
		case R.id.set_cars_img_touxiang: //更改车头照
			// Both photo buttons start the same picker with the same request code, so this flag is
			// the only record of which photo is being replaced.
			checkNum  = UP_CHETOU;
			Intent intentc = new Intent(this, SelectPicActivity.class);
			startActivityForResult(intentc, 3);
			break;
		case R.id.setcar_set_upimg_xingshi: // 更改图片
			checkNum = UP_XINGSHI;
			Intent intentx = new Intent(this, SelectPicActivity.class);
			startActivityForResult(intentx, 3);
			break;
		case R.id.set_imgup: // 查看行驶证照
			Intent intent = new Intent();
			intent.setClass(context, ShowImageActivity.class);
			// A newly picked local photo is shown first, then the existing URL; with neither, a
			// toast is shown.
			if(getPath_XS!=null && !"".equals(getPath_XS))
			{
				intent.putExtra("path", getPath_XS);
				startActivity(intent);
			}else if(cars_driving_img!=null && !"".equals(cars_driving_img))
			{
				intent.putExtra("url", cars_driving_img);
				startActivity(intent);
			}else{
				Toast.makeText(this, "未找到图片!", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.set_cars_done: // 完成修改
			// Called first so the fields below and the params use the current text of the edit
			// boxes.
			getMessage();
			String ph = phone.getText().toString();
			String name = driver.getText().toString();
			String num = shibie.getText().toString();
			String carnum =  carsnum.getText().toString();
			String url = "http://api.example/api.php?m=car&a=doEditCar&user_token="+ getToken;
			AjaxParams params = new AjaxParams();
			params.put("cars_id", getId);
			params.put("cars_area", getBulk);
			params.put("cars_number", carnum);
			params.put("cars_weight", getWeight);
			params.put("cars_type", getCarsTypeId);
			params.put("cars_length", getLength);
			params.put("cars_width", getWidth);
			params.put("cars_city", getCity);
			params.put("cars_phone", ph);
			params.put("cars_driver", name);
			params.put("cars_driving", num);
			try {
				// Each photo is sent as a file when one was picked, otherwise as the URL string
				// received in the intent.
				if(xsFile!=null){
					params.put("cars_driving_img", xsFile);
				}else{
					params.put("cars_driving_img", cars_driving_img);
				}
				try {
					if(ctFile!=null){
						params.put("cars_logo", ctFile);
					}else{
						params.put("cars_logo", cars_logo);
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			LoadDialogDao dial = new LoadDialogDao(this, "加载中...");
			// The request shows a loading dialog and reports its result as 400 or 401 through
			// mHandler.
			BaseDatePostThread bdpThread = new BaseDatePostThread(this, mHandler, dial, params, 400, 401);
			bdpThread.thread(url);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Reply JSON carries a "status": 1 shows "info" and closes the screen, 0 and 2 only show
	 * "info", and a reply that cannot be parsed shows a network-error toast.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 400:
				String result2 = msg.getData().getString("result");
				try {
					JSONObject jo2 = new JSONObject(result2);
					int status = jo2.getInt("status");
					switch (status) {
					// 修改成功
					case 1:
						Toast.makeText(SetCarsActivity.this, jo2.getString("info"), Toast.LENGTH_SHORT).show();
						finish();
						break;
					case 0:
						Toast.makeText(SetCarsActivity.this, jo2.getString("info"), Toast.LENGTH_SHORT).show();
						break;
					case 2:
						Toast.makeText(SetCarsActivity.this, jo2.getString("info"), Toast.LENGTH_SHORT).show();
						break;
					}
				} catch (Exception e) {
					Toast.makeText(SetCarsActivity.this, "网络错误!", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				break;
			case 401:
				Toast.makeText(SetCarsActivity.this, "修改失败,请重试!", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	
	/* 获取选取或拍摄的图片 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick changes nothing; the request code is not checked.
		if(resultCode==RESULT_OK){ 
			  finalPath = data.getStringExtra("photo_path");
			  try {
				bmp = ImageLoaderr.decodeSampledBitmapFromResource(finalPath, 600, 800); //转换成bitmap
				newFile = FileTool.BitmaptoFile(bmp);
			  } catch (Exception e) {
				e.printStackTrace();
				// 读不出或存不下这张图片时不换掉这一栏原来的图片
				Toast.makeText(SetCarsActivity.this, "未找到图片!", Toast.LENGTH_LONG).show();
				return;
			  }  
			  // Only after decoding and saving succeed does the result go to the photo slot chosen
			  // by checkNum: UP_XINGSHI also records the local path and shows the licence view,
			  // UP_CHETOU updates the vehicle-front image.
			  switch(checkNum){
				  case UP_XINGSHI:
					  xsFile = newFile;
					  getPath_XS = finalPath;
					  img.setImageBitmap(bmp);
					  img.setVisibility(View.VISIBLE);
					  break;
				  case UP_CHETOU:
					  ctFile = newFile;
					  ctIV.setImageBitmap(bmp);
					  break;
			  }
		  }
		super.onActivityResult(requestCode, resultCode, data);
	}
}
