/*
 * Wraps one shared ObjectMapper for converting between JSON text and maps, beans and trees. The
 * converters rethrow parse failures as IllegalArgumentException, while isNotEmpty and getString
 * swallow them and return false or null.
 */
package com.lc.ibps.base.core.util;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * JSON 工具（Jackson）
 */
public class JacksonUtil {

	/**
	 * Unknown JSON fields are ignored when binding to a class; the mapper is shared by all
	 * callers, so configuring it through getMapper affects every use.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	public static ObjectMapper getMapper() {
		return MAPPER;
	}

	public static String toJsonString(Object obj) {
		if (obj == null) {
			return null;
		}
		try {
			return MAPPER.writeValueAsString(obj);
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	public static Map<String, Object> toMap(String json) {
		if (json == null || json.trim().isEmpty()) {
			// Blank input gives an empty mutable map rather than null, and key order follows the
			// JSON text.
			return new LinkedHashMap<String, Object>();
		}
		try {
			return MAPPER.readValue(json, new TypeReference<LinkedHashMap<String, Object>>() {
			});
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	public static <T> T getDTO(String json, Class<T> clazz) {
		if (json == null || json.trim().isEmpty()) {
			return null;
		}
		try {
			return MAPPER.readValue(json, clazz);
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * JSON 数组转为 Map 列表
	 */
	@SuppressWarnings("rawtypes")
	public static List<Map> getDTOList(String json) {
		if (json == null || json.trim().isEmpty()) {
			return new ArrayList<Map>();
		}
		try {
			return MAPPER.readValue(json, new TypeReference<List<Map>>() {
			});
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * 是否是非空的 JSON 对象或数组
	 */
	public static boolean isNotEmpty(String json) {
		if (json == null || json.trim().isEmpty()) {
			return false;
		}
		try {
			JsonNode node = MAPPER.readTree(json);
			// Scalars and empty containers count as empty, e.g. "42", "{}" and "[]" all return
			// false while "[0]" returns true.
			return node != null && (node.isObject() || node.isArray()) && node.size() > 0;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * JSON 对象中 key 的文本值
	 */
	public static String getString(String json, String key) {
		try {
			JsonNode node = MAPPER.readTree(json);
			JsonNode value = node == null ? null : node.get(key);
			// Scalars come back as text, so the number 5 becomes "5"; objects and arrays come back
			// as compact JSON, and a missing key or JSON null gives null.
			return value == null || value.isNull() ? null : value.isValueNode() ? value.asText() : value.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
