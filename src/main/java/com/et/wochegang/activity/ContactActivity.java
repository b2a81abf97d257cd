/*
 * Contact screen. The back row closes it, and the phone icon opens the dialer with a fixed service
 * number only when isCanUseSim reports a ready SIM; otherwise a toast says no SIM was found.
 */
package com.et.wochegang.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.push.example.BaseActivity;
import com.et.wochegang_test.activity.R;

public class ContactActivity extends BaseActivity{
	private LinearLayout contact_back;
	private ImageView 	contact_phone;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_we_activity);
		
		contact_back=(LinearLayout) findViewById(R.id.contact_back);
		contact_phone=(ImageView) findViewById(R.id.contact_phone);
		contact_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ContactActivity.this.finish();			
			}
		});
		// ACTION_DIAL fills the number into the dialer without placing the call.
		final Intent intent=new Intent(Intent.ACTION_DIAL,Uri.parse("tel:4000000000"));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		contact_phone.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				if(isCanUseSim()){
					
					startActivity(intent);
				}else{
					Toast.makeText(ContactActivity.this, "未找到sim卡!", Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	/**
	 * 检查是否有sim卡
	 */
	public boolean isCanUseSim() { 
        // Returns true only for SIM_STATE_READY. Absent, locked or unknown states give false, as
        // does any exception while reading the state.
        try { 
               TelephonyManager mgr = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE); 
               return TelephonyManager.SIM_STATE_READY == mgr.getSimState(); 
        } catch (Exception e) { 
               e.printStackTrace(); 
               return false; 
        } 
 }

}
