/*
 * Shows two tabs that switch between a CarFragment and a CarsFragment in one container, with an
 * add button that opens AddCarActivity. Each tab press runs one transaction that hides every
 * created fragment and then shows the chosen one, adding it first if needed, so only one is
 * visible. When switching tabs, the fragments are kept and not replaced.
 */
package com.et.wochegang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.push.example.BaseActivity;
import com.et.wochegang.fragment.CarFragment;
import com.et.wochegang.fragment.CarsFragment;
import com.et.wochegang_test.activity.R;

public class CheyuanActivity extends BaseActivity implements View.OnClickListener {
	
	private FragmentManager fragmentManager;
	private TextView car,cars;
	private ImageView car_img,cars_img;
	private CarFragment mCarFragment;
	private CarsFragment mCarsFragment;
	private LinearLayout add,back;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_cars_activity);
		fragmentManager=this.getSupportFragmentManager();
		// 转屏重建时取回已恢复的页面，不再另加一份
		mCarFragment=(CarFragment) fragmentManager.findFragmentByTag("car");
		mCarsFragment=(CarsFragment) fragmentManager.findFragmentByTag("cars");
		initView();
		// Tab 0 is selected on every creation, including recreation.
		setTabSelection(0);
	}
	
	
	/**
	 * Both tab icons are reset first and only the chosen tab's icon is set, so the highlight
	 * follows the visible page. An index other than 0 or 1 leaves both fragments hidden and no
	 * icon highlighted.
	 */
	private void setTabSelection(int i) {
		clearSelection();
		FragmentTransaction transaction=fragmentManager.beginTransaction();
		hideFragments(transaction);
		switch (i) {
		case 0:
			// The add button is shown only on tab 0 and is hidden on tab 1.
			add.setVisibility(View.VISIBLE);
			car_img.setBackgroundResource(R.drawable.dl);
			// On first use the fragment is created and added under its tag, and the tag lets
			// onCreate find it again later.
			if(mCarFragment==null){
				mCarFragment=new CarFragment();
				transaction.add(R.id.mycar_fram, mCarFragment, "car");
			}
			else{
				transaction.show(mCarFragment);
			}
			break;
		case 1:
			add.setVisibility(View.GONE);
			cars_img.setBackgroundResource(R.drawable.dl);
			if(mCarsFragment==null){
				mCarsFragment=new CarsFragment();
				transaction.add(R.id.mycar_fram, mCarsFragment, "cars");
			}
			else{
				transaction.show(mCarsFragment);
			}
			break;
		default:
			break;
		}
		// A single commit applies the hides together with the add or show.
		transaction.commit();
		
	}

	private void hideFragments(FragmentTransaction transaction) {
		if(mCarFragment!=null){
			transaction.hide(mCarFragment);
		}
		if(mCarsFragment!=null){
			transaction.hide(mCarsFragment);
		}
	}


	//未选中
	private void clearSelection() {
		car_img.setBackgroundResource(R.drawable.aa);
		cars_img.setBackgroundResource(R.drawable.aa);
	}



	private void initView() {
		car=(TextView) findViewById(R.id.mycar_car);
		cars=(TextView) findViewById(R.id.mycar_cars);
		car_img=(ImageView) findViewById(R.id.mycar_car_img);
		cars_img=(ImageView) findViewById(R.id.mycar_cars_img);
		add=(LinearLayout) findViewById(R.id.my_cars_add);
		back=(LinearLayout) findViewById(R.id.mycars_back);
		
		back.setOnClickListener(this);
		add.setOnClickListener(this);
		car.setOnClickListener(this);
		cars.setOnClickListener(this);
		
		
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mycars_back://返回按钮
			CheyuanActivity.this.finish();
			break;
		case R.id.my_cars_add://加车按钮
			Intent intent=new Intent(this,AddCarActivity.class);
			startActivity(intent);
			break;
		case R.id.mycar_car:
			setTabSelection(0);
			break;
		case R.id.mycar_cars:
			setTabSelection(1);
			break;
		default:
			break;
		}
		
	}
}
