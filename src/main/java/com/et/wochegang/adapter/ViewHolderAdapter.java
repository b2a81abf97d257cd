/*
 * There is one instance per inflated row. The private constructor inflates the layout and stores
 * itself as the row's tag, so get can return the same instance when the list recycles that row.
 * setText and setImageResource reach child views through getView, which caches each id's view in
 * mViews after the first findViewById.
 */
package com.et.wochegang.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 通用的列表行缓存：一行布局只加载一次，行内控件按id缓存在 mViews 里，
 * 复用行时直接取出，不再 findViewById。
 */
public class ViewHolderAdapter {

	private final SparseArray<View> mViews;
	private View mConvertView;

	private ViewHolderAdapter(Context context, ViewGroup parent, int layoutId) {
		this.mViews = new SparseArray<View>();
		// With attachToRoot false, the parent supplies the layout params, but the list view itself
		// adds the row.
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent,
				false);
		mConvertView.setTag(this);
	}

	/**
	 * 取得一行的 ViewHolderAdapter：convertView 为空时加载新行，否则复用它的 tag。
	 */
	public static ViewHolderAdapter get(Context context, View convertView,
			ViewGroup parent, int layoutId) {
		if (convertView == null) {
			return new ViewHolderAdapter(context, parent, layoutId);
		}
		// convertView must be a row made by this class, or the cast of its tag fails.
		return (ViewHolderAdapter) convertView.getTag();
	}

	public View getConvertView() {
		return mConvertView;
	}

	/** 按id取行内控件，第一次取时缓存 */
	@SuppressWarnings("unchecked")
	private <T extends View> T getView(int viewId) {
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		return (T) view;
	}

	/** 给 TextView 设置文字 */
	public ViewHolderAdapter setText(int viewId, String text) {
		TextView view = getView(viewId);
		view.setText(text);
		return this;
	}

	/** 给 ImageView 设置图片资源 */
	public ViewHolderAdapter setImageResource(int viewId, int drawableId) {
		ImageView view = getView(viewId);
		view.setImageResource(drawableId);
		return this;
	}
}
