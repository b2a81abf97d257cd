/*
 * Lists CyyhBean records in the wd_jianykh_listview_item layout, one row per bean, and forwards a
 * tap on a row's phone icon to the ICallBack given at construction, passing the phone text shown
 * in that row. A ViewHolder saved as each row's tag lets recycled rows skip the child lookups.
 * getView then rewrites every text field and the click listener for the current position.
 */
package com.et.wochegang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.et.wochegang.bean.CyyhBean;
import com.et.wochegang_test.activity.R;

import java.util.List;

public class CyyhAdapter extends BaseAdapter {
	private Context context;
	private List<CyyhBean> mDatas;
	/**
	 * Must be set before any phone icon is tapped, since onClick calls it directly.
	 */
	ICallBack icallBack = null;

	public CyyhAdapter(Context context, List<CyyhBean> mDatas,
			ICallBack icallBack) {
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
		// Returns the CyyhBean at that index; an index outside the list throws
		// IndexOutOfBoundsException.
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
		// This reuses the CydhAdapter row layout, so the car-number field shows getCarsnum and
		// the address field shows getAddress.
		viewHolder.carsnum.setText(mDatas.get(position).getCarsnum());
		viewHolder.city.setText(mDatas.get(position).getCpcity());
		viewHolder.phone.setText(mDatas.get(position).getPhone());
		viewHolder.address.setText(mDatas.get(position).getAddress());
		final ViewHolder holder = viewHolder;
		// Set anew on each bind so a reused row reports its current item; the phone is read from
		// the TextView at click time.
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
	 * Receives the phone text of the tapped row as a String.
	 */
	public interface ICallBack {
		public void onClickButton(String phone);
	}

}
