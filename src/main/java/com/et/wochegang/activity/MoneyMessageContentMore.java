/*
 * Shows the company and contact details that MoneyMessageContent passes as string extras: company
 * name, contact person, phone, area and a preformatted send time. All the work happens in initView
 * during onCreate, which copies each usable extra into its text view. The back bar closes the
 * screen.
 */
package com.et.wochegang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.push.example.BaseActivity;
import com.et.wochegang_test.activity.R;

public class MoneyMessageContentMore extends BaseActivity{

	private LinearLayout money_message_content_more_back;
	private TextView company;
	private TextView people;
	private TextView phone;
	private TextView address;
	private TextView sendTime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.money_message_content_more);
		
		initView();
	}

	private void initView() {
		
		money_message_content_more_back = (LinearLayout) findViewById(R.id.money_message_content_more_back);
		company = (TextView) findViewById(R.id.bjxx_company);
		people = (TextView) findViewById(R.id.bjxx_people);
		phone = (TextView) findViewById(R.id.bjxx_phone);
		address = (TextView) findViewById(R.id.bjxx_address);
		sendTime = (TextView) findViewById(R.id.bjxx_sendTime);
		
		//获取intent内容
		Intent i = getIntent();
		
		// Each extra is applied only when it is present and non-empty, so a missing one leaves
		// that view with whatever text the layout gives it.
		if(i.getStringExtra("company_name") != null && !i.getStringExtra("company_name").equals("")){
			company.setText(i.getStringExtra("company_name"));
		}
		if(i.getStringExtra("rob_linkman") != null && !i.getStringExtra("rob_linkman").equals("")){
			people.setText(i.getStringExtra("rob_linkman"));
		}
		if(i.getStringExtra("rob_phone") != null && !i.getStringExtra("rob_phone").equals("")){
			phone.setText(i.getStringExtra("rob_phone"));
		}
		if(i.getStringExtra("company_area") != null && !i.getStringExtra("company_area").equals("")){
			address.setText(i.getStringExtra("company_area"));
		}
		if(i.getStringExtra("goods_add_time") != null && !i.getStringExtra("goods_add_time").equals("")){
			sendTime.setText(i.getStringExtra("goods_add_time"));
		}
		money_message_content_more_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

}
