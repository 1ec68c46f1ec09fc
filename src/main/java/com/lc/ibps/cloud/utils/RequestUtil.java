/*
 * Reads request parameters as trimmed text or integers with fallbacks, and finds the client IP
 * from proxy headers before the connection address.
 */
package com.lc.ibps.cloud.utils;

import com.lc.ibps.cloud.entity.APIRequest;

import javax.servlet.http.HttpServletRequest;

/**
 * 请求参数工具
 */
public class RequestUtil {

	private static final String UNKNOWN = "unknown";

	/**
	 * 参数的文本值，没有时为 null
	 */
	public static String getString(APIRequest request, String key) {
		return getString(request, key, null);
	}

	/**
	 * 参数的文本值（去掉首尾空白），没有或为空时为 defaultValue
	 */
	public static String getString(APIRequest request, String key, String defaultValue) {
		Object value = request == null ? null : request.getParameter(key);
		if (value == null) {
			return defaultValue;
		}
		String str = value.toString().trim();
		// Blank values count as missing: "  " gives defaultValue, while " 12 " gives "12".
		return str.isEmpty() ? defaultValue : str;
	}

	/**
	 * 参数的整数值，没有、为空或不是整数时为 defaultValue
	 */
	public static int getInt(APIRequest request, String key, int defaultValue) {
		String str = getString(request, key, null);
		if (str == null) {
			return defaultValue;
		}
		try {
			// The text is already trimmed, so " 42 " yields 42. "4.2" or a number beyond int range
			// falls back to defaultValue.
			return Integer.parseInt(str);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * 请求方的 IP：依次取 X-Forwarded-For 的第一个地址、Proxy-Client-IP、WL-Proxy-Client-IP、X-Real-IP，最后取连接的地址
	 */
	public static String getIpAddr(HttpServletRequest request) {
		if (request == null) {
			return null;
		}
		String[] headers = { "X-Forwarded-For", "Proxy-Client-IP", "WL-Proxy-Client-IP", "X-Real-IP" };
		for (String header : headers) {
			String ip = request.getHeader(header);
			// A header that is blank or equals "unknown" in any case is skipped, and the next
			// header is tried.
			if (ip != null && !ip.trim().isEmpty() && !UNKNOWN.equalsIgnoreCase(ip.trim())) {
				int idx = ip.indexOf(',');
				// Only the first comma-separated entry is kept, so "A, B" gives "A". A value
				// starting with a comma has idx 0 and is returned whole, trimmed.
				return (idx > 0 ? ip.substring(0, idx) : ip).trim();
			}
		}
		return request.getRemoteAddr();
	}
}
