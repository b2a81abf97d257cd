/*
 * Pinch-zooms and pans its image through a Matrix. The first touch with a drawable copies the
 * current image matrix and switches to the MATRIX scale type. After that, a ScaleGestureDetector
 * post-scales around the focus point within 1× to maxZoom, tracked in mZoom, while single-finger
 * moves post-translate. setImageBitmap drops back to FIT_CENTER, so the next touch starts over.
 */
package com.et.wochegang.tool;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放、单指拖动的ImageView
 */
public class TouchImageView extends ImageView {

	private final Matrix mMatrix = new Matrix();
	private final PointF mLast = new PointF();
	private ScaleGestureDetector mScaleDetector;
	/** 相对初始大小的最大放大倍数 */
	private float maxZoom = 3f;
	/** 相对初始大小的当前倍数 */
	private float mZoom = 1f;
	private boolean mMatrixReady = false;

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						float factor = detector.getScaleFactor();
						float newZoom = mZoom * factor;
						// 限制在1倍到最大倍数之间
						if (newZoom > maxZoom) {
							// Clamps the step instead of rejecting it: mZoom 2.5 with factor 1.5
							// would reach 3.75, so factor becomes 1.2 and mZoom lands on 3.
							factor = maxZoom / mZoom;
						} else if (newZoom < 1f) {
							factor = 1f / mZoom;
						}
						mZoom *= factor;
						mMatrix.postScale(factor, factor, detector.getFocusX(),
								detector.getFocusY());
						setImageMatrix(mMatrix);
						return true;
					}
				});
	}

	/**
	 * 设置最大放大值
	 */
	public void setMaxZoom(float x) {
		maxZoom = x;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getDrawable() == null) {
			return super.onTouchEvent(event);
		}
		if (!mMatrixReady) {
			// 以当前显示的位置为起点，改为矩阵方式绘制
			mMatrix.set(getImageMatrix());
			setScaleType(ScaleType.MATRIX);
			setImageMatrix(mMatrix);
			mMatrixReady = true;
		}
		// The detector sees every event first, so isInProgress is current when the move case
		// checks it.
		mScaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLast.set(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mScaleDetector.isInProgress() && event.getPointerCount() == 1) {
				mMatrix.postTranslate(event.getX() - mLast.x, event.getY() - mLast.y);
				setImageMatrix(mMatrix);
			}
			// mLast is updated even while scaling, so a drag resumed afterwards starts without a
			// jump.
			mLast.set(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// 抬起一指后以剩下的手指为拖动起点
			int index = event.getActionIndex() == 0 ? 1 : 0;
			mLast.set(event.getX(index), event.getY(index));
			break;
		}
		return true;
	}

	@Override
	public void setImageBitmap(android.graphics.Bitmap bm) {
		super.setImageBitmap(bm);
		// 换图后重新按布局的缩放方式显示
		if (mMatrixReady) {
			mMatrixReady = false;
			mZoom = 1f;
			setScaleType(ScaleType.FIT_CENTER);
		}
	}
}
