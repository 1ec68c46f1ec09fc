/*
 * Returns null for null input and the value itself when requiredType is null or already matches;
 * otherwise delegates to Spring's SimpleTypeConverter, which throws when it cannot convert.
 */
package com.lc.ibps.base.core.util;

import org.springframework.beans.SimpleTypeConverter;

/**
 * 类型转换工具
 */
public class ConvertUtil {

	/**
	 * 把值转换为目标类型（已是该类型时原样返回；如 "true" 转为 Boolean、"12" 转为 Integer）
	 */
	public static <T> T convertValueIfNecessary(Object value, Class<T> requiredType) {
		if (value == null) {
			return null;
		}
		if (requiredType == null || requiredType.isInstance(value)) {
			@SuppressWarnings("unchecked")
			T t = (T) value;
			return t;
		}
		return new SimpleTypeConverter().convertIfNecessary(value, requiredType);
	}
}
