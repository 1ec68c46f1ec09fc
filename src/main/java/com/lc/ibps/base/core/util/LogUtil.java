/*
 * Copies and restores the SLF4J MDC so a worker thread can log with another thread's context; an
 * empty map clears the target context.
 */
package com.lc.ibps.base.core.util;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.MDC;

/**
 * 日志工具：在线程之间传递日志上下文（MDC）
 */
public class LogUtil {

	/**
	 * 当前线程的日志上下文副本（没有时为空 Map）
	 */
	public static Map<String, String> getMDC() {
		Map<String, String> map = MDC.getCopyOfContextMap();
		return map == null ? new HashMap<String, String>() : map;
	}

	/**
	 * 以给定的日志上下文替换当前线程的日志上下文（为 null 时清空）
	 */
	public static void setMDC(Map<String, String> mdc) {
		if (mdc == null || mdc.isEmpty()) {
			MDC.clear();
			return;
		}
		MDC.setContextMap(mdc);
	}
}
