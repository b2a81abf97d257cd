/*
 * Runs a personal verification form: on start it reads the saved user token and asks the server
 * for any verification info already on file, filling the text fields and showing the three stored
 * photos by URL. Tapping one of three upload labels records which photo slot is being chosen and
 * opens a picture picker; the returned picture is downsampled, saved to a file and shown in that
 * slot. Submitting checks the input, then posts the text plus, per photo slot, the newly picked
 * file or else the stored URL. Both requests answer through one Handler, told apart by their
 * message codes.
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

public class RenZhengOnePeople extends BaseActivity implements View.OnClickListener{
	Context context = this;
	private ImageView img1,img2,img3;
	private CheckBox cb;
	private Button done;
	private TextView jiashizheng,shenfenzheng,xingshizheng,xieyi;
	/**
	 * Slot codes kept in CheckNum before the picker opens; every picker launch uses request code
	 * 3, so this field is the only thing that tells onActivityResult which photo a returned path
	 * belongs to.
	 */
	private static final int UP_JIASHI = 100;
	private static final int UP_PERSON = 200;
	private static final int UP_XINGSHI = 300;
	/**
	 * Overwritten by each upload tap, so a result is always filed under the label tapped most
	 * recently.
	 */
	private int CheckNum;
	private FinalBitmap fb;
	private String finalPath;
	/**
	 * Files saved from newly picked photos; a non-null file means its slot has a new picture,
	 * which done() sends instead of the server URL.
	 */
	private File jsFile,xsFile,personFile,newFile;
	private Bitmap bmp;
	private EditText name,phone,jiashiNum,personNum,xingshiNum;
	/**
	 * The getPath_ fields keep the picker's original path so the preview can open the local
	 * picture rather than the server copy.
	 */
	private String getName,getPhone,getJiashiNum,getPersonNum,getXingshiNum,getPath_Jiashi,getPath_PERSON,getPath_XINGSHI,getPath_YINGYUN,getToken;
	/**
	 * Photo URLs already on the server, filled by the 400 reply; they stand in for a missing new
	 * file in validation, submission and preview.
	 */
	private String url1,url2,url3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wyrz_geren);
		getToken=null;
		// Read before any request because both request URLs append this token.
		getToken=LocationDatas.getShare(context, "user_token");
		initView();
		// Runs after initView because the reply writes into the views and the image slots.
		getRenZheng();
	}
	/**
	 * Fetches existing verification info with no POST params; passing 400 for success and 401 for
	 * failure sends the reply to the handler's form-filling branch instead of the submit branch.
	 */
	private void getRenZheng() {
		String url = "http://app.example/api.php?m=Member&a=getUserVerifyInfo&user_token="
				+ getToken;
		LoadDialogDao dial = new LoadDialogDao(this, "加载中...");
		BaseDatePostThread thread = new BaseDatePostThread(this, mHandler, dial,
				null, 400,401);
		thread.thread(url);
	}
	

	private void initView() {
		findViewById(R.id.person_back).setOnClickListener(this);
		fb = FinalBitmap.create(this);
		jiashizheng = (TextView) findViewById(R.id.wyrz_geren_jiashi_up);
		shenfenzheng = (TextView) findViewById(R.id.wyrz_geren_idcard_up);
		xingshizheng = (TextView) findViewById(R.id.wyrz_geren_xingshi_up);
		done = (Button) findViewById(R.id.wyrz_person_done);
		cb = (CheckBox) findViewById(R.id.wyrz_person_checkbox);
		xieyi = (TextView) findViewById(R.id.wyrz_person_xieyi);
		name = (EditText) findViewById(R.id.wyrz_geren_name);
		phone = (EditText) findViewById(R.id.wyrz_geren_phone);
		jiashiNum = (EditText) findViewById(R.id.wyrz_geren_jiashi);
		personNum = (EditText) findViewById(R.id.wyrz_geren_idcard);
		xingshiNum = (EditText) findViewById(R.id.wyrz_geren_xingshi);
		img1 = (ImageView) findViewById(R.id.image_gr1);
		img2 = (ImageView) findViewById(R.id.image_gr2);
		img3 = (ImageView) findViewById(R.id.image_gr3);
		xieyi.setOnClickListener(this);
		done.setOnClickListener(this);
		// Submission stays disabled until the agreement checkbox is checked; the listener below
		// toggles both clickability and background with the box.
		done.setClickable(false);
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked == true) {
					done.setBackgroundResource(R.drawable.action_button);
					done.setClickable(true);
				} else {
					done.setBackgroundColor(getResources().getColor(
							R.color.qianhui));
					done.setClickable(false);
				}
			}

		});
		jiashizheng.setOnClickListener(this);
		shenfenzheng.setOnClickListener(this);
		xingshizheng.setOnClickListener(this);
		img1.setOnClickListener(this);
		img2.setOnClickListener(this);
		img3.setOnClickListener(this);
	}
	
	/**
	 * Copies the five fields into strings; doneConnect calls this first so validation and done()
	 * both see the current input.
	 */
	private void getDatas() {
		getName = name.getText().toString();
		getPhone = phone.getText().toString();
		getJiashiNum = jiashiNum.getText().toString();
		getPersonNum = personNum.getText().toString();
		getXingshiNum = xingshiNum.getText().toString();
	}

	/**
	 * Checks run in order and the first failure shows a toast and stops, e.g. a phone entry of 10
	 * digits passes the empty check but fails the length check of 11; the ID-card number and
	 * ID-card photo are not required here.
	 */
	private void doneConnect() {
		getDatas();
		if ("".equals(getName)) {
			Toast.makeText(this, "请填写姓名!", Toast.LENGTH_SHORT).show();
		} else if ("".equals(getPhone)) {
			Toast.makeText(this, "请填写手机号!", Toast.LENGTH_SHORT).show();
		} else if (getPhone.length() != 11) {
			Toast.makeText(this, "请填写正确手机号!", Toast.LENGTH_SHORT).show();
		} else if ("".equals(getJiashiNum)) {
			Toast.makeText(this, "请填写驾驶证号!", Toast.LENGTH_SHORT).show();
		} else if (jsFile == null && (url1 == null || url1.equals(""))) {
			Toast.makeText(this, "请上传驾驶证照片!", Toast.LENGTH_SHORT).show();
		} else if (xsFile == null && (url3 == null || url3.equals(""))) {
			Toast.makeText(this, "请上传行驶证照片!", Toast.LENGTH_SHORT).show();
		} else {
			done();
		}
	}
	/**
	 * Posts the form to the verify endpoint; the text keys are always sent, even when the ID-card
	 * and vehicle numbers are empty.
	 */
	private void done() {
		String url = "http://app.example/api.php?m=Member&a=personVerify&user_token="
				+ getToken;
		AjaxParams params = new AjaxParams();
		params.put("ren", getName);
		params.put("phone", getPhone);
		params.put("jszh", getJiashiNum);
		params.put("id_card", getPersonNum);
		params.put("driving", getXingshiNum);
		// Each photo key gets the new File when one exists, otherwise the stored URL string,
		// otherwise the key is left out of the request.
		try {
			if (jsFile!=null) {
				params.put("jsz", jsFile);
			}else{
				if (url1!=null) {
					params.put("jsz", url1);
				}
			}
			if (personFile!=null) {
				params.put("id_card_scan", personFile);
			}else {
				if (url2!=null) {
					params.put("id_card_scan", url2);
				}
			}
			if (xsFile!=null) {
				params.put("driving_img", xsFile);
			}else {
				if (url3!=null) {
					params.put("driving_img", url3);
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		LoadDialogDao dial = new LoadDialogDao(this, "加载中...");
		// Codes 200 and 201 route the reply to the submit-result and network-failure branches of
		// mHandler.
		BaseDatePostThread thread = new BaseDatePostThread(this, mHandler, dial,
				params, 200,201);
		thread.thread(url);
	}
	// 200/201: submit result; 400/401: existing verification info
	Handler mHandler = new Handler() {

		// Created with the activity on the main thread, so every branch may update views directly.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				String result = msg.getData().getString("result");
				try {
					JSONObject jo = new JSONObject(result);
					int status = jo.getInt("status");
					// Only status 1 counts as success and closes the screen; statuses 0 and 2 just
					// show the server's info text and keep the form open.
					switch (status) {
					case 0:
						Toast.makeText(RenZhengOnePeople.this, jo.getString("info"), Toast.LENGTH_SHORT).show();
						break;
					case 1:
						Toast.makeText(RenZhengOnePeople.this, jo.getString("info"), Toast.LENGTH_SHORT).show();
						finish();
						break;
					case 2:
						Toast.makeText(RenZhengOnePeople.this, jo.getString("info"), Toast.LENGTH_SHORT).show();
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 201:
				Toast.makeText(RenZhengOnePeople.this, "网络请求失败!", Toast.LENGTH_SHORT).show();
				break;
			case 400:
				String result2 = msg.getData().getString("result");
				try {
					JSONObject jo = new JSONObject(result2);
					if (jo.getString("data")==null&&"".equals(jo.getString("data"))) {
						return;
					}
					switch (jo.getInt("status")) {
					case 0:
						Toast.makeText(RenZhengOnePeople.this, jo.getString("info"), Toast.LENGTH_SHORT).show();
						break;
					case 1:
						// On status 1 the data object refills the five fields and stores the three
						// photo URLs; a non-empty URL is loaded into its image view and shown, an
						// empty one hides that view.
						JSONObject obj = jo.getJSONObject("data");
						name.setText(obj.getString("firm_ren"));
						phone.setText(obj.getString("firm_phone"));
						jiashiNum.setText(obj.getString("firm_jszh"));
						personNum.setText(obj.getString("firm_id_card"));
						xingshiNum.setText(obj.getString("firm_driving"));
						url1 = obj.getString("firm_jsz");
						if (url1!=null&&!"".equals(url1)) {
							fb.display(img1, url1);
							img1.setVisibility(View.VISIBLE);
						}else {
							img1.setVisibility(View.GONE);
						}
						url2 = obj.getString("firm_id_card_scan");
						if (url2!=null&&!"".equals(url2)) {
							fb.display(img2, url2);
							img2.setVisibility(View.VISIBLE);
						}else {
							img2.setVisibility(View.GONE);
						}
						url3 = obj.getString("firm_driving_img");
						if (url3!=null&&!"".equals(url3)) {
							fb.display(img3, url3);
							img3.setVisibility(View.VISIBLE);
						}else {
							img3.setVisibility(View.GONE);
						}
						break;
					case 2:
						Toast.makeText(RenZhengOnePeople.this, jo.getString("info"), Toast.LENGTH_SHORT).show();
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 401:
				Toast.makeText(RenZhengOnePeople.this, "网络请求失败!", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	@Override
	public void onClick(View v) {
		// Upload labels open the picker, image views open a preview, and the done button goes
		// through validation before posting.
		switch (v.getId()) {
		case R.id.person_back:
			finish();
			break;
		case R.id.wyrz_geren_jiashi_up:
			CheckNum = UP_JIASHI;
			Intent intent = new Intent(this, SelectPicActivity.class);
			startActivityForResult(intent, 3);
			break;
		// The preview prefers the locally picked path, passed under the key path, over the server
		// URL, passed under url; with neither it only shows a toast.
		case R.id.image_gr1:
			Intent i1 = new Intent(this, ShowImageActivity.class);
			if (getPath_Jiashi!=null&&!"".equals(getPath_Jiashi)) {
				i1.putExtra("path", getPath_Jiashi);
				startActivity(i1);
			}else {
				if (url1!=null&&!"".equals(url1)) {
					i1.putExtra("url", url1);
					startActivity(i1);
				}else {
					Toast.makeText(RenZhengOnePeople.this, "未找到图片!", Toast.LENGTH_LONG).show();
				}
			}
			
			break;
		case R.id.wyrz_geren_idcard_up:
			CheckNum = UP_PERSON;
			Intent intentp = new Intent(this, SelectPicActivity.class);
			startActivityForResult(intentp, 3);
			break;
		case R.id.image_gr2:
			Intent i2 = new Intent(this, ShowImageActivity.class);
			if (getPath_PERSON!=null&&!"".equals(getPath_PERSON)) {
				i2.putExtra("path", getPath_PERSON);
				startActivity(i2);
			}else {
				if (url2!=null&&!"".equals(url2)) {
					i2.putExtra("url", url2);
					startActivity(i2);
				}else {
					Toast.makeText(RenZhengOnePeople.this, "未找到图片!", Toast.LENGTH_LONG).show();
				}
			}
			break;
		case R.id.wyrz_geren_xingshi_up:
			CheckNum = UP_XINGSHI;
			Intent intentx = new Intent(this, SelectPicActivity.class);
			startActivityForResult(intentx, 3);
			break;
		case R.id.image_gr3:
			Intent i3 = new Intent(this, ShowImageActivity.class);
			if (getPath_XINGSHI!=null&&!"".equals(getPath_XINGSHI)) {
				i3.putExtra("path", getPath_XINGSHI);
				startActivity(i3);
			}else {
				if (url3!=null&&!"".equals(url3)) {
					i3.putExtra("url", url3);
					startActivity(i3);
				}else {
					Toast.makeText(RenZhengOnePeople.this, "未找到图片!", Toast.LENGTH_LONG).show();
				}
			}
			break;
		case R.id.image_gr4://营运证

			Intent i4 = new Intent(this, ShowImageActivity.class);
			i4.putExtra("path", getPath_YINGYUN);
			startActivity(i4);
			break;
		case R.id.wyrz_person_xieyi:
			Intent intenty = new Intent(this, Xieyi.class);
			startActivity(intenty);
			break;
		case R.id.wyrz_person_done:
			doneConnect();
			break;

		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a confirmed pick is handled; a cancelled picker leaves every slot and field
		// unchanged.
		if (resultCode == RESULT_OK) {
			finalPath = data.getStringExtra("photo_path");
			try {
				// The picked image is decoded at reduced size with 600 and 800 as targets and
				// written to a new file, which becomes the upload, while the bitmap is shown in
				// the slot.
				bmp = ImageLoaderr.decodeSampledBitmapFromResource(finalPath,
						600, 800);
				newFile = FileTool.BitmaptoFile(bmp);
			} catch (Exception e) {
				e.printStackTrace();
				// 读不出或存不下这张图片时不换掉这一栏原来的图片
				Toast.makeText(RenZhengOnePeople.this, "未找到图片!", Toast.LENGTH_LONG).show();
				return;
			}
			// The slot is chosen from CheckNum; storing both the file and the path makes
			// submission send the new file and makes the preview open the local picture.
			switch (CheckNum) {
			case UP_JIASHI:
				jsFile = newFile;
				getPath_Jiashi = finalPath;
				img1.setImageBitmap(bmp);
				img1.setVisibility(View.VISIBLE);
				break;
			case UP_PERSON:
				personFile = newFile;
				getPath_PERSON = finalPath;
				img2.setImageBitmap(bmp);
				img2.setVisibility(View.VISIBLE);
				break;
			case UP_XINGSHI:
				xsFile = newFile;
				getPath_XINGSHI = finalPath;
				img3.setImageBitmap(bmp);
				img3.setVisibility(View.VISIBLE);
				break;

			}
		}
		// The superclass call runs for every result, including cancelled picks.
		super.onActivityResult(requestCode, resultCode, data);
	}

}
