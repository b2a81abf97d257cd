/*
 * Stores, reads, removes and clears string entries in the private SharedPreferences file named
 * "user", each call opening that file anew; the writing methods use commit, so the change is on
 * disk before they return.
 */
package com.et.wochegang.tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class LocationDatas {
	
	 public static boolean remember=false;
	 
	 /**
		 * <p>
		 * 说明：存入存储空间数据项
		 * */
		public static void setShare(Context context, String key, String value) {
			SharedPreferences shared;
			Editor editor;
			shared = context.getSharedPreferences("user", context.MODE_PRIVATE);
			editor = shared.edit(); // 编辑
			editor.putString(key, value); 
			editor.commit(); // 必须存入
		}
	 
	/**
	 * <p>
	 * 说明：得到存储空间数据项
	 * @param context
	 * 上下文
	 * @return
	 * 存储的值
	 */
	public static String getShare(Context context,  String Key) {
		SharedPreferences shared;
		shared = context.getSharedPreferences("user", context.MODE_PRIVATE);
		// An absent key reads back as the empty string rather than null, so callers test against
		// "" to detect missing data.
		return shared.getString(Key, "");

	}
	/**
	 * <p>
	 * 说明：删除存储空间数据项
	 * @param Key
	 * 数据项的键
	 */
	public static void removeShare(Context context,String Key) {
	
		SharedPreferences shared;
		Editor editor;
		shared = context.getSharedPreferences("user", context.MODE_PRIVATE);
		editor = shared.edit(); // 编辑
		editor.remove(Key); 
		editor.commit(); // 必须存入

	}
	
  /**
   * <p>
   * 说明：清空所有的存储空间
   */
  public static void clearShare(Context context) {
		
		SharedPreferences shared;
		Editor editor;
		shared = context.getSharedPreferences("user", context.MODE_PRIVATE);
		editor = shared.edit(); // 编辑
		// Drops every entry in the "user" file at once, whichever code wrote it.
		editor.clear(); 
		editor.commit(); // 必须存入
	}
}
