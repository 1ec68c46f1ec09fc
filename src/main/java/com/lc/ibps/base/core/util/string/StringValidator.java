package com.lc.ibps.base.core.util.string;

/**
 * 字符串校验
 */
public class StringValidator {

	/**
	 * 为空或为 "0"（IBPS 以 "0" 表示没有上级）
	 */
	public static boolean isZeroEmpty(String str) {
		return str == null || str.trim().isEmpty() || "0".equals(str.trim());
	}
}
