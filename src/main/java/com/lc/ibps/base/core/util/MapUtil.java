/*
 * Null-tolerant map reads that optionally convert the value through ConvertUtil or turn it into
 * text with toString.
 */
package com.lc.ibps.base.core.util;

import java.util.Map;

/**
 * Map 取值工具
 */
public class MapUtil {

	/**
	 * 键的值，Map 为空时返回 null
	 */
	public static Object get(Map<?, ?> map, Object key) {
		return map == null ? null : map.get(key);
	}

	/**
	 * 键的值转换为 type（type 为 null 时不转换），值为空时返回 defaultValue
	 */
	public static <T> T get(Map<?, ?> map, Object key, Class<T> type, T defaultValue) {
		Object value = get(map, key);
		if (value == null) {
			return defaultValue;
		}
		T rtn = ConvertUtil.convertValueIfNecessary(value, type);
		// A conversion that yields null also falls back to defaultValue; e.g. "12" with Integer
		// gives 12, while a failed conversion throws.
		return rtn == null ? defaultValue : rtn;
	}

	/**
	 * 键的值的文本，值为空时返回 null
	 */
	public static String getString(Map<?, ?> map, Object key) {
		return getString(map, key, null);
	}

	/**
	 * 键的值的文本，值为空时返回 defaultValue
	 */
	public static String getString(Map<?, ?> map, Object key, String defaultValue) {
		Object value = get(map, key);
		return value == null ? defaultValue : value.toString();
	}
}
