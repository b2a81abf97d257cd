/*
 * A ViewPager that rotates the two visible pages around a pivot while scrolling. The adapter must
 * register each page through setObjectForPosition. onPageScrolled looks up the left and right
 * pages by position and passes their rotation to transform. Standard applies no rotation.
 */
package com.et.wochegang.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;

/**
 * 带切换动画的ViewPager，适配器通过setObjectForPosition登记每页的视图
 */
public class JazzyViewPager extends ViewPager {

	/** 切换效果 */
	public enum TransitionEffect {
		Standard, Tablet, CubeOut
	}

	private static final float TABLET_ROT = 30.0f;
	private static final float CUBE_ROT = 90.0f;

	private TransitionEffect mEffect = TransitionEffect.Standard;
	private HashMap<Integer, Object> mObjs = new HashMap<Integer, Object>();

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTransitionEffect(TransitionEffect effect) {
		mEffect = effect;
	}

	/**
	 * 登记某位置对应的页面视图，用于切换时找到左右两页
	 */
	public void setObjectForPosition(Object obj, int position) {
		mObjs.put(Integer.valueOf(position), obj);
	}

	private View findViewFromObject(int position) {
		Object o = mObjs.get(Integer.valueOf(position));
		if (o == null || getAdapter() == null) {
			return null;
		}
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			// Matches through the adapter's own isViewFromObject over the current children; an
			// unregistered position gives null, which transform skips.
			if (getAdapter().isViewFromObject(v, o)) {
				return v;
			}
		}
		return null;
	}

	@Override
	protected void onPageScrolled(int position, float offset, int offsetPixels) {
		View left = findViewFromObject(position);
		View right = findViewFromObject(position + 1);
		switch (mEffect) {
		// Example: at offset 0.5 the left page turns 15° and the right page -15°, both about their
		// center.
		case Tablet:
			// 左右两页绕竖直中线转动
			transform(left, 0.5f, TABLET_ROT * offset);
			transform(right, 0.5f, -TABLET_ROT * (1 - offset));
			break;
		// Pivots on the shared edge: at offset 0.25 the left page turns -22.5° about its right
		// edge and the right page 67.5° about its left edge.
		case CubeOut:
			// 两页像立方体的两面，绕相接的边转动
			transform(left, 1f, -CUBE_ROT * offset);
			transform(right, 0f, CUBE_ROT * (1 - offset));
			break;
		default:
			break;
		}
		super.onPageScrolled(position, offset, offsetPixels);
	}

	private void transform(View v, float pivotX, float rotation) {
		if (v == null) {
			return;
		}
		// At zero or a full 90° the page is reset flat, as for the right CubeOut page at offset 0.
		if (rotation == 0 || Math.abs(rotation) >= CUBE_ROT) {
			v.setRotationY(0);
			return;
		}
		v.setPivotX(v.getMeasuredWidth() * pivotX);
		v.setPivotY(v.getMeasuredHeight() * 0.5f);
		v.setRotationY(rotation);
	}
}
