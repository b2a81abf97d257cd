/*
 * Second step of publishing a vehicle source. On creation it reads the saved user token and role,
 * then asks the server for the user's company details so it can prefill the name and address
 * fields. When the done button is pressed it posts the edited fields along with the code from the
 * launching intent. Both requests run through BaseDatePostThread with mHandler as the callback.
 * The firm lookup reports with what values 400/401 and the publish request with 200/201, so those
 * pairs must match the cases in handleMessage. A publish reply with status 1 opens a success
 * dialog that leads back to MainActivity.
 */
package com.et.wochegang.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.push.example.BaseActivity;
import com.et.wochegang.dialog.CommitDialog;
import com.et.wochegang.threads.BaseDatePostThread;
import com.et.wochegang.tool.LoadDialogDao;
import com.et.wochegang.tool.LocationDatas;
import com.et.wochegang_test.activity.R;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布车源的补充信息界面
 */
@SuppressLint("HandlerLeak")
public class FBCheyuanNextActivity extends BaseActivity implements OnClickListener {
	/**
	 * The activity itself, kept as a field so it can be passed to LocationDatas for reading saved
	 * values.
	 */
	Context context = FBCheyuanNextActivity.this;
	private LinearLayout fbcy_next_back, hind;

	private Button fbcy_next_done;
	/**
	 * getName/getSite hold the company values returned by the server, while getName2/getSite2 hold
	 * what is in the fields at submit time; only the latter are posted, so user edits win over the
	 * prefill.
	 */
	private String getName, getSite, getName2, getSite2, getPerson, getPhone,
			getCallphone, getFree, getCode, getToken,getRole;
	private EditText name, site, person, phone, callphone, free;
	private TextView lianxi;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fabu_cheyuan_activity_next);
		getToken = null;
		getToken = LocationDatas.getShare(context,
				"user_token");
		
		// initView must run before getCompnay, because the firm reply writes into the name and
		// site fields that initView looks up; initView also loads getRole, which onStart reads.
		initView();
		getCompnay();

	}
	@Override
	protected void onStart() {
		super.onStart();
		// Role "5" hides the hind_layout block and relabels lianxi; getRole is already set because
		// onCreate always runs before onStart.
		if(getRole.equals("5")){
			hind.setVisibility(View.GONE);
			lianxi.setText("联系地址");
		}
	}

	private void initView() {
		fbcy_next_back = (LinearLayout) findViewById(R.id.fbcy_next_back);
		fbcy_next_done = (Button) findViewById(R.id.fbcy_next_done);
		name = (EditText) findViewById(R.id.fbcy_edit_more_name);
		site = (EditText) findViewById(R.id.fbcy_edit_more_site);
		person = (EditText) findViewById(R.id.fbcy_edit_more_person);
		phone = (EditText) findViewById(R.id.fbcy_edit_more_hone);
		callphone = (EditText) findViewById(R.id.fbcy_edit_more_callphone);
		free = (EditText) findViewById(R.id.fbcy_edit_more_free);
		hind = (LinearLayout) findViewById(R.id.hind_layout);
		lianxi = (TextView) findViewById(R.id.lianxi_dizhi);
		getRole = LocationDatas.getShare(context,"role");
		
		fbcy_next_back.setOnClickListener(this);
		fbcy_next_done.setOnClickListener(this);

	}

	/**
	 * 提交车源与获取公司信息的回调方法
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		// what 200/201 belong to the publish request and 400/401 to the firm lookup. In a reply,
		// status 1 means success, and 0 or 2 show the server's info text. Any other status does
		// nothing, and a body that fails to parse is only logged.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				String result = msg.getData().getString("result");
				JSONObject jo;
				try {
					jo = new JSONObject(result);
					int status = jo.getInt("status");
					switch (status) {
					case 0:
						Toast.makeText(FBCheyuanNextActivity.this,
								jo.getString("info"), Toast.LENGTH_SHORT)
								.show();
						break;

					case 1:
						showDialog();
						break;

					case 2:
						Toast.makeText(FBCheyuanNextActivity.this,
								jo.getString("info"), Toast.LENGTH_SHORT)
								.show();
						break;
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			case 201:
				Toast.makeText(FBCheyuanNextActivity.this, "提交失败,请重试!",
						Toast.LENGTH_SHORT).show();
				break;
			case 400:
				String firmResult = msg.getData().getString("result");
				JSONObject jo2;
				try {
					jo2 = new JSONObject(firmResult);
					int status2 = jo2.getInt("status");
					switch (status2) {
					case 0:
						Toast.makeText(FBCheyuanNextActivity.this,
								jo2.getString("info"), Toast.LENGTH_SHORT)
								.show();
						break;

					case 1:
						// An empty data string skips prefilling and leaves whatever the user
						// typed; a missing key or a non-object value throws, and the catch below
						// only logs it.
						if (!"".equals(jo2.getString("data"))) {
							JSONObject obj = jo2.getJSONObject("data");
							getName = obj.getString("firm_name");
							getSite = obj.getString("firm_address");

							name.setText(getName);
							site.setText(getSite);

						}

						break;

					case 2:
						Toast.makeText(FBCheyuanNextActivity.this,
								jo2.getString("info"), Toast.LENGTH_SHORT)
								.show();
						break;
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 401:
				Toast.makeText(FBCheyuanNextActivity.this, "获取公司信息失败,请重试!",
						Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	private void getCompnay() {
		// No form parameters are passed (null params), so the user is identified only by the token
		// in the query string.
		String url = "http://api.freight.example/api.php?" + "m=Member&a=getUserFirmInfo"
				+ "&user_token=" + getToken;
		LoadDialogDao dial = new LoadDialogDao(this, "加载中...");
		BaseDatePostThread thread = new BaseDatePostThread(this, mHandler,
				dial, null, 400, 401);
		thread.thread(url);
	}

	/**
	 * 获取编辑框的内容
	 */
	private void getData() {
		getPerson = person.getText().toString();
		getPhone = phone.getText().toString();
		getCallphone = callphone.getText().toString();
		getFree = free.getText().toString();
		getName2 = name.getText().toString();
		getSite2 = site.getText().toString();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fbcy_next_back:
			finish();
			break;
		case R.id.fbcy_next_done:
			try {
				getData();
				// The only check is length, which must be exactly 11 characters. For example,
				// "13800000000" is posted, while an empty field or 10 digits shows the format
				// toast. The characters themselves are not checked.
				if (getPhone.length() == 11) {
					// Read at submit time and posted as temp_new_car_source_code, along with the
					// contact and company fields.
					getCode = getIntent().getStringExtra("code");
					String url = "http://api.freight.example/api.php?"
							+ "m=car&a=confirmPublishCarSource&user_token="
							+ getToken;

					AjaxParams params = new AjaxParams();
					params.put("temp_new_car_source_code", getCode);
					params.put("linkman", getPerson);
					params.put("phone", getPhone);
					params.put("company_name", getName2);
					params.put("company_area", getSite2);
					params.put("source_telphone", getCallphone);
					params.put("source_beizhu", getFree);

					LoadDialogDao dial = new LoadDialogDao(this, "加载中...");
					BaseDatePostThread thread = new BaseDatePostThread(this,
							mHandler, dial, params, 200, 201);
					thread.thread(url);
				} else {
					Toast.makeText(this, "请填写正确手机格式!", Toast.LENGTH_SHORT)
							.show();
				}
			} catch (Exception e) {
				// Any exception while reading the fields or starting the request shows a long
				// retry toast instead of crashing the screen.
				Toast.makeText(this, "提交失败,请重试!", Toast.LENGTH_LONG).show();
			}
			break;
		}
	}

	/**
	 * 显示发布成功对话框
	 */
	private void showDialog() {
		View vi = View.inflate(this, R.layout.dialog_done, null);
		final CommitDialog cd = new CommitDialog(this, vi);
		// Touches outside the dialog do not close it, so the done button is the way forward.
		cd.setCanceledOnTouchOutside(false);
		cd.show();

		Button btn = (Button) vi.findViewById(R.id.fbhy_dialog_done);
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(v.getContext(), MainActivity.class);
				// CLEAR_TOP removes the activities above an existing MainActivity in the task, and
				// finish() closes this screen as well.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				
			}
		});
	}

}
