/*
 * Static string helpers that mostly delegate to Commons Lang StringUtils, so they accept null;
 * isEmpty treats only null and "" as empty, while isBlank also counts whitespace.
 */
package com.lc.ibps.base.core.util.string;

import org.apache.commons.lang3.StringUtils;

/**
 * 字符串工具
 */
public class StringUtil {

	public static boolean isEmpty(String str) {
		return StringUtils.isEmpty(str);
	}

	public static boolean isNotEmpty(String str) {
		return StringUtils.isNotEmpty(str);
	}

	public static boolean isBlank(String str) {
		return StringUtils.isBlank(str);
	}

	public static boolean isNotBlank(String str) {
		return StringUtils.isNotBlank(str);
	}

	/**
	 * 拼接各对象的字符串形式（null 记为空串）
	 */
	public static String build(Object... objs) {
		StringBuilder sb = new StringBuilder();
		// Null elements are skipped, e.g. build("a", null, 1) gives "a1"; a null array itself
		// throws.
		for (Object obj : objs) {
			if (obj != null) {
				sb.append(obj);
			}
		}
		return sb.toString();
	}

	public static String[] split(String str, String separator) {
		return StringUtils.split(str, separator);
	}

	public static String substringAfterLast(String str, String separator) {
		return StringUtils.substringAfterLast(str, separator);
	}
}
