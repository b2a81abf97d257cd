/*
 * Shows UserFulBean records in rows of the wd_jianykh_listview_item layout, filling name, car
 * number, city, phone and the firm text. A tap on a row's phone icon is reported to the ICallBack2
 * passed to the constructor. Rows are recycled through a ViewHolder kept in each view's tag.
 */
package com.et.wochegang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.et.wochegang.bean.UserFulBean;
import com.et.wochegang_test.activity.R;

import java.util.List;

public class CydhAdapter extends BaseAdapter {
	private Context context;
	private List<UserFulBean> mDatas;
	/**
	 * Called from every phone-icon click with the phone text displayed in that row.
	 */
	ICallBack2 icallBack = null;

	public CydhAdapter(Context context, List<UserFulBean> mDatas,
			ICallBack2 icallBack) {
		this.context = context;
		this.mDatas = mDatas;
		this.icallBack = icallBack;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		// Unlike getItemId, this returns the bean itself.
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
			viewHolder  = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.wd_jianykh_listview_item, null);
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.wd_jianykh_listview_item_name);
			viewHolder.carsnum = (TextView) convertView
					.findViewById(R.id.wd_jianykh_listview_item_carsnum);
			viewHolder.city = (TextView) convertView
					.findViewById(R.id.wd_jianykh_listview_item_city);
			viewHolder.phone = (TextView) convertView
					.findViewById(R.id.wd_jianykh_listview_item_phone);
			viewHolder.address = (TextView) convertView
					.findViewById(R.id.wd_jianykh_listview_item_address);
			viewHolder.phones = (ImageView) convertView
					.findViewById(R.id.wd_jianykh_listview_item_sphone);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.name.setText(mDatas.get(position).getName());
		viewHolder.carsnum.setText(mDatas.get(position).getCars_number());
		viewHolder.city.setText(mDatas.get(position).getCars_city());
		viewHolder.phone.setText(mDatas.get(position).getPhone());
		viewHolder.address.setText(mDatas.get(position).getFirm());
		// A final copy lets the anonymous listener capture the holder.
		final ViewHolder holder = viewHolder;
		// The listener is replaced on every bind, so a recycled row reports the item it now shows
		// rather than the one it was inflated for; it reads the TextView at click time, so it
		// sends whatever text getPhone put there.
		viewHolder.phones.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				icallBack.onClickButton(holder.phone.getText().toString());
			}
		});
		return convertView;
	}

	private class ViewHolder {
		TextView name, carsnum, city, phone, address;
		ImageView phones;
	}

	/**
	 * Implemented by the host to act on the phone string of the tapped row.
	 */
	public interface ICallBack2 {
		public void onClickButton(String phone);
	}

}
