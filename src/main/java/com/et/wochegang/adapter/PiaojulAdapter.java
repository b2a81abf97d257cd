/*
 * A list adapter that binds each PiaojuBean in a list to a row inflated from piaoju_item. Each
 * row's views are looked up once and kept in a ViewHolder stored as the row's tag. Callers toggle
 * setFlagBusy. When not busy, getView fills the three text views and hands the image URL, the
 * adapter, the holder and a placeholder drawable to an ImagerLoaderAdapter. When busy, it only
 * shows a bitmap already in that loader's cache, or else the placeholder.
 */
package com.et.wochegang.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.et.wochegang.bean.PiaojuBean;
import com.et.wochegang.bean.ViewHolder;
import com.et.wochegang_test.activity.R;

import java.util.List;

public class PiaojulAdapter extends BaseAdapter
{
	private Context mContext;
	/**
	 * getCount and getView read this list on every call, and it is stored as given rather than
	 * copied; a null list makes getCount throw.
	 */
	private List<PiaojuBean> mDatas;
	private ImagerLoaderAdapter mImageLoader;
	private static final String TAG = "MyAdapter";
	/**
	 * Starts false, so rows are fully bound until a caller passes true to setFlagBusy.
	 */
	private boolean mBusy = false;
	
	public PiaojulAdapter(Context context, List<PiaojuBean> datas)
	{
		
		mDatas = datas;
		mContext = context;
		mImageLoader = new ImagerLoaderAdapter();
	}
	
	public void setFlagBusy(boolean busy)
	{
		this.mBusy = busy;
	}
	
	@Override
	public int getCount()
	{
		return mDatas.size();
	}
	
	@Override
	public Object getItem(int position)
	{
		// Returns the position boxed as an Integer, not the PiaojuBean at that position.
		return position;
	}
	
	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		String mUrl = null;
		Log.d(TAG, "position=" + position + ",convertView=" + convertView);
		ViewHolder viewHolder = null;
		if (convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.piaoju_item, null);
			viewHolder = new ViewHolder();
			viewHolder.title = (TextView) convertView.findViewById(R.id.piaoju_pjtype);
			viewHolder.content = (TextView) convertView.findViewById(R.id.piaoju_name);
			viewHolder.content2 = (TextView) convertView.findViewById(R.id.piaoju_time);
			viewHolder.img = (ImageView) convertView.findViewById(R.id.piaoju_img);
			// Keeping the holder as the tag lets a recycled row take the else branch and skip the
			// findViewById lookups.
			convertView.setTag(viewHolder);
		}
		else
		{
			
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// While scrolling only cached images are shown; nothing is loaded
		if (!mBusy)
		{
			mUrl = mDatas.get(position).getImgUrl();
			// A null or empty URL never reaches the loader; the row shows the placeholder drawable
			// p instead.
			if (mUrl != null && !"".equals(mUrl))
			{
				
				mImageLoader.loadImage(mUrl, this, viewHolder, R.drawable.p);
			}
			else
			{
				
				viewHolder.img.setImageResource(R.drawable.p);
			}
			
			viewHolder.title.setText(mDatas.get(position).getPiaojuName());
			viewHolder.content.setText(mDatas.get(position).getCompany());
			viewHolder.content2.setText(mDatas.get(position).getTime());
			
		}
		else
		{
			
			// Only the cache is consulted here, so a miss falls back to the placeholder and no
			// load is started.
			Bitmap bitmap = mImageLoader.getBitmapFromCache(mDatas.get(position).getImgUrl());
			
			if (bitmap != null)
			{
				
				viewHolder.img.setImageBitmap(bitmap);
			}
			else
			{
				
				viewHolder.img.setImageResource(R.drawable.p);
			}
		}
		
		return convertView;
	}
}
