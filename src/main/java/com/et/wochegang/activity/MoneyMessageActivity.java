/*
 * Shows a two-tab screen that swaps a send fragment and a get fragment inside one frame, with a
 * role string from local storage deciding the opening tab and whether the tabs respond at all.
 * onCreate reads the role, wires the views, recovers any fragments restored by tag, and then opens
 * one tab: roles "1" and "2" open the get tab, and any other role opens the send tab. Only roles
 * "3" and "4" get click listeners on the tabs, so every other role stays on its opening tab.
 * selecedView resets both tabs' styling, hides whatever fragments exist, and shows or creates the
 * chosen one in a single transaction.
 */
package com.et.wochegang.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.baidu.push.example.BaseActivity;
import com.et.wochegang.fragment.GetMessageFragment;
import com.et.wochegang.fragment.SendMessageFragment;
import com.et.wochegang.tool.LocationDatas;
import com.et.wochegang_test.activity.R;

public class MoneyMessageActivity extends BaseActivity implements
		View.OnClickListener {
	
	private RadioButton send;
	private RadioButton get;
	private LinearLayout money_message_back;
	private FragmentManager mManager;
	private SendMessageFragment sendMessage;
	private GetMessageFragment getMessage;
	Context context = this;
	private String getRole;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.money_message_activity);
		
		getRole = null;
		// The role has to be read before initView, because initView uses it to decide whether the
		// tabs get click listeners.
		getRole =LocationDatas.getShare(context, "role");
		initView();
		mManager = getSupportFragmentManager();
		// 转屏重建时取回已恢复的页面，不再另加一份
		sendMessage = (SendMessageFragment) mManager.findFragmentByTag("send");
		getMessage = (GetMessageFragment) mManager.findFragmentByTag("get");
		
		// For example, role "2" opens the get tab with selecedView(1), while role "5" or "3" opens
		// the send tab with selecedView(0).
		if(!getRole.equals("1") && !getRole.equals("2")){
			selecedView(0);
		}else{
			selecedView(1);
		}
			
		
		
	}

	@Override
	protected void onStart() {
		super.onStart();

		// onStart runs after onCreate has styled the tabs, so these colors override that styling.
		// They grey out the tab that the role cannot reach: the get tab for role "5" and the send
		// tab for roles "1" and "2", none of which have tab listeners.
		if(getRole.equals("5")){
			get.setTextColor(getResources().getColor(R.color.baise));
			get.setBackgroundColor(getResources().getColor(R.color.qianhui));
		}
		if(getRole.equals("1") || getRole.equals("2")){
			send.setTextColor(getResources().getColor(R.color.baise));
			send.setBackgroundColor(getResources().getColor(R.color.qianhui));
		}
	}

	private void initView() {
		send = (RadioButton) this.findViewById(R.id.money_message_send);
		get = (RadioButton) this.findViewById(R.id.money_message_get);
		money_message_back = (LinearLayout) this.findViewById(R.id.money_message_back);
		if(getRole.equals("3") || getRole.equals("4")){
			send.setOnClickListener(this);
			get.setOnClickListener(this);
		}
		money_message_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.money_message_back:
			finish();
			break;
		case R.id.money_message_send:
			selecedView(0);
			break;
		case R.id.money_message_get:
			selecedView(1);
			break;

		}
	}

	/**
	 * A flag of 0 selects send and 1 selects get; any other value only resets the styling and
	 * hides both fragments, leaving the frame empty.
	 */
	private void selecedView(int flag) {

		cleanView();
		FragmentTransaction fragment = mManager.beginTransaction();
		// Hiding both fragments before showing one keeps exactly one visible when the selected tab
		// changes.
		hideFragment(fragment);
		switch (flag) {
		case 0:
			send.setBackgroundResource(R.drawable.dl);
			send.setTextColor(getResources().getColor(R.color.baise));
			// The first visit adds the fragment under a tag so onCreate can find it again after
			// recreation; later visits only show the instance that already exists.
			if (sendMessage == null) {
				sendMessage = new SendMessageFragment();
				fragment.add(R.id.money_message_frame, sendMessage, "send");
			} else {
				fragment.show(sendMessage);
			}
			break;
		case 1:
			get.setBackgroundResource(R.drawable.dl);
			get.setTextColor(getResources().getColor(R.color.baise));
			if (getMessage == null) {
				getMessage = new GetMessageFragment();
				fragment.add(R.id.money_message_frame, getMessage, "get");
			} else {
				fragment.show(getMessage);
			}
			break;

		}
		fragment.commit();

	}

	private void hideFragment(FragmentTransaction fragment) {
		if (sendMessage != null) {
			fragment.hide(sendMessage);
		}
		if (getMessage != null) {
			fragment.hide(getMessage);
		}
	}

	private void cleanView() {
		send.setBackgroundResource(R.drawable.bg_lan);
		send.setTextColor(getResources().getColor(R.color.moneylan));
		get.setBackgroundResource(R.drawable.bg_lan);
		get.setTextColor(getResources().getColor(R.color.moneylan));

	}

}
