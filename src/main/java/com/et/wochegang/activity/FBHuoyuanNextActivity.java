/*
 * Second step of publishing a goods source. On creation it reads the saved token and the code from
 * the launching intent, then requests the user's company details to prefill the name and address.
 * On submit, onClick validates the contact person and phone, then upto posts the current field
 * values. Both requests go through BaseDatePostThread with mHandler as the callback: 400/401 for
 * the firm lookup and 200/201 for the publish, matching the cases in handleMessage. A status of 1
 * on publish shows a dialog that dismisses itself and returns to MainActivity.
 */
package com.et.wochegang.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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

@SuppressLint("HandlerLeak")
public class FBHuoyuanNextActivity extends BaseActivity implements
		OnClickListener {
	Context context = FBHuoyuanNextActivity.this;
	private LinearLayout fbhy_next_back;

	private Button fbhy_next_done;
	/**
	 * getName/getSite keep the server's company values; getName2/getSite2 are refreshed from the
	 * fields by getData and are what upto posts.
	 */
	private String getName, getSite, getName2, getSite2, getPerson, getPhone,
			getFree, getCode, getToken;
	private EditText name, site, person, phone, free;
	private Boolean yesOrNo = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fabu_huoyuan_next_activity);
		getToken = null;
		getToken = LocationDatas.getShare(context,
				"user_token");
		// initView must come first so that the name and site fields exist when the firm reply
		// fills them.
		initView();
		getCompnay();
	}

	private void initView() {
		// Read once during setup, so the code is fixed for this screen; upto posts it as
		// temp_new_goods_code.
		getCode = getIntent().getStringExtra("code");
		fbhy_next_back = (LinearLayout) findViewById(R.id.fbhy_next_back);
		fbhy_next_done = (Button) findViewById(R.id.fbhy_next_done);
		name = (EditText) findViewById(R.id.fbhy_more_name);
		site = (EditText) findViewById(R.id.fbhy_more_site);
		person = (EditText) findViewById(R.id.fbhy_more_person);
		phone = (EditText) findViewById(R.id.fbhy_more_phone);
		free = (EditText) findViewById(R.id.fbhy_more_free);

		fbhy_next_back.setOnClickListener(this);
		fbhy_next_done.setOnClickListener(this);

	}

	/**
	 * 提交货源与获取公司信息的回调方法
	 */
	Handler mHandler = new Handler() {
		// Success codes carry the server body under "result". In a reply, status 1 is success, and
		// 0 or 2 show the server's info text. Unknown statuses are ignored, and parse failures are
		// only logged.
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
						Toast.makeText(FBHuoyuanNextActivity.this,
								jo.getString("info"), Toast.LENGTH_SHORT)
								.show();
						break;

					case 1:
						/**
						 * 货源发布成功的对话框
						 */
						showDialog();
						break;

					case 2:
						Toast.makeText(FBHuoyuanNextActivity.this,
								jo.getString("info"), Toast.LENGTH_SHORT)
								.show();
						break;
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			case 201:
				/**
				 * 请求失败
				 */
				Toast.makeText(FBHuoyuanNextActivity.this, "提交失败,请重试!",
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

						Toast.makeText(FBHuoyuanNextActivity.this,
								jo2.getString("info"), Toast.LENGTH_SHORT)
								.show();
						break;

					case 1:
						// An empty data string skips prefilling; a missing key or a non-object
						// value throws, and the catch below only logs it.
						if (jo2.getString("data") != null
								&& !"".equals(jo2.getString("data"))) {
							JSONObject obj = jo2.getJSONObject("data");
							getName = obj.getString("firm_name");
							getSite = obj.getString("firm_address");

							name.setText(getName);
							site.setText(getSite);
						}

						break;

					case 2:
						Toast.makeText(FBHuoyuanNextActivity.this,
								jo2.getString("info"), Toast.LENGTH_SHORT)
								.show();
						break;
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case 401:
				Toast.makeText(FBHuoyuanNextActivity.this, "获取公司信息失败,请重试!",
						Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	/**
	 * 请求公司信息
	 */
	private void getCompnay() {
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
		getFree = free.getText().toString();
		getName2 = name.getText().toString();
		getSite2 = site.getText().toString();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.fbhuoyuan_next, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fbhy_next_back:
			finish();
			break;
		case R.id.fbhy_next_done:
			/**
			 * 检测各项不能为空的参数
			 */

			if ("".equals(person.getText().toString())) {
				Toast.makeText(FBHuoyuanNextActivity.this, "请填写联系人!",
						Toast.LENGTH_SHORT).show();
			} else if ("".equals(phone.getText().toString())) {
				Toast.makeText(FBHuoyuanNextActivity.this, "请填写手机号!",
						Toast.LENGTH_SHORT).show();
			} else if (phone.getText().toString().length() != 11) {
				Toast.makeText(FBHuoyuanNextActivity.this, "请填写正确手机格式!",
						Toast.LENGTH_SHORT).show();
			} else {
				upto();
			}

			break;
		}
	}

	/**
	 * 确认发货源
	 */
	private void upto() {
		// Re-reads every field so the post carries the latest edits, including changes to the
		// prefilled company name or address.
		getData();
		String url = "http://api.freight.example/api.php?" + "m=goods"
				+ "&a=confirmPublishGoods&user_token=" + getToken;
		AjaxParams params = new AjaxParams();
		// Unlike the vehicle screen, the goods post sends only the code, contact, phone and
		// company fields.
		params.put("temp_new_goods_code", getCode);
		params.put("linkman", getPerson);
		params.put("phone", getPhone);
		params.put("company_name", getName2);
		params.put("company_area", getSite2);

		LoadDialogDao dial = new LoadDialogDao(this, "加载中...");
		BaseDatePostThread pthread = new BaseDatePostThread(this, mHandler,
				dial, params, 200, 201);
		pthread.thread(url);
	}

	/**
	 * 显示发布成功对话框
	 */
	private void showDialog() {
		View vi = View.inflate(this, R.layout.dialog_done, null);
		final CommitDialog cd = new CommitDialog(this, vi);
		// Touches outside the dialog do not close it; its button is the way forward.
		cd.setCanceledOnTouchOutside(false);
		cd.show();

		Button btn = (Button) vi.findViewById(R.id.fbhy_dialog_done);
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the activity finishes; then CLEAR_TOP drops the
				// screens above MainActivity.
				cd.dismiss();
				Intent intent = new Intent(v.getContext(), MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});
	}

}
