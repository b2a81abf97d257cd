/*
 * Order form for redeeming an item whose id comes from the launching intent. The submit button is
 * enabled only while the agreement checkbox is checked. Submitting posts cash_id, count and
 * address with the user token in the URL, through a background thread that reports to mHandler.
 * Status 1 opens a success dialog, statuses 2 and 0 show the server's info text, and code 201
 * shows a failure toast.
 */
package com.et.wochegang.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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

public class JiFenDingDanActivity extends BaseActivity implements
		View.OnClickListener {
	
	Context context=this;

	private LinearLayout back;

	private Button done;

	private TextView xieyi;

	private TextView id;

	private CheckBox cb;
	
	private EditText et;

	private String getId;
	
	private String getToken;
	
	String text;
	
	Handler mHandler=new Handler() {
		@Override
		public void handleMessage(Message msg) {
			JSONObject jo;
			switch (msg.what) {
			// 提交结果
			case 200:
				String result = msg.getData().getString("result");
				try {
					jo = new JSONObject(result);
					int status = jo.getInt("status");
					switch (status) {
					case 1:
						// Success keeps the activity open; only the dialog's button dismisses
						// anything.
						showDialog();
						break;
					   case 2:
						   Toast.makeText(JiFenDingDanActivity.this, jo.getString("info"), Toast.LENGTH_SHORT).show();	
						break;
					case 0:
						Toast.makeText(JiFenDingDanActivity.this, jo.getString("info"), Toast.LENGTH_SHORT).show();
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 201:
				Toast.makeText(JiFenDingDanActivity.this, "提交订单失败,请重试!", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jifen_store_dingdan);
		getToken = null;
		// Token read from local storage and added to the submit URL.
		getToken = LocationDatas.getShare(context, "user_token");

		initView();

		// Toggles both the button's look and whether it can be clicked, so submit works only while
		// the box is checked.
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					done.setBackgroundResource(R.drawable.bg_dialog_done);
					done.setClickable(true);
				} else {
					done.setBackgroundResource(R.drawable.bg_gray);
					done.setClickable(false);
				}

			}
		});
	}

	private void initView() {
		back = (LinearLayout) findViewById(R.id.jifen_store_dd_back);
		done = (Button) findViewById(R.id.jifen_store_dd_done);
		xieyi = (TextView) findViewById(R.id.jifen_store_dd_xieyi);
		cb = (CheckBox) findViewById(R.id.jifen_store_dd_check);
		id = (TextView) findViewById(R.id.dingdan_num);
		et = (EditText) findViewById(R.id.dingdan_et);

		// The item id from the intent is both displayed and sent as cash_id.
		getId = getIntent().getStringExtra("id");
		id.setText(getId);

		back.setOnClickListener(this);
		xieyi.setOnClickListener(this);
		done.setOnClickListener(this);

		// The button starts unclickable until the checkbox turns it on.
		done.setClickable(false);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.jifen_store_dd_back:
			finish();
			break;
		case R.id.jifen_store_dd_xieyi:
			startActivity(new Intent(this, JiFenXieYiActivity.class));
			break;
			// 提交
		case R.id.jifen_store_dd_done:
			try {
				String url = "http://freight-api.example/api.php?m=Member&a=doCheckCash&user_token="
						+ getToken;
				LoadDialogDao dial=new LoadDialogDao(this, "加载中...");
				AjaxParams params = new AjaxParams();
				params.put("cash_id", getId);
				// Sends the quantity exactly as typed; no check is made here on empty or
				// non-numeric text.
				params.put("count", et.getText()+"");
				params.put("address", "不知道");
				BaseDatePostThread thread = new BaseDatePostThread(this,
						mHandler, dial, params, 200, 201);
				thread.thread(url);
				
			} catch (Exception e) {
				// Covers only failures while building and starting the request; network failures
				// arrive as code 201.
				Toast.makeText(JiFenDingDanActivity.this, "请求失败,请重试!", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	/**
	 * Inflates the success layout into a CommitDialog that touches outside cannot close; its
	 * button only dismisses the dialog.
	 */
	private void showDialog() {
		View vi = View.inflate(this, R.layout.dialog_duihuan_success, null);
		final CommitDialog cd = new CommitDialog(this, vi);
		cd.setCanceledOnTouchOutside(false);
		cd.show();

		Button btn = (Button) vi.findViewById(R.id.jifen_duihuan_success_done);

		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				cd.dismiss();
			}
		});
	}
}
