/*
 * Holds fixed option lists for vehicle type, length and width and for the payment methods. It also
 * holds the local save directory path, built once when the class loads.
 */
package com.et.wochegang.constants;

import android.os.Environment;

import com.et.wochegang.bean.GetCarsTypeBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 固定的选项数据：车型、车长、车宽、付款方式，以及本地保存文件的目录。
 */
public class StaticDatas {

	/** 本地保存图片、安装包的目录（以 "/" 结尾） */
	public static final String SaveDir = Environment.getExternalStorageDirectory()
			.getPath() + File.separator + "wochegang" + File.separator;

	/**
	 * 车辆类型。第一项 "不限"（id 为空串）用于查询和发布货源时不限车型；
	 * 添加、修改车辆时页面跳过第一项，只能选具体车型。
	 */
	public static List<GetCarsTypeBean> car_type = new ArrayList<GetCarsTypeBean>();

	/** 车长（米），页面显示时自己加 "请选择" 或单位 */
	public static List<String> car_length = Arrays.asList("4.2", "5.2", "6.2",
			"6.8", "7.2", "7.6", "8.2", "8.6", "9.6", "12.5", "13", "13.5",
			"15", "16", "17.5");

	/** 车宽（米） */
	public static List<String> car_width = Arrays.asList("1.8", "2.0", "2.2",
			"2.3", "2.4", "2.5");

	/** 付款方式，顺序与提交时的编号 1～4 对应 */
	public static String[] payType = { "现付", "货到付款", "回单付款", "月票月结" };

	static {
		String[] names = { "不限", "平板", "高栏", "厢式", "冷藏", "集装箱", "自卸",
				"半挂", "危险品" };
		for (int i = 0; i < names.length; i++) {
			GetCarsTypeBean bean = new GetCarsTypeBean();
			// Each type's id is its index as text, so 厢式 at index 3 gets "3". The first entry, 不限,
			// gets an empty string instead.
			bean.setCars_type_id(i == 0 ? "" : String.valueOf(i));
			bean.setCars_type_name(names[i]);
			// car_type's field initializer runs before this block, so the list already exists,
			// empty, when this loop fills it.
			car_type.add(bean);
		}
	}
}
