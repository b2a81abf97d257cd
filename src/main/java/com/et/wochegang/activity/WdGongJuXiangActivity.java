/*
 * Shows a tools menu of seven rows: the back row finishes, the wd_gongju_ditu row only shows a
 * toast, and each of the other five starts its own activity. onCreate sets the layout and then
 * calls initview, which binds the rows and routes every click to the one onClick switch, so a new
 * row needs a view lookup, a listener and a case there.
 */
package com.et.wochegang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.push.example.BaseActivity;
import com.et.wochegang_test.activity.R;

public class WdGongJuXiangActivity extends BaseActivity implements
		View.OnClickListener {
	LinearLayout backLL;
	private RelativeLayout dituNaviRL, cyphoneRL, lcsfindRL, lcsrecordRL,
			cypesonlRL, wlyqfindRL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wd_gongju_xml);
		initview();
	}

	/**
	 * Must run after setContentView; a row id missing from wd_gongju_xml leaves its field null and
	 * the following setOnClickListener call throws.
	 */
	private void initview() {
		backLL = (LinearLayout) findViewById(R.id.wd_gongju_back);
		dituNaviRL = (RelativeLayout) findViewById(R.id.wd_gongju_ditu);
		cyphoneRL = (RelativeLayout) findViewById(R.id.wd_gongju_cyphone);
		lcsfindRL = (RelativeLayout) findViewById(R.id.wd_gongju_lichengcx);
		lcsrecordRL = (RelativeLayout) findViewById(R.id.wd_gongju_lichengjl);
		cypesonlRL = (RelativeLayout) findViewById(R.id.wd_gongju_chayankh);
		wlyqfindRL = (RelativeLayout) findViewById(R.id.wd_gongju_yuanqucx);

		backLL.setOnClickListener(this);
		dituNaviRL.setOnClickListener(this);
		cyphoneRL.setOnClickListener(this);
		lcsfindRL.setOnClickListener(this);
		lcsrecordRL.setOnClickListener(this);
		cypesonlRL.setOnClickListener(this);
		wlyqfindRL.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each navigation case starts a new activity on top of this one without finishing it, so
		// back returns to this menu.
		switch (v.getId()) {
		case R.id.wd_gongju_back:
			finish();
			break;
		case R.id.wd_gongju_ditu:
			Toast.makeText(WdGongJuXiangActivity.this, "等待开放", Toast.LENGTH_LONG)
					.show();
			break;
		case R.id.wd_gongju_cyphone:
			Intent cydh = new Intent(WdGongJuXiangActivity.this,
					Wd_CYDH_Activity.class);
			startActivity(cydh);
			break;
		case R.id.wd_gongju_lichengcx:
			Intent check = new Intent(WdGongJuXiangActivity.this,
					Wd_lcsjl_checkActivity.class);
			startActivity(check);
			break;
		case R.id.wd_gongju_lichengjl:
			Intent lcsjl = new Intent(WdGongJuXiangActivity.this,
					Wd_LCSJL_Activity.class);
			startActivity(lcsjl);
			break;
		case R.id.wd_gongju_chayankh:
			Intent jianykh = new Intent(WdGongJuXiangActivity.this,
					Wd_JianYKH_Activity.class);
			startActivity(jianykh);
			break;
		case R.id.wd_gongju_yuanqucx:
			Intent wlyq = new Intent(WdGongJuXiangActivity.this,
					Wd_WLYQ_Activity.class);
			startActivity(wlyq);
			break;
		default:
			break;
		}
	}
}
