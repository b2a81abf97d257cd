package com.et.wochegang.viewflow;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

/**
 * 横向逐屏滑动的视图，每屏一项，切换后通知ViewSwitchListener和FlowIndicator
 */
public class ViewFlow extends AdapterView<Adapter> {

	private Adapter mAdapter;
	private int mCurrentScreen = 0;
	private Scroller mScroller;
	private int mTouchSlop;
	private float mLastMotionX;
	private float mDownX;
	private boolean mDragging = false;
	private ViewSwitchListener mViewSwitchListener;
	private FlowIndicator mIndicator;

	private DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillViews();
		}

		@Override
		public void onInvalidated() {
			fillViews();
		}
	};

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * 切换监听
	 */
	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}

	public void setOnViewSwitchListener(ViewSwitchListener l) {
		mViewSwitchListener = l;
	}

	public void setFlowIndicator(FlowIndicator flowIndicator) {
		mIndicator = flowIndicator;
		mIndicator.setViewFlow(this);
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		mCurrentScreen = 0;
		fillViews();
	}

	private void fillViews() {
		removeAllViewsInLayout();
		if (mAdapter != null) {
			for (int i = 0; i < mAdapter.getCount(); i++) {
				View child = mAdapter.getView(i, null, this);
				ViewGroup.LayoutParams p = child.getLayoutParams();
				if (p == null) {
					p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT);
				}
				addViewInLayout(child, -1, p, true);
			}
		}
		if (mCurrentScreen >= getChildCount()) {
			mCurrentScreen = Math.max(0, getChildCount() - 1);
		}
		requestLayout();
		invalidate();
	}

	@Override
	public View getSelectedView() {
		return mCurrentScreen < getChildCount() ? getChildAt(mCurrentScreen) : null;
	}

	@Override
	public void setSelection(int position) {
		if (position < 0 || position >= getChildCount()) {
			return;
		}
		mScroller.forceFinished(true);
		mCurrentScreen = position;
		scrollTo(position * getWidth(), 0);
		notifySwitched();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
		}
		if (changed && mScroller.isFinished()) {
			scrollTo(mCurrentScreen * width, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastMotionX = ev.getX();
			mDragging = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				mDragging = true;
			}
			break;
		default:
			mDragging = false;
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (getChildCount() == 0) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mScroller.forceFinished(true);
			mDownX = mLastMotionX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			int dx = (int) (mLastMotionX - ev.getX());
			mLastMotionX = ev.getX();
			int max = (getChildCount() - 1) * getWidth();
			int target = Math.max(0, Math.min(max, getScrollX() + dx));
			scrollTo(target, 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 滑过1/4屏即切到相邻一屏
			float moved = mDownX - ev.getX();
			int screen = mCurrentScreen;
			if (moved > getWidth() / 4 && screen < getChildCount() - 1) {
				screen++;
			} else if (moved < -getWidth() / 4 && screen > 0) {
				screen--;
			}
			snapToScreen(screen);
			mDragging = false;
			break;
		}
		return true;
	}

	private void snapToScreen(int screen) {
		boolean switched = screen != mCurrentScreen;
		mCurrentScreen = screen;
		int dx = screen * getWidth() - getScrollX();
		mScroller.startScroll(getScrollX(), 0, dx, 0, Math.abs(dx));
		invalidate();
		if (switched) {
			notifySwitched();
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	protected void onScrollChanged(int h, int v, int oldh, int oldv) {
		super.onScrollChanged(h, v, oldh, oldv);
		if (mIndicator != null) {
			mIndicator.onScrolled(h, v, oldh, oldv);
		}
	}

	private void notifySwitched() {
		View view = getSelectedView();
		if (mViewSwitchListener != null) {
			mViewSwitchListener.onSwitched(view, mCurrentScreen);
		}
		if (mIndicator != null) {
			mIndicator.onSwitched(view, mCurrentScreen);
		}
	}
}
