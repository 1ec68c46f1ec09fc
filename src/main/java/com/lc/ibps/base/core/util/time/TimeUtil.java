/*
 * Adds calendar units to a millisecond instant in the default time zone; e.g. MONTH +1 from
 * January 31 lands on February's last day.
 */
package com.lc.ibps.base.core.util.time;

import java.util.Calendar;

/**
 * 时间计算
 */
public class TimeUtil {

	/**
	 * 从 time（毫秒）起，在日历字段 field（如 Calendar.MINUTE）上加 amount 后的时间（毫秒）
	 */
	public static long getNextTime(int field, int amount, long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		calendar.add(field, amount);
		return calendar.getTimeInMillis();
	}
}
