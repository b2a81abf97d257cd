/*
 * Keeps one row's three TextViews and its ImageView together.
 */
package com.et.wochegang.bean;

import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder
{
	public TextView title;
	public TextView content;
	public TextView content2;
	public ImageView img;
}
