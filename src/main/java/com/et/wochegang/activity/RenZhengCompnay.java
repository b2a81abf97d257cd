/*
 * Runs the company verification form: on start it reads the saved user token, fetches the user's
 * existing verification record and fills the fields and the two license images from it. The user
 * can pick a new picture for either image slot; the result comes back through onActivityResult, is
 * scaled and saved to a file, and is kept for upload. Pressing submit checks the fields, then
 * posts text and images through a background thread. Replies from both requests arrive in
 * mHandler, told apart by message code, and checkNum must be set before a picture pick starts so
 * the result lands in the right slot.
 */
package com.et.wochegang.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.push.example.BaseActivity;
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

public class RenZhengCompnay extends BaseActivity implements View.OnClickListener {
	private TextView xieyi, up_yingye, up_zuzhi;
	private ImageView img1, img2;
	private EditText phone, name, address, yingye, zuzhi, people;
	private Bitmap bmp;
	private CheckBox cb;
	private Button done;
	/**
	 * A null yyFile or zzFile means no new picture was picked on this screen, so submission falls
	 * back to the server address in url1 or url2.
	 */
	private File yyFile, zzFile, newFile;
	private String getPath_Yingye, getPath_Zuzhi;
	private String finalPath, getYingye, getZuzhi, getToken, getPeople,
			getPhone, getName, getAddress;
	Context context = this;
	private FinalBitmap fb;
	/**
	 * These tags are only stored in checkNum to mark the pending slot; the request code sent to
	 * the picker is always 3.
	 */
	private static final int UP_YINGYE = 500, UP_ZUZHI = 600;
	private int checkNum;
	/**
	 * Set only from a status 1 load reply, so they stay null until that reply arrives.
	 */
	String url1, url2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wyrz_qiye);
		getToken = null;
		getToken = LocationDatas.getShare(context, "user_token");
		initView();
		// Runs after initView because the load reply writes into the views and into fb, which
		// initView creates.
		getRenZheng();
	}

	private void getRenZheng() {		
		String url = "http://app.example/api.php?m=Member&a=getUserVerifyInfo&user_token="
				+ getToken;
		LoadDialogDao dial = new LoadDialogDao(this, "加载中...");
		// The codes 400 and 401 match the handler's load cases, keeping these replies apart from
		// the submit replies handled as 200 and 201.
		BaseDatePostThread thread = new BaseDatePostThread(this, mHandler,
				dial, null, 400, 401);
		thread.thread(url);
	}

	Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			String result;
			switch (msg.what) {
			// Submit reply: status 1 shows the server text and closes the screen, 0 and 2 only
			// show the text, and any other status is ignored.
			case 200:
				result = msg.getData().getString("result");
				try {
					JSONObject jo = new JSONObject(result);
					int status = jo.getInt("status");
					switch (status) {
					case 0:
						Toast.makeText(RenZhengCompnay.this,
								jo.getString("info"), Toast.LENGTH_SHORT).show();
						break;
					case 1:
						Toast.makeText(RenZhengCompnay.this,
								jo.getString("info"), Toast.LENGTH_SHORT).show();
						finish();
						break;
					case 2:

						Toast.makeText(RenZhengCompnay.this,
								jo.getString("info"), Toast.LENGTH_SHORT).show();
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 201:
				Toast.makeText(RenZhengCompnay.this, "网络请求失败!", Toast.LENGTH_SHORT).show();
				break;
			case 400:
				result = msg.getData().getString("result");
				try {
					JSONObject jo = new JSONObject(result);
					if (jo.getString("data") != null) {
						switch (jo.getInt("status")) {
						case 0:
							Toast.makeText(RenZhengCompnay.this,
									jo.getString("info"), Toast.LENGTH_SHORT).show();
							break;
						// Only status 1 reads the data object and fills every field from it.
						case 1:
							JSONObject obj = jo.getJSONObject("data");
							name.setText(obj.getString("firm_name"));
							phone.setText(obj.getString("firm_phone"));
							people.setText(obj.getString("firm_ren"));
							address.setText(obj.getString("firm_address"));
							yingye.setText(obj.getString("firm_license_number"));
							zuzhi.setText(obj
									.getString("firm_authenticode_number"));
							url1 = obj.getString("firm_license");
							// An image is loaded through FinalBitmap and shown only when the
							// server gives a non-empty address.
							if (!url1.equals("") && url1 != null) {
								fb.display(img1, url1);
								img1.setVisibility(View.VISIBLE);
							}
							url2 = obj.getString("firm_authenticode");
							if (!url2.equals("") && url2 != null) {
								fb.display(img2, url2);
								img2.setVisibility(View.VISIBLE);
							}
							break;
						case 2:
							Toast.makeText(RenZhengCompnay.this,
									jo.getString("info"), Toast.LENGTH_SHORT).show();
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 401:
				Toast.makeText(RenZhengCompnay.this, "网络请求失败!", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	private void initView() {
		findViewById(R.id.qiye_back).setOnClickListener(this);
		fb = FinalBitmap.create(this);
		done = (Button) findViewById(R.id.wyrz_company_done);
		cb = (CheckBox) findViewById(R.id.wyrz_company_checkbox);
		xieyi = (TextView) findViewById(R.id.wyrz_company_xieyi);
		phone = (EditText) findViewById(R.id.qiye_phone);
		name = (EditText) findViewById(R.id.qiye_name);
		address = (EditText) findViewById(R.id.qiye_address);
		yingye = (EditText) findViewById(R.id.qiye_yingye);
		zuzhi = (EditText) findViewById(R.id.qiye_zuzhi);
		people = (EditText) findViewById(R.id.qiye_people);
		up_yingye = (TextView) findViewById(R.id.qiye_up_yingye);
		up_zuzhi = (TextView) findViewById(R.id.qiye_up_zuzhi);
		img1 = (ImageView) findViewById(R.id.image_qy1);
		img2 = (ImageView) findViewById(R.id.image_qy2);
		img1.setOnClickListener(this);
		img2.setOnClickListener(this);
		up_yingye.setOnClickListener(this);
		up_zuzhi.setOnClickListener(this);
		xieyi.setOnClickListener(this);
		done.setOnClickListener(this);
		// Submit stays inert until the agreement box is checked; the listener below toggles both
		// its look and clickability.
		done.setClickable(false);
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if (arg1) {
					done.setBackgroundResource(R.drawable.action_button);
					done.setClickable(true);
				} else {
					done.setBackgroundColor(getResources().getColor(
							R.color.qianhui));
					done.setClickable(false);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick leaves all state unchanged; the request code is not checked, so
		// checkNum alone picks the slot.
		if (resultCode == RESULT_OK) {
			finalPath = data.getStringExtra("photo_path");
			try {
				// The picture is decoded with 600 by 800 sampling bounds and written to a new
				// file; that file is what gets uploaded, while the original path is kept for
				// previewing.
				bmp = ImageLoaderr.decodeSampledBitmapFromResource(finalPath,
						600, 800);
				newFile = FileTool.BitmaptoFile(bmp);
			} catch (Exception e) {
				e.printStackTrace();
				// 读不出或存不下这张图片时不换掉这一栏原来的图片
				Toast.makeText(RenZhengCompnay.this, "未找到图片!", Toast.LENGTH_LONG).show();
				return;
			}
			// If checkNum holds neither tag, for example 0 before any pick button was pressed, the
			// decoded picture is dropped.
			switch (checkNum) {
			case UP_YINGYE:
				yyFile = newFile;
				getPath_Yingye = finalPath;
				img1.setImageBitmap(bmp);
				img1.setVisibility(View.VISIBLE);
				break;
			case UP_ZUZHI:
				zzFile = newFile;
				getPath_Zuzhi = finalPath;
				img2.setImageBitmap(bmp);
				img2.setVisibility(View.VISIBLE);
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void getData() {
		getPeople = people.getText().toString();
		getPhone = phone.getText().toString();
		getName = name.getText().toString();
		getAddress = address.getText().toString();
		getYingye = yingye.getText().toString();
		getZuzhi = zuzhi.getText().toString();
	}

	private void requestConnect() {
		try {
			// Checks run in order and stop at the first failure with its own message; the
			// organization code number and the second image are not required.
			if ("".equals(people.getText().toString())) {
				Toast.makeText(this, "请填写注册人!", Toast.LENGTH_SHORT).show();
				return;
			}
			if ("".equals(phone.getText().toString())) {
				Toast.makeText(this, "请填写手机号!", Toast.LENGTH_SHORT).show();
				return;
			}
			if ("".equals(name.getText().toString())) {
				Toast.makeText(this, "请填写企业名称!", Toast.LENGTH_SHORT).show();
				return;
			}

			if ("".equals(address.getText().toString())) {
				Toast.makeText(this, "请填写公司地址!", Toast.LENGTH_SHORT).show();
				return;
			}
			if ("".equals(yingye.getText().toString())) {
				Toast.makeText(this, "请填写营业执照号码!", Toast.LENGTH_SHORT).show();
				return;
			}
			// A license image already on the server (non-empty url1) satisfies this without a new
			// pick.
			if (yyFile == null && url1.equals("")) {
				Toast.makeText(this, "请上传营业执照!", Toast.LENGTH_SHORT).show();
				return;
			}

			// Only the length is checked, after all other checks: a 10-digit entry such as
			// 1380013800 is refused, while any 11 characters pass.
			if (phone.getText().toString().length() != 11) {
				Toast.makeText(this, "请填写正确手机格式!", Toast.LENGTH_SHORT).show();
				return;
			}
			done();
		} catch (Exception e) {
			Toast.makeText(this, "提交失败,请重试!", Toast.LENGTH_SHORT).show();
			return;
		}

	}

	private void done() {
		getData();
		if (getPeople == null || getPhone == null || getName == null
				|| getAddress == null || getYingye == null) {
			Toast.makeText(this, "请填写完整信息!", Toast.LENGTH_SHORT).show();
			return;
		}

		String url = "http://app.example/api.php?m=Member&a=goodsOwnerVerify&user_token="
				+ getToken;
		AjaxParams params = new AjaxParams();
		params.put("ren", getPeople);
		params.put("phone", getPhone);
		params.put("name", getName);
		params.put("address", getAddress);
		params.put("license_number", getYingye);
		params.put("authenticode_number", getZuzhi);

		try {
			// A newly picked file takes precedence; otherwise the previous server address is sent
			// as a string under the same key.
			if (yyFile != null) {
				params.put("license", yyFile);
			} else {
				params.put("license", url1);
			}

			if (zzFile != null) {
				params.put("authenticode", zzFile);
			} else if (url2 == null && "".equals(url2)) {
				params.put("authenticode", "");
			} else {
				params.put("authenticode", url2);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		LoadDialogDao dial = new LoadDialogDao(this, "加载中...");
		BaseDatePostThread thread = new BaseDatePostThread(this, mHandler,
				dial, params, 200, 201);
		thread.thread(url);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.qiye_back:
			finish();
			break;
		// Both pick buttons start the same picker with code 3, so checkNum, set first, is what
		// tells the slots apart.
		case R.id.qiye_up_yingye:
			checkNum = UP_YINGYE;
			Intent intent = new Intent(this, SelectPicActivity.class);
			startActivityForResult(intent, 3);
			break;
		case R.id.image_qy1:
			Intent i1 = new Intent(this, ShowImageActivity.class);
			// The preview prefers the local path of a freshly picked picture, then the server
			// address; with neither it shows a message and opens nothing.
			if (getPath_Yingye == null || "".equals(getPath_Yingye)) {
				if (url1 == null || "".equals(url1)) {
					Toast.makeText(this, "未找到图片!", Toast.LENGTH_LONG).show();
					return;
				}
				i1.putExtra("url", url1);
				startActivity(i1);
				return;
			}
			i1.putExtra("path", getPath_Yingye);
			startActivity(i1);
			break;
		case R.id.qiye_up_zuzhi:
			checkNum = UP_ZUZHI;
			Intent intentz = new Intent(this, SelectPicActivity.class);
			startActivityForResult(intentz, 3);
			break;
		case R.id.image_qy2:
			Intent i2 = new Intent(this, ShowImageActivity.class);
			if (getPath_Zuzhi == null || "".equals(getPath_Zuzhi)) {
				if (url2 == null || "".equals(url2)) {
					Toast.makeText(this, "未找到图片!", Toast.LENGTH_LONG).show();
					return;
				}
				i2.putExtra("url", url2);
				startActivity(i2);
				return;
			}
			i2.putExtra("path", getPath_Zuzhi);
			startActivity(i2);
			break;
		case R.id.wyrz_company_xieyi:
			Intent intentx = new Intent(this, Xieyi.class);
			startActivity(intentx);
			break;
		case R.id.wyrz_company_done:
			requestConnect();
			break;
		}
	}
}
