package com.et.wochegang.tool;

public class SubStringTools {
	public static String Tool(String str){
		String s1 = str.substring(0, 3);
		String s2 = str.substring(7, 11);
		String s = s1+"****"+s2;
		return s;
	}
	
	public static String cityTool(String str){
		String s = str.substring(0, 1);
		return s;
	}
	
	public static String xianTool(String str){
		String s = str.substring(0, 3);
		return s;
	}
}
