/*
 * Shows one picture in a zoomable image view. The picture comes from the intent's "path" extra as
 * a local file or, when that is null or empty, from its "url" extra through FinalBitmap. A locally
 * decoded bitmap is kept in a field so that onDestroy can recycle it, and a touch that reaches the
 * activity closes the screen.
 */
package com.et.wochegang.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.push.example.BaseActivity;
import com.et.wochegang.picturetools.CreateBmpFactory;
import com.et.wochegang.picturetools.ImageLoaderr;
import com.et.wochegang.tool.MulitPointTouchListener;
import com.et.wochegang.tool.TouchImageView;
import com.et.wochegang_test.activity.R;

import net.tsz.afinal.FinalBitmap;

public class ShowImageActivity extends BaseActivity implements View.OnClickListener {
	private FinalBitmap fb;
	private LinearLayout main;
	private TouchImageView imageView;
	private String picPath;
	private String picUrl;
	private CreateBmpFactory mCreateBmpFactory;
	Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_image_activity);
		initView();
	}

	private void initView() {

		// This loader is used only for the url case further down; it fills imageView itself.
		fb = FinalBitmap.create(ShowImageActivity.this); //设置资源

		main = (LinearLayout) findViewById(R.id.show_image_lay);
		imageView = (TouchImageView) findViewById(R.id.show_image_img);
		imageView.setMaxZoom(4f);	//设置最大放大值


		
		Intent i = getIntent();
		picPath = i.getStringExtra("path");
		
		// 没有本地路径时改用网络地址加载
		if (picPath == null || "".equals(picPath)){
			picUrl = i.getStringExtra("url");
			
			if (picUrl == null || "".equals(picUrl)){
				Toast.makeText(ShowImageActivity.this, "未找到图片!", Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(ShowImageActivity.this, "图片加载中!", Toast.LENGTH_LONG).show();
				fb.display(imageView, picUrl);
			}
		}
		
		mCreateBmpFactory = new CreateBmpFactory(ShowImageActivity.this);
		
		// A non-null path is decoded with sampling against a 600 by 800 target to limit memory
		// use; if decoding throws, bitmap stays null and null is still passed to the view.
		if (picPath != null){
			try {
				bitmap = ImageLoaderr.decodeSampledBitmapFromResource(picPath, 600, 800);
			} catch (Exception e) {
				e.printStackTrace();
			}

			imageView.setImageBitmap(bitmap);
		}
		
		imageView.setOnTouchListener(new MulitPointTouchListener());
		
		
		
		main.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy(); 
		// Recycling frees the pixel memory now rather than waiting for collection; the isRecycled
		// guard avoids recycling twice, and clearing the field drops the reference to the dead
		// bitmap.
		if (bitmap != null){
			if(!bitmap.isRecycled()){
				bitmap.recycle();
				bitmap = null;
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Activity.onTouchEvent only receives touches that no view consumed, so a press landing
		// outside a handling view closes the viewer.
		if (event.getAction() == MotionEvent.ACTION_DOWN){
			finish();
		}
		return super.onTouchEvent(event);
	}
}
