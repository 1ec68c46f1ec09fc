/*
 * Formats the current moment as text through DateFormatUtil, by default in the date-time pattern.
 */
package com.lc.ibps.base.core.util.time;

import java.util.Date;

/**
 * 日期工具
 */
public class DateUtil {

	/**
	 * 当前时间，格式 yyyy-MM-dd HH:mm:ss
	 */
	public static String getCurrentTime() {
		return getCurrentTime(DateFormatUtil.DATE_TIME_PATTERN);
	}

	/**
	 * 当前时间，按给定格式
	 */
	public static String getCurrentTime(String pattern) {
		return DateFormatUtil.format(new Date(), pattern);
	}
}
