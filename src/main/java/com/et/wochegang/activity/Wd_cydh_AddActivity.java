/*
 * Collects a driver's name, plate number, phone, usual city, company, load weight and load area,
 * then posts them to the server as a new frequently used phone entry. Tapping the confirm button
 * runs getData, which reads all seven fields and checks them in order. Only when every field is
 * filled does it start a BaseDatePostThread with codes 101 for a reply and 202 for failure.
 * mHandler parses the reply: status 1 shows the server message and closes the screen, status 2
 * shows the message and keeps the form open for changes.
 */
package com.et.wochegang.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.push.example.BaseActivity;
import com.et.wochegang.threads.BaseDatePostThread;
import com.et.wochegang.tool.LoadDialogDao;
import com.et.wochegang_test.activity.R;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加常用电话界面
 * 
 */
public class Wd_cydh_AddActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout backLL;
	/**
	 * Input fields; their text is copied into the get* strings below on each confirm tap.
	 */
	private EditText nameET, carnumET, phoneET, cityET, companyET,weightET, areaET;
	private Button sureBT;
	
	/**
	 * Hold the last values read by getData and are posted under the server's own parameter names.
	 */
	private String getName, getCarsNum, getPhone, getCity, getCompany, getWeight, getArea;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wd_cydh_add);

		initView();

	}

	private void initView() {
		backLL = (LinearLayout) findViewById(R.id.wd_cydh_add_back);
		nameET = (EditText) findViewById(R.id.wd_cydh_add_name);
		carnumET = (EditText) findViewById(R.id.wd_cydh_add_carsnum);
		phoneET = (EditText) findViewById(R.id.wd_cydh_add_phone);
		cityET = (EditText) findViewById(R.id.wd_cydh_add_citys);
		companyET = (EditText) findViewById(R.id.wd_cydh_add_company);
		weightET = (EditText) findViewById(R.id.wd_cydh_add_weight);
		areaET = (EditText) findViewById(R.id.wd_cydh_add_area);
		sureBT = (Button) findViewById(R.id.wd_cydh_add_done);
		
		backLL.setOnClickListener(this);
		sureBT.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		// 返回
		case R.id.wd_cydh_add_back:
			finish();
			break;
		// 确定，添加电话号码
		case R.id.wd_cydh_add_done:
			getData();
			break;
		default:
			break;
		}
	}

	/**
	 * Handles replies from the post thread; codes 101 and 202 match those passed in getData.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 101:
				String result = msg.getData().getString("result");
				try {
					JSONObject jo = new JSONObject(result);
					int status = jo.getInt("status");
					switch (status) {
					// Success: shows the server text, then finishes so the user returns to the
					// previous screen.
					case 1:
						Toast.makeText(Wd_cydh_AddActivity.this, jo.getString("info"), Toast.LENGTH_LONG).show();
						finish();
						break;
					// Status 2 keeps the form open with its input, so the user can change it and
					// submit again.
					case 2:
						Toast.makeText(Wd_cydh_AddActivity.this, jo.getString("info"), Toast.LENGTH_LONG).show();
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// Request failure: only a message is shown and the form stays as entered.
			case 202:
				Toast.makeText(Wd_cydh_AddActivity.this, "添加常用电话失败!", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		};
	};

	// 获取信息
	private void getData() {
		getName = nameET.getText().toString();
		getCarsNum = carnumET.getText().toString();
		getPhone = phoneET.getText().toString();
		getCity = cityET.getText().toString();
		getCompany = companyET.getText().toString();
		getWeight = weightET.getText().toString();
		getArea = areaET.getText().toString();
		
		// Checked in screen order and only the first empty field is reported, so the request is
		// sent only when all seven are non-empty. Whitespace counts as filled.
		if (getName.equals("")) {
			Toast.makeText(this, "请添加司机姓名！", Toast.LENGTH_LONG).show();
		} else if (getCarsNum.equals("")) {
			Toast.makeText(this, "请添加车牌号！", Toast.LENGTH_LONG).show();
		} else if (getPhone.equals("")) {
			Toast.makeText(this, "请添加联系电话！", Toast.LENGTH_LONG).show();
		} else if (getCity.equals("")) {
			Toast.makeText(this, "请添加长跑城市！", Toast.LENGTH_LONG).show();
		} else if (getCompany.equals("")) {
			Toast.makeText(this, "请添加所属公司！", Toast.LENGTH_LONG).show();
		} else if (getWeight.equals("")) {
			Toast.makeText(this, "请添加车载重量！", Toast.LENGTH_LONG).show();
		} else if (getArea.equals("")) {
			Toast.makeText(this, "请添加车载面积！", Toast.LENGTH_LONG).show();
		} else {
			String url = "http://logistics.example/api.php?m=car&a=addPhone";
			// Field names on the left are what the server expects; e.g. the company goes as firm
			// and the usual city as cars_city.
			AjaxParams params = new AjaxParams();
			params.put("name", getName);
			params.put("cars_number", getCarsNum);
			params.put("phone", getPhone);
			params.put("cars_city", getCity);
			params.put("firm", getCompany);
			params.put("cars_weight", getWeight);
			params.put("cars_area", getArea);

			LoadDialogDao dial = new LoadDialogDao(this, "加载中...");
			// The loading dialog is handed to the thread together with the handler and both result
			// codes.
			BaseDatePostThread thread = new BaseDatePostThread(this,
					mHandler, dial, params, 101, 202);
			thread.thread(url);
		}

	}

}
