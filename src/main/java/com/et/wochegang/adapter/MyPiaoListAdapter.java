/*
 * Shows PiaojuBean records in rows of the piaoju_item layout. getView is overridden, so
 * SimpleAdapter's own binding, given resource 0 and null from/to arrays, is never used. Each row's
 * image is tagged with its position. AsyncImageTask returns a cached Drawable at once or null, and
 * its callback later finds the row by that tag in the ListView to set the downloaded image.
 */
package com.et.wochegang.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.et.wochegang.bean.PiaojuBean;
import com.et.wochegang.picturetools.AsyncImageTask;
import com.et.wochegang_test.activity.R;

import java.util.List;
import java.util.Map;

public class MyPiaoListAdapter extends SimpleAdapter {
	public List<? extends Map<String, ?>> data; // 数据
	private LayoutInflater inflater; // 视图容器
	private AsyncImageTask imageTask; // 可用于显示图片的异步线程类
	private ListView listView; // 要操作的ListView控件
	/**
	 * Reassigned on every getView call, so it only ever holds the holder of the row bound last.
	 */
	ViewHold hold = null;

	/**
	 * 构造函数
	 * 
	 * @param listView
	 *            ListView控件包含本适配器
	 * @param context
	 *            上下文
	 * @param data
	 *            数据源
	 */
	public MyPiaoListAdapter(ListView listView, Context context,
			List<? extends Map<String, ?>> data) {
		super(context, data, 0, null, null);
		this.data = data;
		this.listView = listView;
		inflater = LayoutInflater.from(context);
		imageTask = new AsyncImageTask();
	}

	// 获取视图
	@Override
	public View getView(int position, View convertview, ViewGroup parent) {
		if (convertview == null) {
			hold = new ViewHold();
			convertview = inflater.inflate(R.layout.piaoju_item, null);
			hold.image = (ImageView) convertview.findViewById(R.id.piaoju_img);
			hold.pjName = (TextView) convertview
					.findViewById(R.id.piaoju_pjtype);
			hold.userName = (TextView) convertview
					.findViewById(R.id.piaoju_name);
			hold.time = (TextView) convertview.findViewById(R.id.piaoju_time);
			convertview.setTag(hold);
		} else {
			hold = (ViewHold) convertview.getTag();
		}
		// Tagging with the position lets the callback find this ImageView; if the row is recycled
		// for another position first, the tag changes and the late image is not applied to it.
		hold.image.setTag(position);
		// 获取单条项目
		PiaojuBean bean = (PiaojuBean) (data.get(position).get(position + ""));
		// 异步显示图片
		Drawable cachedImage = imageTask.loadImage(position, bean.getImgUrl(),
				new AsyncImageTask.ImageCallback() {
					// id is the position passed to loadImage, matched against the ImageView tags
					// set in getView.
					public void imageLoaded(Drawable image, int id) {
						if (image != null) {
							ImageView image_view = (ImageView) listView
									.findViewWithTag(id);
							if (image_view != null) {
								image_view.setImageDrawable(image);
							}
						}
					}
				});

		// 设置内容
		if (cachedImage != null) { // 图片异步加载成功
			hold.image.setImageDrawable(cachedImage);
		} else { // 默认图片
			hold.image.setImageResource(R.drawable.p);
		}

		// The bean read above sits in each row's map under the position's decimal string, so
		// position 2 reads data.get(2).get("2").
		hold.pjName.setText(bean.getPiaojuName());
		hold.userName.setText(bean.getCompany());
		hold.time.setText(bean.getTime());

		return convertview;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the index, not the map or the bean.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHold {
		public ImageView image;
		public TextView pjName;
		public TextView userName;
		public TextView time;
	}
}
