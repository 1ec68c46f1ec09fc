/*
 * Per-thread key-value store for request data, held in a TransmittableThreadLocal so the map can
 * pass to child threads.
 */
package com.lc.ibps.cloud.request;

import com.alibaba.ttl.TransmittableThreadLocal;

import java.util.HashMap;
import java.util.Map;

/**
 * 当前线程的请求级数据（如请求头），子线程继承
 */
public class RequestLocal {

	private static final TransmittableThreadLocal<Map<String, Object>> LOCAL = new TransmittableThreadLocal<Map<String, Object>>();

	public static void put(String key, Object value) {
		Map<String, Object> map = LOCAL.get();
		// The map is created on the first put; get before any put returns null.
		if (map == null) {
			map = new HashMap<String, Object>();
			LOCAL.set(map);
		}
		map.put(key, value);
	}

	public static Object get(String key) {
		Map<String, Object> map = LOCAL.get();
		return map == null ? null : map.get(key);
	}

	public static void remove() {
		// Drops the whole map for this thread, so a reused thread starts empty.
		LOCAL.remove();
	}
}
