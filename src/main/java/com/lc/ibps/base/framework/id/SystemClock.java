/*
 * Returns the current wall-clock time in milliseconds since the epoch.
 */
package com.lc.ibps.base.framework.id;

/**
 * 系统时钟
 */
public class SystemClock {

	public static long now() {
		return System.currentTimeMillis();
	}
}
