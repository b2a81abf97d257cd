/*
 * Shows the jifen_xieyi layout as a static screen. Its only behavior is the back row, which calls
 * finish and returns to whichever screen started this one.
 */
package com.et.wochegang.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.baidu.push.example.BaseActivity;
import com.et.wochegang_test.activity.R;

/**
 * 积分兑换协议
 */
public class JiFenXieYiActivity extends BaseActivity {
	private LinearLayout back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jifen_xieyi);

		back = (LinearLayout) findViewById(R.id.jifen_xieyi_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
