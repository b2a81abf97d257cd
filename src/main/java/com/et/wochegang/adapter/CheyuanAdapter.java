/*
 * Binds a list of MyCarsBean records to rows of the mycars_list_item layout for a list view.
 * getView inflates a row only when no recycled view is offered, keeps its child views in a
 * ViewHolder stored as the view's tag, then fills every text field from the bean at that position.
 * The logo is fetched asynchronously through a single FinalBitmap created per adapter, and the
 * status value picks one of three badge drawables.
 */
package com.et.wochegang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.et.wochegang.bean.MyCarsBean;
import com.et.wochegang_test.activity.R;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/*
 * 加载用户注册的车辆的适配器
 */
public class CheyuanAdapter extends BaseAdapter {
	/**
	 * Stored as given rather than copied, so later changes to the caller's list show after
	 * notifyDataSetChanged; getCount and getView both read it, so it must not be null.
	 */
	private List<MyCarsBean> mDatas;
	private Context mContext;
	private FinalBitmap fb;
	/*
	 * 构造方法,传入一个Context,用于加载布局文件。传入一个List集合作为适配器的数据显示
	 */
	public CheyuanAdapter(Context context, List<MyCarsBean> mDatas) {
		this.mDatas = mDatas;
		this.mContext = context;
		//创建FinalBitmap,并且将创建的对象传入上下文
		fb = FinalBitmap.create(context);
	}
	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the index itself, not the bean; a caller that wants the record must look it up
		// in the list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 内部类,用于重用布局文件以及里面的控件
		ViewHolder viewHolder;
		// 当不存在可以复用的布局文件的时候,创建布局文件
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.mycars_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.chetou = (ImageView) convertView
					.findViewById(R.id.mycars_item_img);
			viewHolder.num = (TextView) convertView
					.findViewById(R.id.mycars_item_chepai);
			viewHolder.person = (TextView) convertView
					.findViewById(R.id.mycars_item_name);
			viewHolder.carsType = (TextView) convertView
					.findViewById(R.id.mycars_item_chexing);
			viewHolder.length = (TextView) convertView
					.findViewById(R.id.mycars_item_chechang);
			viewHolder.weight = (TextView) convertView
					.findViewById(R.id.mycars_item_zaizhong);
			viewHolder.bulk = (TextView) convertView
					.findViewById(R.id.mycars_item_mianji);
			viewHolder.width = (TextView) convertView
					.findViewById(R.id.mycars_item_kuandu);
			viewHolder.phone = (TextView) convertView
					.findViewById(R.id.mycars_item_phone);
			viewHolder.status = (ImageView) convertView
					.findViewById(R.id.mycars_item_status);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		String image = mDatas.get(position).getCars_logo();
		// A null or empty logo skips loading, so the image view keeps whatever it already showed.
		if (image != null && !(image.equals(""))) {
			fb.display(viewHolder.chetou, image);
		}
		// 获取用户认证的状态值,根据不同的状态设置不同的图片
		int status = Integer.parseInt(mDatas.get(position).getCars_status());
		switch (status) {
		case 0:
			// 0 未认证
			viewHolder.status.setBackgroundResource(R.drawable.weirenzheng);
			break;
		case 1:
			// 1 已认证
			viewHolder.status.setBackgroundResource(R.drawable.yirenzheng);
			break;
		case 2:
			// 2 认证失败
			viewHolder.status
					.setBackgroundResource(R.drawable.renzhengshibai);
			break;
		}

		viewHolder.num.setText(mDatas.get(position).getCars_number());
		viewHolder.person.setText(mDatas.get(position).getCars_driver());
		viewHolder.carsType.setText(mDatas.get(position).getCars_type_name());
		viewHolder.length.setText(mDatas.get(position).getCars_length());
		viewHolder.weight.setText(mDatas.get(position).getCars_weight());
		viewHolder.bulk.setText(mDatas.get(position).getCars_area());
		viewHolder.width.setText(mDatas.get(position).getCars_width());
		viewHolder.phone.setText(mDatas.get(position).getCars_phone());
		return convertView;
	}

	/**
	 * Created once per inflated row and kept in its tag, so recycled rows skip the findViewById
	 * lookups.
	 */
	static class ViewHolder {
		ImageView chetou, status;
		TextView num, person, carsType, length, weight, bulk, width, phone;
	}
}
