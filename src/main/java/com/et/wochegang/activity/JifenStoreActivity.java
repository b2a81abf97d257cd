/*
 * Shows one item passed in by the launching Intent and lets the user go on to redeem it. initView
 * reads the title, content, image URL, "money" and id extras, fills the views and loads the image
 * through FinalBitmap. onClick either closes the screen or starts JiFenDingDanActivity carrying
 * the id.
 */
package com.et.wochegang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.push.example.BaseActivity;
import com.et.wochegang_test.activity.R;

import net.tsz.afinal.FinalBitmap;

public class JifenStoreActivity extends BaseActivity implements View.OnClickListener{

	private LinearLayout back;
	private Button duihuan;
	private TextView title;//标题
	private TextView content;//内容
	private TextView num;//积分
	private ImageView img;	
	private FinalBitmap fb;
	/**
	 * Id extra of the item, kept only so the exchange button can forward it unchanged to the order
	 * screen.
	 */
	private String getId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jifen_store_activity);
		
		initView();
	}

	private void initView() {
		back=(LinearLayout)findViewById(R.id.jifen_store_back);
		duihuan=(Button)findViewById(R.id.jifen_store_duihuan);
		title=(TextView)findViewById(R.id.jifen_store_title);
		content=(TextView)findViewById(R.id.jifen_store_content);
		num=(TextView)findViewById(R.id.jifen_store_num);
		img=(ImageView)findViewById(R.id.jifen_store_img);
		
		fb = FinalBitmap.create(this);
		
		Intent i=getIntent();
		title.setText(i.getStringExtra("title"));
		content.setText(i.getStringExtra("content"));
		fb.display(img, i.getStringExtra("imgUrl"));
		// The "money" extra is the item's point cost and is shown exactly as received, with no
		// formatting.
		num.setText(i.getStringExtra("money"));
		getId=i.getStringExtra("id");
		
		back.setOnClickListener(this);
		duihuan.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.jifen_store_back:
			finish();
			break;
		case R.id.jifen_store_duihuan:
			Intent intent=new Intent(this,JiFenDingDanActivity.class);
			intent.putExtra("id", getId);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

}
