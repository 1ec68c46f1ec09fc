/*
 * Creates a new SimpleDateFormat on every call, so no formatter is shared between threads; the JVM
 * default time zone and locale apply.
 */
package com.lc.ibps.base.core.util.time;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期格式化
 */
public class DateFormatUtil {

	public static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 按 yyyy-MM-dd HH:mm:ss 格式化，日期为空时返回空串
	 */
	public static String formatDateTime(Date date) {
		return format(date, DATE_TIME_PATTERN);
	}

	/**
	 * 按给定格式格式化，日期为空时返回空串
	 */
	public static String format(Date date, String pattern) {
		if (date == null) {
			return "";
		}
		return new SimpleDateFormat(pattern).format(date);
	}
}
