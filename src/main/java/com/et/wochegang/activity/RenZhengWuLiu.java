/*
 * Lets a user fill in a company verification form and attach up to three certificate images, then
 * send it all in one request. After the views are set up, a request loads any saved details, and
 * mHandler fills the fields and keeps each stored image URL in url1, url2 or url3. Tapping an
 * upload label records a slot in checkNum and opens SelectPicActivity. onActivityResult turns the
 * picked photo into a file for that slot. On submit, requestConnect validates the snapshot taken
 * by getData, and done() posts the text fields plus, per slot, either the new file or the stored
 * URL.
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

/**
 * 认证物流公司
 */
public class RenZhengWuLiu extends BaseActivity implements View.OnClickListener {

	/**
	 * Tags stored in checkNum to remember which of the three image slots a pick was started for;
	 * only their distinctness matters, and they are never sent to the server.
	 */
	private static final int UP_YINGYE = 110;
	private static final int UP_ZUZHI = 120;
	private static final int UP_DAOLU = 130;
	private CheckBox cb;
	private Button done;
	private TextView xieyi;
	private EditText name, people, phone, address, yingye, zuzhi, daolu;

	private TextView up_yingye, up_zuzhi, up_daolu;
	private ImageView img1, img2, img3;
	private FinalBitmap fb;

	/**
	 * Files made from the photos picked on this screen, one per slot; null means the slot has no
	 * new pick, so done() sends url1, url2 or url3 for it instead.
	 */
	private File yyFile, zzFile, dlFile;
	private String finalPath;
	private Bitmap bmp;

	private File newFile;

	private String getToken;
	private String getName, getPeople, getPhone, getAddress, getYingye,
			getZuzhi, getDaolu;

	/**
	 * Local paths of the picked photos, kept so that tapping a thumbnail can open
	 * ShowImageActivity with "path" when no server URL is stored.
	 */
	private String getPath_Yingye, getPath_Zuzhi, getPath_Daolu;

	Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wyrz_wuliu);

		getToken = null;
		// The token is appended to both request URLs; a null token would be concatenated as the
		// text "null".
		getToken = LocationDatas.getShare(context, "user_token");

		initView();

	}

	private void getRenZheng() {
		String url = "http://api.example/api.php?m=Member&a=getUserVerifyInfo&user_token="
				+ getToken;
		LoadDialogDao dial = new LoadDialogDao(RenZhengWuLiu.this, "加载中...");
		// The load reply reaches mHandler as what 400 on success or 401 on failure, separate from
		// the submit codes 200 and 201.
		BaseDatePostThread thread = new BaseDatePostThread(RenZhengWuLiu.this,
				mHandler, dial, null, 400, 401);
		thread.thread(url);
	}

	private void initView() {
		findViewById(R.id.wuliu_back).setOnClickListener(this);

		fb = FinalBitmap.create(this);

		done = (Button) findViewById(R.id.wyrz_wuliu_done);
		cb = (CheckBox) findViewById(R.id.wyrz_wuliu_checkbox);
		xieyi = (TextView) findViewById(R.id.wyrz_wuliu_xieyi);

		name = (EditText) findViewById(R.id.wuliu_name);
		people = (EditText) findViewById(R.id.wuliu_people);
		phone = (EditText) findViewById(R.id.wuliu_phone);
		address = (EditText) findViewById(R.id.wuliu_address);
		yingye = (EditText) findViewById(R.id.wuliu_yingye);
		zuzhi = (EditText) findViewById(R.id.wuliu_zuzhi);
		daolu = (EditText) findViewById(R.id.wuliu_daolu);

		up_yingye = (TextView) findViewById(R.id.wuliu_up_yingye);
		up_zuzhi = (TextView) findViewById(R.id.wuliu_up_zuzhi);
		up_daolu = (TextView) findViewById(R.id.wuliu_up_daolu);

		img1 = (ImageView) findViewById(R.id.image_wl1);
		img2 = (ImageView) findViewById(R.id.image_wl2);
		img3 = (ImageView) findViewById(R.id.image_wl3);

		// mHandler is created on the main thread, so handleMessage cannot run before initView
		// returns, and the listeners below are in place before any loaded data is shown.
		getRenZheng();

		img1.setOnClickListener(this);
		img2.setOnClickListener(this);
		img3.setOnClickListener(this);
		up_yingye.setOnClickListener(this);
		up_zuzhi.setOnClickListener(this);
		up_daolu.setOnClickListener(this);
		xieyi.setOnClickListener(this);
		done.setOnClickListener(this);

		// setOnClickListener makes a view clickable, so this call must come after it; the submit
		// button stays inert until the checkbox is ticked.
		done.setClickable(false);
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if (arg1) {
					// 选上了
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

	// 获取输入信息
	private void getData() {
		// The get* fields copy the text at submit time, and requestConnect and done() read only
		// these copies.
		getName = name.getText().toString();
		getPeople = people.getText().toString();
		getPhone = phone.getText().toString();
		getAddress = address.getText().toString();
		getYingye = yingye.getText().toString();
		getZuzhi = zuzhi.getText().toString();
		getDaolu = daolu.getText().toString();
	}

	// 判断输入内容，提交至服务器
	private void requestConnect() {
		getData();
		// Checks run in order and stop at the first failure, showing one toast; the zuzhi and
		// daolu numbers and their images are never required. For example, a phone value of
		// "1380013800" has 10 characters, so it passes the empty check and is stopped by the
		// length check; only the length is checked, not the digits.
		if ("".equals(getName)) {
			Toast.makeText(RenZhengWuLiu.this, "请填写企业名称!", Toast.LENGTH_SHORT)
					.show();
		} else if ("".equals(getPeople)) {
			Toast.makeText(RenZhengWuLiu.this, "请填写法人代表!", Toast.LENGTH_SHORT)
					.show();
		} else if ("".equals(getPhone)) {
			Toast.makeText(RenZhengWuLiu.this, "请填写手机号!", Toast.LENGTH_SHORT)
					.show();
		} else if (getPhone.length() != 11) {
			Toast.makeText(RenZhengWuLiu.this, "请填写正确手机号!", Toast.LENGTH_SHORT)
					.show();
		} else if ("".equals(getAddress)) {
			Toast.makeText(RenZhengWuLiu.this, "请填写公司地址!", Toast.LENGTH_SHORT)
					.show();
		} else if ("".equals(getYingye)) {
			Toast.makeText(RenZhengWuLiu.this, "请填写营业执照号!", Toast.LENGTH_SHORT)
					.show();
		} else if (yyFile == null && (url1 == null || url1.equals(""))) {
			Toast.makeText(RenZhengWuLiu.this, "请上传营业执照!", Toast.LENGTH_SHORT)
					.show();
		} else {
			done();
		}

	}

	private void done() {

		String url = "http://api.example/api.php?m=Member&a=transportCompanyVerify&user_token="
				+ getToken;
		AjaxParams params = new AjaxParams();
		// Keys are the server's form names; the two optional numbers are sent even when they are
		// empty strings.
		params.put("ren", getPeople);
		params.put("phone", getPhone);
		params.put("name", getName);
		params.put("address", getAddress);
		params.put("license_number", getYingye);
		params.put("authenticode_number", getZuzhi);
		params.put("ysxkz_number", getDaolu);
		try {
			// Each image slot is sent as a File when a new photo was picked, otherwise as the
			// stored URL string from the load reply.
			if (yyFile != null) {
				params.put("license", yyFile);
			} else {
				params.put("license", url1);
			}
			if (zzFile != null) {
				params.put("authenticode", zzFile);
			} else {
				if (url2 == null && "".equals(url2)) {
					params.put("authenticode", "");
				} else {
					params.put("authenticode", url2);
				}
			}
			if (dlFile != null) {
				params.put("ysxkz", dlFile);
			} else {
				if (url3 == null && "".equals(url3)) {
					params.put("ysxkz", "");
				} else {
					params.put("ysxkz", url3);
				}
			}
		} catch (FileNotFoundException e) {
			// If putting a File throws, the remaining puts are skipped, but the request below is
			// still sent with the params added before the failure.
			e.printStackTrace();
		}
		LoadDialogDao dial = new LoadDialogDao(RenZhengWuLiu.this, "加载中...");
		BaseDatePostThread thread = new BaseDatePostThread(RenZhengWuLiu.this,
				mHandler, dial, params, 200, 201);
		thread.thread(url);
	}

	@Override
	public void onClick(View v) {
		// All three upload labels use request code 3, so onActivityResult tells them apart only by
		// checkNum.
		switch (v.getId()) {
		case R.id.wuliu_back:
			finish();
			break;
		case R.id.wyrz_wuliu_done:
			requestConnect();
			break;
		case R.id.wuliu_up_yingye: // 营业执照照片
			checkNum = UP_YINGYE;
			Intent intent = new Intent(RenZhengWuLiu.this,
					SelectPicActivity.class);
			startActivityForResult(intent, 3);
			break;
		case R.id.wuliu_up_zuzhi: // 组织机构证照片
			checkNum = UP_ZUZHI;
			Intent intentz = new Intent(RenZhengWuLiu.this,
					SelectPicActivity.class);
			startActivityForResult(intentz, 3);
			break;
		case R.id.wuliu_up_daolu: // 道路运输许可证照片
			checkNum = UP_DAOLU;
			Intent intentd = new Intent(RenZhengWuLiu.this,
					SelectPicActivity.class);
			startActivityForResult(intentd, 3);
			break;
		case R.id.image_wl1: // 营业执照照片点击
			Intent i1 = new Intent(RenZhengWuLiu.this, ShowImageActivity.class);
			// A stored server URL takes precedence over a local path, so while url1 is non-empty a
			// tap opens the server image even after a new photo was picked for this slot.
			if (url1 != null && !"".equals(url1)) {
				i1.putExtra("url", url1);
				startActivity(i1);
			} else if (getPath_Yingye != null && !"".equals(getPath_Yingye)) {
				i1.putExtra("path", getPath_Yingye);
				startActivity(i1);
			} else {
				Toast.makeText(RenZhengWuLiu.this, "未找到图片!",
						Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.image_wl2: // 组织机构证照片
			Intent i2 = new Intent(RenZhengWuLiu.this, ShowImageActivity.class);
			if (url2 != null && !"".equals(url2)) {
				i2.putExtra("url", url2);
				startActivity(i2);
			} else if (getPath_Zuzhi != null && !"".equals(getPath_Zuzhi)) {
				i2.putExtra("path", getPath_Zuzhi);
				startActivity(i2);
			} else {
				Toast.makeText(RenZhengWuLiu.this, "未找到图片!",
						Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.image_wl3:
			Intent i3 = new Intent(RenZhengWuLiu.this, ShowImageActivity.class);
			if (url3 != null && !"".equals(url3)) {
				i3.putExtra("url", url3);
				startActivity(i3);
			} else if (getPath_Daolu != null && !"".equals(getPath_Daolu)) {
				i3.putExtra("path", getPath_Daolu);
				startActivity(i3);
			} else {
				Toast.makeText(RenZhengWuLiu.this, "未找到图片!",
						Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.wyrz_wuliu_xieyi:
			Intent intentx = new Intent(RenZhengWuLiu.this, Xieyi.class);
			startActivity(intentx);
			break;

		}
	}

	/**
	 * URLs of the images saved on the server, set only by a load reply with status 1; they stay
	 * null until then.
	 */
	String url1, url2, url3;

	/**
	 * Any JSON parse error or missing key in either reply is printed and otherwise ignored.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				String result = msg.getData().getString("result");
				try {
					JSONObject jo = new JSONObject(result);
					int status = jo.getInt("status");
					// Only status 1 closes the screen; statuses 0 and 2 show the server's info
					// text and leave the form open for another try.
					switch (status) {
					case 0:
						Toast.makeText(RenZhengWuLiu.this, jo.getString("info"),
								Toast.LENGTH_SHORT).show();
						break;
					case 1:
						Toast.makeText(RenZhengWuLiu.this, jo.getString("info"),
								Toast.LENGTH_SHORT).show();
						finish();
						break;
					case 2:
						Toast.makeText(RenZhengWuLiu.this, jo.getString("info"),
								Toast.LENGTH_SHORT).show();
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 201:
				Toast.makeText(RenZhengWuLiu.this, "网络请求失败!", Toast.LENGTH_SHORT)
				.show();
				break;

			case 400:
				String result2 = msg.getData().getString("result");
				try {
					JSONObject jo = new JSONObject(result2);
					// getString throws when the "data" key is absent, which lands in the catch, so
					// such a reply shows nothing even if its status is 0.
					if (jo.getString("data") != null) {

						switch (jo.getInt("status")) {
						case 0:
							Toast.makeText(RenZhengWuLiu.this,
									jo.getString("info"), Toast.LENGTH_SHORT)
									.show();
							break;
						case 1: {
							// Fills every text field and keeps each image URL; an image view is
							// loaded and made visible only for a non-empty URL.
							JSONObject obj = jo.getJSONObject("data");
							name.setText(obj.getString("firm_name"));
							phone.setText(obj.getString("firm_phone"));
							people.setText(obj.getString("firm_ren"));
							address.setText(obj.getString("firm_address"));
							yingye.setText(obj.getString("firm_license_number"));
							daolu.setText(obj.getString("firm_ysxkz_number"));
							zuzhi.setText(obj
									.getString("firm_authenticode_number"));

							url1 = obj.getString("firm_license");
							if (url1.equals("") || url1 == null) {

							} else {
								fb.display(img1, url1);
								img1.setVisibility(View.VISIBLE);
							}

							url2 = obj.getString("firm_authenticode");
							if (url2.equals("") || url2 == null) {

							} else {
								fb.display(img2, url2);
								img2.setVisibility(View.VISIBLE);
							}

							url3 = obj.getString("firm_ysxkz");
							if (url3.equals("") || url3 == null) {

							} else {
								fb.display(img3, url3);
								img3.setVisibility(View.VISIBLE);
							}

						}
							break;
						case 2:
							Toast.makeText(RenZhengWuLiu.this,
									jo.getString("info"), Toast.LENGTH_SHORT)
									.show();
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case 401:
				Toast
				.makeText(RenZhengWuLiu.this, "网络请求失败!", Toast.LENGTH_SHORT)
				.show();
				break;
			}
		}
	};

	// 照片一张张上传，记录当前选择的是哪种证件照片
	private int checkNum;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// Only RESULT_OK replies are handled, and the picker returns its path under
			// "photo_path".
			finalPath = data.getStringExtra("photo_path");

			try {
				// The photo is decoded with the bounds 600 and 800 and written to a new file; that
				// new file, not the original photo, is what done() uploads.
				bmp = ImageLoaderr.decodeSampledBitmapFromResource(finalPath,
						600, 800);
				newFile = FileTool.BitmaptoFile(bmp);
			} catch (Exception e) {
				e.printStackTrace();
				// 读不出或存不下这张图片时不换掉这一栏原来的图片
				Toast.makeText(RenZhengWuLiu.this, "未找到图片!", Toast.LENGTH_LONG).show();
				return;
			}

			// checkNum holds the slot from the latest upload tap and is 0 if there was none; in
			// that case no slot changes, though bmp and newFile are still replaced.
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
			case UP_DAOLU:
				dlFile = newFile;
				getPath_Daolu = finalPath;
				img3.setImageBitmap(bmp);
				img3.setVisibility(View.VISIBLE);
				break;
			}

		}

		// The superclass call runs for every result, whether or not it was handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}

}
