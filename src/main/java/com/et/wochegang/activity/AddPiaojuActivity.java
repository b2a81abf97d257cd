/*
 * Builds a bill of one of two kinds from a customer name and up to six photos, and posts them as
 * one multipart request. viewList drives a grid whose last cell is an add button and whose other
 * cells show the picked photos. Index 0 of viewList is a null placeholder, so grid cell n shows
 * viewList entry n+1. onActivityResult appends each picked photo, commitConnect maps the spinner
 * choice to a type id and sends every photo file, and mHandler passes the reply to addPiao, which
 * closes the screen on status 1.
 */
package com.et.wochegang.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.baidu.push.example.BaseActivity;
import com.et.wochegang.bean.GridViewBean;
import com.et.wochegang.picturetools.ImageLoaderr;
import com.et.wochegang.threads.BaseDatePostThread;
import com.et.wochegang.tool.FileTool;
import com.et.wochegang.tool.LoadDialogDao;
import com.et.wochegang.tool.LocationDatas;
import com.et.wochegang.tool.SelectPicActivity;
import com.et.wochegang_test.activity.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ShowToast")
public class AddPiaojuActivity extends BaseActivity implements View.OnClickListener {
	
	private LayoutInflater inflater;
	private GridView gv;
	private List<GridViewBean> viewList;
	private File newFile;
	private Bitmap bmp;
	private String finalPath;
	private MyGridViewAdapter adapter;
	private EditText name;
	private Spinner pjType;
	private LinearLayout back;
	private Button commit;
	/**
	 * Spinner labels; commitConnect compares the selection with the first label to choose type id
	 * 1, and any other choice gives 2.
	 */
	private String[] piaoju = { "承运单", "回   单" };
	private ArrayAdapter<String> mAdapter;
	String TAG = "AddPiaojuActivity---";
	private String getType;
	private String getToken;
	//开启活动页面
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_piaoju);
		getToken=null;
		getToken = LocationDatas.getShare(this, "user_token");
		initView();
	}
	
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Codes 200 and 201 match those given to BaseDatePostThread in commitConnect.
			case 200:
				String result = msg.getData().getString("result");
				try {
					addPiao(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 201:
				Toast.makeText(AddPiaojuActivity.this, "添加票据失败,请重试!", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	
	//解析json数据方法
	private void addPiao(String result) throws JSONException {
		// Status 1 toasts and closes the screen, 0 only toasts, and 2 toasts and opens
		// LoginActivity when the info text equals the re-login message; other statuses do nothing.
		JSONObject jo = new JSONObject(result);
		int status = jo.getInt("status");
		switch (status) {
		case 0:
			Toast.makeText(this, jo.getString("info"), Toast.LENGTH_SHORT).show();
			break;
		case 1:
			Toast.makeText(this, jo.getString("info"), Toast.LENGTH_SHORT).show();
			finish() ;
			break;
		case 2:
			Toast.makeText(this, jo.getString("info"), Toast.LENGTH_SHORT).show();
			if(jo.getString("info").equals("请重新登录")){
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}
			
			break;
		}
	}
	
	
	
	private void initView() {
		gv = (GridView) findViewById(R.id.gridView);
		viewList = new ArrayList<GridViewBean>();
		// first entry is a placeholder; pictures start at index 1
		viewList.add(null);
		adapter = new MyGridViewAdapter();
		gv.setAdapter(adapter);
		name = (EditText) findViewById(R.id.piaoju_name2);
		pjType = (Spinner) findViewById(R.id.piaoju_sp_pj_type);
		back = (LinearLayout) findViewById(R.id.add_piaoju_back);
		back.setOnClickListener(this);
		commit = (Button) findViewById(R.id.piaoju_commit);
		commit.setOnClickListener(this);
		piaojType();// 票据类型

	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_piaoju_back:
			finish();
			break;
		case R.id.piaoju_commit:
			commitConnect();
			break;
		default:
			break;
		}
	}

	public class MyGridViewAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// One cell per viewList entry: each photo gets a cell, and the add cell takes the
			// place counted by the null placeholder.
			return viewList == null ? 0 : viewList.size();
		}

		@Override
		public Object getItem(int position) {
			return viewList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			inflater = LayoutInflater.from(AddPiaojuActivity.this);
			View picView;
			// The last cell is the add button; with viewList [null, a, b] there are three cells,
			// cells 0 and 1 show a and b, and cell 2 is the add button.
			if (position == viewList.size() - 1) {
				picView = inflater.inflate(R.layout.add_pic_gv_item_add, null);
				// Seven entries mean six photos, so the add cell is hidden and no more can be
				// picked.
				if (viewList.size() == (6 + 1)) {
					picView.setVisibility(View.GONE);
				} else {
					picView.findViewById(R.id.add).setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(
											AddPiaojuActivity.this,
											SelectPicActivity.class);
									startActivityForResult(intent,3);
								}
							});
				}
			} else {
				// Each call inflates a new view; convertView is not reused.
				picView = inflater.inflate(R.layout.add_pic_gv_item_pic, null);
				ImageButton picIBtn = (ImageButton) picView
						.findViewById(R.id.pic);
				picIBtn.setImageBitmap(viewList.get(position + 1).getBmp());
				picIBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(AddPiaojuActivity.this, ShowImageActivity.class);
						intent.putExtra("path", viewList.get(position+1).getPath());
						startActivity(intent);
					}
				});
				picView.findViewById(R.id.delete).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Removing entry position+1 drops this cell's photo, and
								// notifyDataSetChanged rebuilds the grid so later photos move down
								// one cell.
								viewList.remove(position + 1);
								adapter.notifyDataSetChanged();
							}
						});
			}
			return picView;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is checked; request code 3 is the only one this screen starts.
		if(resultCode==RESULT_OK){
			finalPath=data.getStringExtra("photo_path");
			try {
				bmp=ImageLoaderr.decodeSampledBitmapFromResource(finalPath, 600, 800);
				// The file written from the decoded bitmap is what commitConnect uploads, while
				// finalPath is kept for the preview in ShowImageActivity.
				newFile = FileTool.BitmaptoFile(bmp);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			if(bmp!=null){
				GridViewBean bean = new GridViewBean();
				try{
					bmp = ImageLoaderr
							.decodeSampledBitmapFromResource(finalPath, 600, 800);
					bean.setBmp(bmp);
					bean.setFile(newFile);
					bean.setPath(finalPath);
					// Appending after the existing entries puts the new photo just before the add
					// cell.
					viewList.add(bean);
					adapter.notifyDataSetChanged();
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void commitConnect() {
		try {

			// A size above 1 means at least one photo besides the placeholder.
			if (viewList.size() > 1 && name.getText().toString() != null) {
				getType = pjType.getSelectedItem().toString();
				int typeId=0;
				if (getType.equals("承运单")) {
					typeId = 1;
				} else {
					typeId = 2;
				}

				String url = "http://api.example/api.php?m=Member&a=addBill&user_token="
						+ getToken;
				AjaxParams params = new AjaxParams();
				// The type id is sent in the field named name, and the typed text in customer.
				params.put("name", typeId + "");
				params.put("customer", name.getText().toString());
				
				// Photo files go out as url0, url1 and so on in grid order; two photos give url0
				// from entry 1 and url1 from entry 2.
				for (int i=0;i<viewList.size()-1;i++) {
					try {
						params.put("url" + i , viewList.get(i+1).getFile());
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
				
				LoadDialogDao dial = new LoadDialogDao(this, "加载中...");
				BaseDatePostThread thread = new BaseDatePostThread(
						AddPiaojuActivity.this, mHandler, dial, params, 200, 201);
				thread.thread(url);
			} else {
				Toast.makeText(this, "请填写完整信息!", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			// Any exception raised here shows this message, and nothing is sent.
			Toast.makeText(this, "数据加载中...", Toast.LENGTH_SHORT).show();
		}
	}

	//填充票据类型数据
	private void piaojType() {
		mAdapter = new ArrayAdapter<String>(this, R.layout.spinner_text_layout,
				piaoju);
		mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		pjType.setAdapter(mAdapter);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
