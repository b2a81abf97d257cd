/*
 * Base list adapter over a list the caller owns. getView gets a row holder from
 * ViewHolderAdapter.get, which inflates mItemLayoutId only when there is no recycled row. It then
 * hands the holder and that position's item to the subclass's convert.
 */
package com.et.wochegang.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用适配器：子类只需实现 convert，把一条数据填进一行布局。
 * 列表按引用保存，外部改了数据后调用 notifyDataSetChanged 即可刷新。
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

	private Context mContext;
	private List<T> mDatas;
	private final int mItemLayoutId;

	public CommonAdapter(Context context, List<T> mDatas, int itemLayoutId) {
		this.mContext = context;
		this.mDatas = mDatas;
		this.mItemLayoutId = itemLayoutId;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public T getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they change when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderAdapter helper = ViewHolderAdapter.get(mContext, convertView,
				parent, mItemLayoutId);
		convert(helper, getItem(position));
		return helper.getConvertView();
	}

	/** 把 item 的内容设置到 helper 对应的一行控件上 */
	public abstract void convert(ViewHolderAdapter helper, T item);
}
