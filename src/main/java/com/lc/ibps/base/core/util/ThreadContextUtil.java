/*
 * Resets a pooled thread's MDC and locale so the next task inherits neither.
 */
package com.lc.ibps.base.core.util;

import org.slf4j.MDC;
import org.springframework.context.i18n.LocaleContextHolder;

/**
 * 线程上下文工具：线程池线程执行完一项工作后清除其日志上下文与语言环境
 */
public class ThreadContextUtil {

	/**
	 * 清除当前线程的日志上下文（MDC）与语言环境
	 */
	public static void cleanAll() {
		MDC.clear();
		LocaleContextHolder.resetLocaleContext();
	}
}
