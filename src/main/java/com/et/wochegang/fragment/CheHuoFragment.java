/*
 * Home screen for the vehicle and cargo section: four tiles open the vehicle and cargo posting
 * screens and their listing screens. onStart reads the saved token and role, then greys out header
 * labels and disables the tiles that do not fit the role. onClick sends each tile to its activity,
 * and only the two posting tiles require a nonempty token.
 */
package com.et.wochegang.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.et.wochegang.activity.CheyuanActivity;
import com.et.wochegang.activity.CheyuanList;
import com.et.wochegang.activity.HuoyuanActivity;
import com.et.wochegang.activity.HuoyuanList;
import com.et.wochegang.tool.LocationDatas;
import com.et.wochegang_test.activity.R;

/** 车货主页界面 */

public class CheHuoFragment extends Fragment implements View.OnClickListener {

	private RelativeLayout cheyuan, huoyuan;
	private RelativeLayout cheMessage, huoMessage;
	private TextView che,huo,my,mycar;//头部控件

	private String getToken;
	private String getRole;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.chehuo_fragment, container, false);
	}

	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Real values are loaded in onStart, so they are read again each time the fragment starts,
		// e.g. after the user logs in.
		getToken = null;
		getRole = null;
		initView();
	}

	private void initView() {
		// Views are looked up through the activity, so the fragment's layout must already be
		// attached to it.
		cheyuan = (RelativeLayout) getActivity().findViewById(R.id.chehuo_cy);
		huoyuan = (RelativeLayout) getActivity().findViewById(R.id.chehuo_hy);
		cheMessage = (RelativeLayout) getActivity().findViewById(
				R.id.chehuo_cy_mesg);
		huoMessage = (RelativeLayout) getActivity().findViewById(
				R.id.chehuo_hy_mesg);
		
		che = (TextView)getActivity().findViewById(R.id.chehuo_cy_tx);
		huo = (TextView)getActivity().findViewById(R.id.chehuo_hy_tx);
		my = (TextView)getActivity().findViewById(R.id.chehuo_my);
		mycar = (TextView)getActivity().findViewById(R.id.chehuo_mycar);

		cheyuan.setOnClickListener(this);
		huoyuan.setOnClickListener(this);
		cheMessage.setOnClickListener(this);
		huoMessage.setOnClickListener(this);
	}

	public void onStart() {
		super.onStart();
		getToken = LocationDatas.getShare(getActivity(), "user_token");// token
		getRole = LocationDatas.getShare(getActivity(), "role");
		//角色判断
		if (getRole.equals("5")) {//车主
			my.setTextColor(getResources().getColor(R.color.qianhui));
			che.setTextColor(getResources().getColor(R.color.qianhui));
			cheMessage.setClickable(false);
			huoyuan.setClickable(false);
		}else if (getRole.equals("1") || getRole.equals("2")) {//1个人货主;2企业货主
			mycar.setTextColor(getResources().getColor(R.color.qianhui));
			huo.setTextColor(getResources().getColor(R.color.qianhui));
			cheyuan.setClickable(false);
			huoMessage.setClickable(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chehuo_cy:// 车源
			// The posting screens open only with a nonempty token; otherwise a login prompt is
			// shown.
			if (getToken != null && !"".equals(getToken)) {
				Intent intent = new Intent(getActivity(),
						CheyuanActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(getActivity(), "请登录!", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.chehuo_hy:// 货源
			if (getToken != null && !"".equals(getToken)) {
				Intent intent = new Intent(getActivity(),
						HuoyuanActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(getActivity(), "请登录!", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.chehuo_cy_mesg:
			// The two listing screens open without any token check.
			Intent intent = new Intent(getActivity(),
					CheyuanList.class);
			startActivity(intent);
			break;
		case R.id.chehuo_hy_mesg:
			Intent intent2 = new Intent(getActivity(),
					HuoyuanList.class);
			startActivity(intent2);
			break;
		}
	}

}
