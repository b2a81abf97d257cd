/*
 * Cuts fixed-position parts from strings; hidePhone needs at least 11 characters, turning
 * "abcdefghijk" into "abc****hijk".
 */
package com.et.wochegang.tool;

public class SubStringTools {
	public static String hidePhone(String str){
		String s1 = str.substring(0, 3);
		String s2 = str.substring(7, 11);
		return s1+"****"+s2;
	}
	
	public static String cityTool(String str){
		return str.substring(0, 1);
	}
	
	public static String xianTool(String str){
		return str.substring(0, 3);
	}
}
