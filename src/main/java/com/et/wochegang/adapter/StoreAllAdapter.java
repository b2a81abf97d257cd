/*
 * Binds a list of StoreBean items to the jifen_dqjf_item layout using a view holder. A row is
 * inflated only when no recycled view is passed in. Its four child views are found once and kept
 * in a ViewHolder stored as the view's tag. Each getView call rebinds the title, content and
 * money, then passes the image URL to mImageLoader.
 */
package com.et.wochegang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.et.wochegang.bean.StoreBean;
import com.et.wochegang.bean.ViewHolder;
import com.et.wochegang_test.activity.R;

import java.util.List;

/**
 * 积分商城商品列表：每行显示商品图片、名称、介绍和所需积分，图片由 ImagerLoaderAdapter 异步加载并缓存。
 */
public class StoreAllAdapter extends BaseAdapter {
	private Context mContext;
	private List<StoreBean> mDatas;
	/**
	 * One loader per adapter, created in the constructor and reused for every row.
	 */
	private ImagerLoaderAdapter mImageLoader;

	public StoreAllAdapter(Context context, List<StoreBean> datas) {
		this.mContext = context;
		this.mDatas = datas;
		mImageLoader = new ImagerLoaderAdapter();
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.jifen_dqjf_item, null);
			viewHolder = new ViewHolder();
			viewHolder.img = (ImageView) convertView
					.findViewById(R.id.jifen_dqjf_item_img);
			viewHolder.title = (TextView) convertView
					.findViewById(R.id.jifen_dqjf_item_title);
			viewHolder.content = (TextView) convertView
					.findViewById(R.id.jifen_dqjf_item_content);
			viewHolder.content2 = (TextView) convertView
					.findViewById(R.id.jifen_dqjf_item_money);
			convertView.setTag(viewHolder);
		} else {
			// A recycled row keeps the ViewHolder from its first inflate, so no findViewById call
			// is repeated.
			viewHolder = (ViewHolder) convertView.getTag();
		}
		StoreBean bean = mDatas.get(position);
		viewHolder.title.setText(bean.getTitle());
		viewHolder.content.setText(bean.getContent());
		// content2 shows the item's money value.
		viewHolder.content2.setText(bean.getMoney());
		// 空地址时显示占位图，否则先显示占位图，下载完成后刷新
		mImageLoader.loadImage(bean.getImgUrl(), this, viewHolder, R.drawable.p);
		return convertView;
	}
}
