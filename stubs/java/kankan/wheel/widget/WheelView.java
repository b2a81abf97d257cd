/*
 * Keeps one selected index plus a pixel offset for an unfinished drag: drags add up in scrollBy
 * and step the index once per item height, a release snaps to the nearer item, and fling and tap
 * jump straight to a new index, all through setCurrentItem, which alone notifies listeners. A
 * fling here jumps at once to its target, where the android-wheel library animates the scroll, and
 * setViewAdapter takes only an ArrayWheelAdapter, where the library takes any WheelViewAdapter.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the android-wheel library's WheelView: a vertical picker that
 * draws the current item in the middle with its neighbours above and below.
 * A vertical drag or fling moves through the items; a tap in the top half
 * goes to the previous item, in the bottom half to the next. Every change of
 * the current item (also through setCurrentItem) is told to the changing
 * listeners. Setting a new adapter keeps the current index and fires nothing.
 */
public class WheelView extends View {
	private static final int DEF_VISIBLE_ITEMS = 5;

	private ArrayWheelAdapter<?> viewAdapter;
	private int currentItem = 0;
	private int visibleItems = DEF_VISIBLE_ITEMS;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private TextPaint itemPaint;
	private TextPaint currentPaint;
	private Paint linePaint;
	private int itemHeight;
	/** 拖动中的偏移（像素），正值表示内容向下移 */
	private float scrollOffset;
	private boolean flung;
	private GestureDetector gestureDetector;

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
				getResources().getDisplayMetrics());
		itemPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		itemPaint.setTextSize(textSize);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		itemPaint.setColor(Color.GRAY);
		currentPaint = new TextPaint(itemPaint);
		currentPaint.setColor(Color.BLACK);
		currentPaint.setFakeBoldText(true);
		linePaint = new Paint();
		linePaint.setColor(Color.LTGRAY);
		linePaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
		itemHeight = (int) Math.ceil(textSize * 2.2f);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				scrollBy(-distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				flung = true;
				scrollOffset = 0;
				int steps = Math.round(-velocityY / (itemHeight * 10f));
				if (steps == 0) {
					steps = velocityY < 0 ? 1 : -1;
				}
				int target = Math.max(0, Math.min(getItemsCount() - 1, currentItem + steps));
				setCurrentItem(target);
				invalidate();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				setCurrentItem(e.getY() < getHeight() / 2f ? currentItem - 1 : currentItem + 1);
				return true;
			}
		});
	}

	public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
		viewAdapter = adapter;
		scrollOffset = 0;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** 下标越界（或没有数据）时不变；改变时通知监听器 */
	public void setCurrentItem(int index) {
		if (index < 0 || index >= getItemsCount() || index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		invalidate();
		for (OnWheelChangedListener l : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			l.onChanged(this, old, index);
		}
	}

	public void setVisibleItems(int count) {
		visibleItems = Math.max(1, count);
		requestLayout();
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	/** 拖动：每越过一项高度就换到相邻的一项 */
	private void scrollBy(float dy) {
		scrollOffset += dy;
		while (scrollOffset >= itemHeight && currentItem > 0) {
			scrollOffset -= itemHeight;
			setCurrentItem(currentItem - 1);
		}
		while (scrollOffset <= -itemHeight && currentItem < getItemsCount() - 1) {
			scrollOffset += itemHeight;
			setCurrentItem(currentItem + 1);
		}
		if ((currentItem <= 0 && scrollOffset > 0)
				|| (currentItem >= getItemsCount() - 1 && scrollOffset < 0)) {
			scrollOffset = 0;
		}
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return super.onTouchEvent(event);
		}
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			flung = false;
		}
		gestureDetector.onTouchEvent(event);
		int action = event.getActionMasked();
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && !flung) {
			// 松手后对齐到最近的一项
			if (scrollOffset > itemHeight / 2f) {
				setCurrentItem(currentItem - 1);
			} else if (scrollOffset < -itemHeight / 2f) {
				setCurrentItem(currentItem + 1);
			}
			scrollOffset = 0;
			invalidate();
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = itemHeight * 3;
		for (int i = 0; i < getItemsCount(); i++) {
			width = Math.max(width, (int) Math.ceil(currentPaint.measureText(viewAdapter.getItemText(i).toString())));
		}
		width += getPaddingLeft() + getPaddingRight();
		int height = itemHeight * visibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int left = getPaddingLeft();
		int right = getWidth() - getPaddingRight();
		float centerX = (left + right) / 2f;
		float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		float half = itemHeight / 2f;
		canvas.drawLine(left, centerY - half, right, centerY - half, linePaint);
		canvas.drawLine(left, centerY + half, right, centerY + half, linePaint);

		int count = getItemsCount();
		int around = visibleItems / 2 + 1;
		for (int i = -around; i <= around; i++) {
			int index = currentItem + i;
			if (index < 0 || index >= count) {
				continue;
			}
			TextPaint paint = i == 0 ? currentPaint : itemPaint;
			CharSequence text = TextUtils.ellipsize(viewAdapter.getItemText(index), paint,
					Math.max(0, right - left), TextUtils.TruncateAt.END);
			float y = centerY + i * itemHeight + scrollOffset;
			float baseline = y - (paint.ascent() + paint.descent()) / 2f;
			canvas.drawText(text.toString(), centerX, baseline, paint);
		}
	}
}
