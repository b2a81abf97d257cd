/*
 * Shows one image whose address arrives in the "url" extra, loading it into the ImageView through
 * afinal's FinalBitmap. A back bar closes the screen.
 */
package com.et.wochegang.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.push.example.BaseActivity;
import com.et.wochegang_test.activity.R;

import net.tsz.afinal.FinalBitmap;

public class MyPiaojuPic extends BaseActivity implements View.OnClickListener{
	
	private ImageView pic;
	private FinalBitmap fb;
	private LinearLayout back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_piaoju_pic);
		initView();
	}
	private void initView() {
		pic = (ImageView) findViewById(R.id.my_piaoju_pic);
		back = (LinearLayout) findViewById(R.id.my_pj_back);
		// The loader is created in initView during onCreate, before onStart first uses it.
		fb = FinalBitmap.create(this);
		back.setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// This runs on every onStart, so the load and its toast repeat each time the screen
		// becomes visible again. A null or empty url shows a not-found toast instead.
		String url = getIntent().getStringExtra("url");
		if(url != null && !"".equals(url)){
			Toast.makeText(this, "图片加载中!", Toast.LENGTH_LONG).show();
			fb.display(pic, url);
		}else{
			Toast.makeText(this, "未找到图片!", Toast.LENGTH_LONG).show();
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_pj_back:
			finish();
			break;
		}
	}

}
