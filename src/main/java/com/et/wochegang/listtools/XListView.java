/*
 * Extends ListView with a pull-down header that starts a refresh and a footer that starts loading
 * more when tapped. onTouchEvent turns damped finger movement into the header content's layout
 * height. Releasing above mRefreshHeight runs startRefresh, which pins the header open and calls
 * onRefresh. mPullRefreshing and mPullLoading stay true until the caller invokes stopRefresh or
 * stopLoadMore, and meanwhile they block a second refresh or load.
 */
package com.et.wochegang.listtools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.et.wochegang_test.activity.R;

/**
 * 带下拉刷新头部和加载更多尾部的ListView
 * 头部占列表第0项，数据项从位置1开始
 */
public class XListView extends ListView {

	/** 下拉超过该高度(dp)松开即刷新 */
	private static final int REFRESH_HEIGHT_DP = 60;
	/** 下拉阻尼 */
	private static final float OFFSET_RADIO = 1.8f;

	private IXListViewListener mListViewListener;

	// 头部
	private View mHeaderView;
	private View mHeaderContent;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	/**
	 * Pixel threshold; for example, 60 dp at density 1.5 truncates to 90. The header is held at
	 * exactly this height while refreshing.
	 */
	private int mRefreshHeight;
	/**
	 * While true, dragging leaves the header alone and releasing cannot start another refresh.
	 */
	private boolean mPullRefreshing = false;

	// 尾部
	private View mFooterView;
	private View mFooterContent;
	private TextView mFooterHint;
	private ProgressBar mFooterProgress;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;
	/**
	 * Keeps the footer from being added twice when setAdapter runs more than once.
	 */
	private boolean mIsFooterReady = false;

	/**
	 * -1 means there is no earlier position, so the first move after it gives a zero delta instead
	 * of a jump.
	 */
	private float mLastY = -1;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		mRefreshHeight = (int) (REFRESH_HEIGHT_DP
				* context.getResources().getDisplayMetrics().density);

		mHeaderView = View.inflate(context, R.layout.xlistview_header, null);
		mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		setHeaderHeight(0);
		// 头部不可选中，点击不触发条目点击
		addHeaderView(mHeaderView, null, false);

		mFooterView = View.inflate(context, R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterContent.setVisibility(View.GONE);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 尾部只添加一次，且在设置适配器前添加
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			// Not selectable, so tapping the footer row does not fire the item click listener;
			// mFooterContent's own listener handles the tap.
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	/**
	 * 启用/禁用加载更多
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!mEnablePullLoad) {
			mFooterContent.setVisibility(View.GONE);
			mFooterContent.setOnClickListener(null);
		} else {
			mPullLoading = false;
			mFooterContent.setVisibility(View.VISIBLE);
			mFooterHint.setText("查看更多");
			mFooterProgress.setVisibility(View.GONE);
			mFooterContent.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	/**
	 * 停止刷新，收起头部
	 */
	public void stopRefresh() {
		// Collapses the header and resets its hint whether or not a refresh was running.
		if (mPullRefreshing) {
			mPullRefreshing = false;
		}
		mHeaderHint.setText("下拉刷新");
		setHeaderHeight(0);
	}

	/**
	 * 停止加载更多，恢复尾部
	 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
		}
		if (mEnablePullLoad) {
			mFooterHint.setText("查看更多");
			mFooterProgress.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置最近刷新时间
	 */
	public void setRefreshTime(String time) {
		mHeaderTime.setText("最近更新: " + time);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	private void setHeaderHeight(int height) {
		// Dragging up past closed: a height of 30 plus a damped -50 gives -20, which is stored as
		// 0.
		if (height < 0) {
			height = 0;
		}
		android.view.ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
		lp.height = height;
		mHeaderContent.setLayoutParams(lp);
	}

	private int getHeaderHeight() {
		return mHeaderContent.getLayoutParams().height;
	}

	private void startRefresh() {
		mPullRefreshing = true;
		mHeaderHint.setText("正在刷新...");
		setHeaderHeight(mRefreshHeight);
		if (mListViewListener != null) {
			// Exceptions from onRefresh are printed and swallowed, and mPullRefreshing still stays
			// true until stopRefresh.
			try {
				mListViewListener.onRefresh();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void startLoadMore() {
		if (mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterHint.setText("正在加载...");
		mFooterProgress.setVisibility(View.VISIBLE);
		if (mListViewListener != null) {
			try {
				mListViewListener.onLoadMore();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Raw screen coordinates are used, and mLastY advances on every move, so each delta
			// covers only the distance since the previous event.
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// 在顶部下拉，或头部已露出时，改变头部高度
			if (!mPullRefreshing && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || deltaY > 0)) {
				// Reached only at the top of the list, with the header showing or the finger
				// moving down. Damping: a 90 px finger move changes the header by 50 px (90 /
				// 1.8).
				setHeaderHeight(getHeaderHeight() + (int) (deltaY / OFFSET_RADIO));
				mHeaderHint.setText(getHeaderHeight() > mRefreshHeight ? "松开刷新数据" : "下拉刷新");
				setSelection(0);
				// Consuming the move keeps ListView from also scrolling.
				return true;
			}
			break;
		default:
			// Covers up, cancel and any other action. Above the threshold a refresh starts;
			// otherwise the header snaps shut.
			mLastY = -1;
			if (!mPullRefreshing && getFirstVisiblePosition() == 0 && getHeaderHeight() > 0) {
				if (getHeaderHeight() > mRefreshHeight) {
					startRefresh();
				} else {
					setHeaderHeight(0);
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * 刷新和加载更多的回调
	 */
	public interface IXListViewListener {
		public void onRefresh() throws Exception;

		public void onLoadMore() throws Exception;
	}
}
