/*
 * Shows three swipeable guide pages built in code; tapping the enter button opens MainActivity and
 * finishes this screen. The inline PagerAdapter creates a full-page TextView for each position,
 * colored and labeled from COLORS and TEXTS, and removes it again in destroyItem.
 */
package com.et.wochegang.welcome;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.push.example.BaseActivity;
import com.et.wochegang.activity.MainActivity;
import com.et.wochegang_test.activity.R;

/**
 * Function:引导页，仅首次启动时显示
 */
public class GuideActivity extends BaseActivity {

	/** 引导页的底色和文字 */
	private static final int[] COLORS = { 0xFF1E88E5, 0xFF1565C0, 0xFF757575 };
	/**
	 * Indexed by the same position as COLORS, whose length sets the page count, so both arrays
	 * need equal length.
	 */
	private static final String[] TEXTS = { "发布车源货源", "查找车源货源", "欢迎使用" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);

		ViewPager vp = (ViewPager) findViewById(R.id.viewpager);
		vp.setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				return COLORS.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page view itself as the key, so an identity
				// comparison is enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				TextView page = new TextView(GuideActivity.this);
				page.setBackgroundColor(COLORS[position]);
				page.setTextColor(Color.WHITE);
				page.setTextSize(24);
				page.setGravity(Gravity.CENTER);
				page.setText(TEXTS[position]);
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});

		Button enter = (Button) findViewById(R.id.button);
		enter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 进入主界面
				startActivity(new Intent(GuideActivity.this, MainActivity.class));
				// Finishing takes the guide off the back stack, so going back from MainActivity
				// does not return here.
				finish();
			}
		});
	}
}
