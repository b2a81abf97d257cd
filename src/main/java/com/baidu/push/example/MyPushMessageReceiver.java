package com.baidu.push.example;

/**
 * 推送消息接收（推送 SDK 的替身：只保留程序用到的标记）。
 */
public class MyPushMessageReceiver {

	/** 程序已从启动页打开过时为 true */
	public static boolean tag = false;
}
