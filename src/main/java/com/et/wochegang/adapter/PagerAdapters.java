/*
 * Supplies a JazzyViewPager with one full-size ImageView per ActivitysInfo entry, loading each
 * entry's URL through FinalBitmap. instantiateItem creates the view, adds it to the container and
 * passes it with its position to the pager's setObjectForPosition; destroyItem removes it again.
 */
package com.et.wochegang.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.et.wochegang.view.JazzyViewPager;
import com.et.wochegang.viewflow.ActivitysInfo;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class PagerAdapters extends PagerAdapter {
	private List<ActivitysInfo> mDatas = new ArrayList<ActivitysInfo>();
	private Context mContext;
	private JazzyViewPager vp;
	FinalBitmap fb;
	//定义Layout属性,创建的ImageView将会按照这个属性设置
    LinearLayout.LayoutParams mParams;
	public PagerAdapters(Context context, List<ActivitysInfo> mDatas,JazzyViewPager vp) {
		mContext = context;
		this.mDatas = mDatas;
		this.vp = vp;
		fb = FinalBitmap.create(context);
		//因为这里用于给ImageView设置属性,所以声明一个LayoutParams就代表一个ImageView的属性
        mParams  = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the ImageView itself as the page key, so identity is the test.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(mContext);
		imageView.setLayoutParams(mParams);
		imageView.setScaleType(ImageView.ScaleType.FIT_START);
		// Since getCount equals the list size, the modulo leaves every position below it
		// unchanged: with 4 entries, position 2 still reads index 2.
		fb.display(imageView, mDatas.get(position % mDatas.size()).getUrl());
		container.addView(imageView);
		vp.setObjectForPosition(imageView, position);
		return imageView;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}
}
