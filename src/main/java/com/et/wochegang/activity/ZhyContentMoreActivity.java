/*
 * Shows the poster details handed over by ZhyContentActivity and decides whether the user may
 * quote on the listing. onCreate reads role, token and user id from stored shares before initView,
 * which needs them: it fills each text view only from a non-empty extra, then greys out and
 * disables the quote button when the role is "1" or "2" or when the poster's id equals the current
 * user's id. A click with a stored token opens ZhyMoneyActivity with the goods id; without a token
 * a login prompt is shown.
 */
package com.et.wochegang.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.push.example.BaseActivity;
import com.et.wochegang.tool.LocationDatas;
import com.et.wochegang_test.activity.R;

@SuppressLint("SimpleDateFormat")
public class ZhyContentMoreActivity extends BaseActivity implements
		View.OnClickListener {
	
	Context context = this;
	
	private LinearLayout hy_content_more_back;
	private Button hy_content_more_now;

	private TextView company, person, phone, address, time;

	private String getRole;
	private String getToken;
	private String getUserId;
	
	/** 货源id */
	private String getGoodsId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhy_content_more_activity);
		
		getUserId = null;
		getToken = null;
		getRole = null;
		
		// These reads must come before initView, which uses getRole and getUserId to decide the
		// button state.
		getRole = LocationDatas.getShare(context, "role");
		getToken = LocationDatas.getShare(context, "user_token");
		getUserId = LocationDatas.getShare(context, "id");

		initView();

	}

	private void initView() {

		hy_content_more_back = (LinearLayout) findViewById(R.id.hy_content_more_back);
		hy_content_more_now = (Button) findViewById(R.id.hy_content_more_now);
		company = (TextView) findViewById(R.id.zhy_more_company);
		person = (TextView) findViewById(R.id.zhy_more_person);
		phone = (TextView) findViewById(R.id.zhy_more_phone);
		address = (TextView) findViewById(R.id.zhy_more_address);
		time = (TextView) findViewById(R.id.zhy_more_time);

		/**
		 *  接受传递过来的参数
		 * */
		Intent i = getIntent();

		// Empty or absent extras leave the layout's default text in place.
		if (i.getStringExtra("company_name") != null
				&& !i.getStringExtra("company_name").equals("")) {
			company.setText(i.getStringExtra("company_name"));
		}
		if (i.getStringExtra("user_name") != null
				&& !i.getStringExtra("user_name").equals("")) {
			person.setText(i.getStringExtra("user_name"));
		}
		if (i.getStringExtra("goods_phone") != null
				&& !i.getStringExtra("goods_phone").equals("")) {
			phone.setText(i.getStringExtra("goods_phone"));
		}
		if (i.getStringExtra("company_area") != null
				&& !i.getStringExtra("company_area").equals("")) {
			address.setText(i.getStringExtra("company_area"));
		}
		if (i.getStringExtra("goods_add_time") != null
				&& !i.getStringExtra("goods_add_time").equals("")) {
			time.setText(i.getStringExtra("goods_add_time"));
		}

		getGoodsId = i.getStringExtra("goodsId");
		
		// Listeners are set first because setOnClickListener makes a view clickable again; the
		// setClickable(false) calls below must come after it to stay in effect.
		hy_content_more_back.setOnClickListener(this);
		hy_content_more_now.setOnClickListener(this);

		if (getRole.equals("1") || getRole.equals("2")) {
			hy_content_more_now
					.setBackgroundColor(getResources().getColor(R.color.qianhui));
			hy_content_more_now.setClickable(false);
		}
		
		// This is the poster's user id (goods_userid) from the previous screen; the user's own
		// listing cannot be quoted on.
		String id = i.getStringExtra("id");
		
		if(id.equals(getUserId)){
			hy_content_more_now.setBackgroundColor(getResources().getColor(R.color.qianhui));
			hy_content_more_now.setClickable(false);
		}
		

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hy_content_more_back:
			finish();
			break;
		case R.id.hy_content_more_now:

			// Without a stored token the quote screen is not opened, since its requests carry the
			// token.
			if (getToken != null && !"".equals(getToken)) {
				
				Intent intent = new Intent(ZhyContentMoreActivity.this,ZhyMoneyActivity.class);
				
				// ZhyMoneyActivity reads this key as the listing it quotes on.
				intent.putExtra("goods_id", getGoodsId);
				
				startActivity(intent);
				
			} else {

				Toast.makeText(ZhyContentMoreActivity.this, "请登录!",
						Toast.LENGTH_SHORT).show();

			}
			break;
		}
	}
	
}
