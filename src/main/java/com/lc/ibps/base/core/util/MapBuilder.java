/*
 * Fluent wrapper over a HashMap; p returns the live map, so later entries are visible to anyone
 * holding it.
 */
package com.lc.ibps.base.core.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 参数 Map 的构建：new MapBuilder().a(k, v).p()
 */
public class MapBuilder {

	private final Map<String, Object> params = new HashMap<String, Object>();

	public MapBuilder a(String key, Object value) {
		params.put(key, value);
		return this;
	}

	public Map<String, Object> p() {
		return params;
	}
}
