/*
 * Converts between second timestamps and the two text formats. Each method builds its own
 * SimpleDateFormat, so calls share no formatter state.
 */
package com.et.wochegang.tool;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间工具：服务器返回的时间是 unix 时间戳（秒），页面显示为 "yyyy-MM-dd HH:mm"；
 * 选择的日期是 "yyyy-MM-dd"。
 */
public class TimeCheck {

	private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm";
	private static final String DATE_FORMAT = "yyyy-MM-dd";

	/** 把时间戳（秒）转成 "yyyy-MM-dd HH:mm" */
	public static String times(String time) {
		long seconds = Long.parseLong(time.trim());
		// Seconds times 1000 give milliseconds; non-numeric input throws NumberFormatException.
		return new SimpleDateFormat(TIME_FORMAT).format(new Date(seconds * 1000L));
	}

	/** 当天日期 "yyyy-MM-dd" */
	public static String getCurrentTime() {
		return new SimpleDateFormat(DATE_FORMAT).format(new Date());
	}

	/**
	 * 比较两个 "yyyy-MM-dd" 日期，返回 time 比 nowTime 晚的天数（早则为负数）。
	 */
	public static int compareTime(String time, String nowTime) {
		SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
		try {
			long timeMillis = format.parse(time).getTime();
			long nowMillis = format.parse(nowTime).getTime();
			// Divides by one day in milliseconds and rounds: dates three days apart give 259200000
			// / 86400000 = 3, and a day that is an hour short still counts as one.
			return Math.round((timeMillis - nowMillis) / (24 * 60 * 60 * 1000f));
		} catch (ParseException e) {
			// 日期格式不对时按同一天处理
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * 把 times 得到的时间换成距现在的说法，如 "刚刚"、"5分钟前"、"3小时前"、"2天后"。
	 */
	public static String setTilteMessage(String time) throws ParseException {
		long t = new SimpleDateFormat(TIME_FORMAT).parse(time).getTime();
		long diff = System.currentTimeMillis() - t;
		String suffix = diff >= 0 ? "前" : "后";
		long minutes = Math.abs(diff) / (60 * 1000);
		// Examples: 30 seconds ago gives 刚刚, 90 minutes ago gives 1小时前, and two days ahead gives
		// 2天后. Larger units truncate.
		if (minutes < 1) {
			return "刚刚";
		} else if (minutes < 60) {
			return minutes + "分钟" + suffix;
		} else if (minutes < 24 * 60) {
			return minutes / 60 + "小时" + suffix;
		}
		return minutes / (24 * 60) + "天" + suffix;
	}
}
