/*
 * Collects a plate number and a start and end time for a search, then passes them as extras to the
 * result screen. The two time fields open TimeDialog when touched, and the soft keyboard is kept
 * from appearing.
 */
package com.et.wochegang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.baidu.push.example.BaseActivity;
import com.et.wochegang.tool.TimeDialog;
import com.et.wochegang_test.activity.R;

public class Wd_lcsjl_checkActivity extends BaseActivity implements 
View.OnClickListener, View.OnTouchListener {
	
	// 返回， 车牌， 开始时间， 结束时间， 查询
	private LinearLayout back;
	private EditText carnumS, stimeET, endtimeET;
	private Button checkBT;
	// 获取车牌、 开始时间、 结束时间
	private String getCarnum;
	String startTime, endTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wd_lcjl_check);
		initView();
	}
	
	private void initView(){
		back = (LinearLayout) findViewById(R.id.wd_lcsjl_check_back);
		carnumS = (EditText) findViewById(R.id.wd_lcsjl_check_carnum);
		stimeET = (EditText) findViewById(R.id.wd_lcsjl_check_stime);
		endtimeET = (EditText) findViewById(R.id.wd_lcsjl_check_etime);
		checkBT = (Button) findViewById(R.id.wd_lcsjl_check_bt);
		
		stimeET.setOnTouchListener(this);
		endtimeET.setOnTouchListener(this);
		back.setOnClickListener(this);
		checkBT.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.wd_lcsjl_check_back:
			finish();
			break;
		case R.id.wd_lcsjl_check_bt:
			judgeData();
			break;
		default:
			break;
		}
	}

	// 数据判断
	private void judgeData(){
		
		// Values are passed exactly as typed and are not checked. Empty fields reach the result
		// screen as empty strings under the keys search, start and end.
		startTime = stimeET.getText().toString();
		endTime = endtimeET.getText().toString();
		getCarnum = carnumS.getText().toString();
		
		Intent intent = new Intent(this, Wd_lcjl_check_resultActivity.class);
		intent.putExtra("search", getCarnum);
		intent.putExtra("start", startTime);
		intent.putExtra("end", endTime);
		startActivity(intent);
	}
	

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only ACTION_DOWN is handled, so a tap opens the dialog once rather than once per move or
		// up event.
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			if(v.getId() == R.id.wd_lcsjl_check_stime){
				int inType = stimeET.getInputType();
				// Input type is switched to TYPE_NULL while the field handles the touch. The field
				// gets focus and a cursor without raising the soft keyboard, and the original type
				// is then restored.
				stimeET.setInputType(InputType.TYPE_NULL);
				stimeET.onTouchEvent(event);
				stimeET.setInputType(inType);
				stimeET.setSelection(stimeET.getText().length());
				
				TimeDialog.TimeDialogShow(this, stimeET);
			}else if(v.getId() == R.id.wd_lcsjl_check_etime){
				int inType = endtimeET.getInputType();
				endtimeET.setInputType(InputType.TYPE_NULL);
				endtimeET.onTouchEvent(event);
				endtimeET.setInputType(inType);
				endtimeET.setSelection(endtimeET.getText().length());
				
				TimeDialog.TimeDialogShow(this, endtimeET);
			}
		}
		// Returning true consumes every event, so the field's own touch handling runs only through
		// the explicit onTouchEvent calls above.
		return true;
	}

}
