/*
 * Shows the signed-in user's profile: name, role label, avatar and verification status, with
 * buttons to change the avatar, the password or the verification data. onCreate reads the token
 * and role from local storage, initView picks a local or network avatar, and onStart sets the role
 * label and requests the verification status each time the screen becomes visible. A picked photo
 * comes back through onActivityResult, is shown at once, saved as a file and uploaded. Both
 * network replies arrive on mHandler, told apart by the message codes passed to the request
 * thread: 200/201 for the upload and 400/401 for the status.
 */
package com.et.wochegang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.et.wochegang.picturetools.CircleImageViewNew;
import com.et.wochegang.picturetools.ImageLoaderr;
import com.et.wochegang.threads.PostDateThreadNodialog;
import com.et.wochegang.tool.FileTool;
import com.et.wochegang.tool.LocationDatas;
import com.et.wochegang.tool.SelectPicActivity;
import com.et.wochegang_test.activity.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.FileNotFoundException;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/* 个人信息的Activity,实现更改头像等的功能 */
@SuppressLint({ "CommitPrefEdits", "ShowToast" })
public class SelfMessageActivity extends Activity implements View.OnClickListener{
	private LinearLayout grxx_back; //返回
	private LinearLayout grxx_mima; //修改密码模块
	private LinearLayout grxx_touxiang; //编辑头像模块
	private CircleImageViewNew grxx_img; //头像视图
	private LinearLayout grxx_renzheng; //修改认证信息模块
	private TextView username; //显示用户名
	private TextView userType; //用户所属类型
	private TextView rz; //认证信息
	Context context = this;
	
	// Local path of the last picked avatar, read from the "imgPath" storage key; initView prefers
	// it over the network URL.
	private String getPath;
	private File newFile;
	// Network avatar URL, read from storage in initView only when no local path exists, and
	// replaced after a successful upload.
	private String getUrl;
	private String getToken;
	private String getRole;
	// The avatar bitmap this activity decoded itself; onDestroy recycles it.
	private Bitmap bmp;
	// Path returned by the picture picker; uploadImage sends the avatar file only when this is
	// set.
	String finalPath;
	private String imgUrl;
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	String TAG="SelfMessageActivity---";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.self_message);
		
		// Token and role are loaded here, before initView and onStart, because onStart branches on
		// getRole and the request URLs append getToken.
		getRole = null;
		getToken = null;
		getToken = LocationDatas.getShare(context, "user_token");
		getRole = LocationDatas.getShare(context, "role");
		
		try {
			initView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		/* 判断用户类型 */
		if(getRole.equals("5")) {
			userType.setText("个体车主");
		} else if (getRole.equals("1") || getRole.equals("2")) {
			userType.setText("企业货主");
		} else {
			userType.setText("物流公司");
		}
		
		/* 访问网络获得认证信息 */
		renzhengConnect();
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The bitmap is recycled only if it exists and is not recycled yet; the field is then
		// nulled, so the log below prints null in that case.
		if (bmp != null && !bmp.isRecycled()) {  
	         bmp.recycle();  
	         bmp = null;  
	    }
		Log.d(TAG, "onDestroy-------bit="+bmp);
	}
	
	/* 初始化 */
	private void initView() throws Exception{
		userType = (TextView) findViewById(R.id.self_user_type);
		grxx_back = (LinearLayout) findViewById(R.id.grxx_back);
		grxx_mima = (LinearLayout) findViewById(R.id.grxx_mima);
		grxx_touxiang = (LinearLayout) findViewById(R.id.grxx_touxiang);
		grxx_img = (CircleImageViewNew) findViewById(R.id.grxx_img_touxiang);
		grxx_renzheng = (LinearLayout) findViewById(R.id.grxx_renzheng);
		username = (TextView) findViewById(R.id.self_name);
		rz = (TextView) findViewById(R.id.self_rz);

		// The shared image loader must be configured before displayImage is called below.
		mImageLoader.init(ImageLoaderConfiguration.createDefault(this));

		getPath = LocationDatas.getShare(context, "imgPath"); //获取上传图片的本地路径
		
		String user_name = LocationDatas.getShare(context, "user_name");
		username.setText(user_name);
		//判断本地图片路径是否为空,决定显示本地图片还是网络图片
		Log.d(TAG, "path....."+getPath);
		// A stored local path takes priority: the file is decoded to a bitmap sampled against
		// 600x800 rather than loaded at full size.
		if(!"".equals(getPath) && getPath !=null ){
			Log.d(TAG, "路径.....");
			bmp = ImageLoaderr.decodeSampledBitmapFromResource(getPath, 600, 800); //转换成bitmap
			grxx_img.setImageBitmap(bmp);
			
		}else{
			getUrl = LocationDatas.getShare(context, "imgUrl"); //获取网络图片
			if(!"".equals(getUrl) && getUrl !=null )
			{
				Log.d(TAG, "网络.....");
				mImageLoader.displayImage(getUrl, grxx_img);
			}
		}
		
		/* 设置按钮的点击事件 */
		grxx_img.setOnClickListener(this);
		grxx_touxiang.setOnClickListener(this);
		grxx_mima.setOnClickListener(this);
		grxx_back.setOnClickListener(this);
		grxx_renzheng.setOnClickListener(this);
	
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.grxx_back: //返回
			finish();
			break;
		case R.id.grxx_touxiang: //修改头像
			Intent intent = new Intent(this, SelectPicActivity.class);
			// Request code 3 is not checked in onActivityResult; any RESULT_OK reply is treated as
			// a new avatar.
			startActivityForResult(intent, 3);
			break;
		case R.id.grxx_img_touxiang: //查看大图
			Intent showIntent = new Intent(this, ShowImageActivity.class);
			// Unlike initView, this prefers the network URL over the local path, and getUrl may
			// have been set by a successful upload.
			if(!"".equals(getUrl) && getUrl !=null)
			{
				showIntent.putExtra("url", getUrl);
				startActivity(showIntent);
			}else if(!"".equals(getPath) && getPath !=null ){
				showIntent.putExtra("path", getPath);
				startActivity(showIntent);
			}else{
				Toast.makeText(this, "未找到图片!", Toast.LENGTH_LONG).show();
			}
			
			break;
		case R.id.grxx_renzheng: //修改认证信息
			// The role is read again from storage. Only "5", "2" and "3" open an editor, so role
			// "1", labelled enterprise shipper in onStart, gets the no-permission toast here.
			String getRole = LocationDatas.getShare(context, "role");
			/* 个体车主的认证信息修改 */
			if(getRole.equals("5")) {
				Intent in = new Intent(this, RenZhengOnePeople.class);
				startActivity(in);
				/* 企业货主的认证信息修改 */
			} else if (getRole.equals("2")){
				Intent in = new Intent(this, RenZhengCompnay.class);
				startActivity(in);
			} else if (getRole.equals("3")){
				Intent in = new Intent(this, RenZhengWuLiu.class);
				startActivity(in);
			} else {
				Toast.makeText(this, "子账号没有此权限!", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.grxx_mima: //修改密码
			Intent in = new Intent(this, ChangePassword.class);
			startActivity(in);
			break;
		default:
			break;
		}
	}

	// Created on the UI thread with the activity, so replies are handled there and may touch
	// views. Reply JSON carries a "status": 1 stores "data" as the new avatar URL, while 0 and 2
	// only show "info".
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			JSONObject jo;
			String result;
			switch (msg.what) {
			case 200:
				Log.d("tt", "接口成功.....");
				result = msg.getData().getString("result");
				try {
					jo = new JSONObject(result);
					int status = jo.getInt("status");
					switch (status) {
					/* 头像更改成功 */
					case 1:
						Log.d("tt", "上传成功.....");
						imgUrl = jo.getString("data");
						// getUrl is updated too, so tapping the avatar afterwards opens the
						// uploaded image by URL.
						getUrl = imgUrl;
						LocationDatas.setShare(context, "imgUrl", imgUrl);//存储图片网络地址
						Toast.makeText(SelfMessageActivity.this, jo.getString("info"), Toast.LENGTH_SHORT).show();
						break;
					case 0:
						Toast.makeText(SelfMessageActivity.this, jo.getString("info"), Toast.LENGTH_SHORT).show();
						break;
					case 2:
						Toast.makeText(SelfMessageActivity.this, jo.getString("info"), Toast.LENGTH_SHORT).show();
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 400:
				String result2 = msg.getData().getString("result");
				try {
					JSONObject jo2 = new JSONObject(result2);
					// The "data" string of the reply is shown as the verification status text.
					rz.setText(jo2.getString("data"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 201:
				Toast.makeText(SelfMessageActivity.this, "更换头像失败,请重试!", Toast.LENGTH_SHORT).show();
				break;
			case 401:
				Toast.makeText(SelfMessageActivity.this, "认证状态获取失败!", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/* 验证信息连接 */
	private void renzhengConnect() {
		String url = "http://api.example/api.php?m=Member&a=verifyStatus&user_token="+ getToken;

		// The thread reports success with 400 and failure with 401, matching the cases in
		// mHandler.
		PostDateThreadNodialog thread = new PostDateThreadNodialog(this, mHandler, 400, 401);
		thread.thread(url);
	}
	private void uploadImage() {
		String url = "http://api.example/api.php?m=Member&a=changeAvatar&user_token="+ getToken;
		
		AjaxParams params = new AjaxParams();
		
		// newFile must already be set by onActivityResult; this is its only caller.
		Log.e("图片", newFile.toString());
		// Without a picked path, no "avatar" field is added, a toast is shown, and the request
		// below is still sent.
		if(finalPath != null){
			try {
				params.put("avatar", newFile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}else{
			Toast.makeText(this, "请选择图片！", Toast.LENGTH_LONG).show();
		}
	 
		
		PostDateThreadNodialog thread = new PostDateThreadNodialog(this, mHandler, params, 200, 201);
		thread.thread(url);
	}
	
	/* 获取选取或拍摄的图片 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick leaves the current avatar and stored path unchanged.
		if(resultCode==RESULT_OK){ 
			  finalPath = data.getStringExtra("photo_path");
			  try {
				  bmp = ImageLoaderr.decodeSampledBitmapFromResource(finalPath, 600, 800); //转换成bitmap
				  grxx_img.setImageBitmap(bmp);
				  // The decoded bitmap is written to a file because the upload sends a File, not
				  // the picked path.
				  newFile = FileTool.BitmaptoFile(bmp);
				  // Stored before the upload so that initView shows this local image next time,
				  // even if the upload fails.
				  LocationDatas.setShare(context, "imgPath", finalPath); //存储图片本地路径
				  uploadImage();
			} catch (Exception e) {
				e.printStackTrace();
			}
		  }
		super.onActivityResult(requestCode, resultCode, data);
	}
}
