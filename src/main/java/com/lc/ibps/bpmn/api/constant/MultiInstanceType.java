/*
 * Multi-instance (countersign) execution modes, sequential or parallel, keyed by lowercase
 * strings.
 */
package com.lc.ibps.bpmn.api.constant;

/**
 * 多实例（会签）类型
 */
public enum MultiInstanceType {

	/** 串行 */
	SEQUENTIAL("sequential", "串行"),
	/** 并行 */
	PARALLEL("parallel", "并行");

	private final String key;
	private final String value;

	MultiInstanceType(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	/**
	 * 根据key获取类型
	 * 
	 * @param key
	 * @return 找不到时返回null
	 */
	public static MultiInstanceType fromKey(String key) {
		for (MultiInstanceType type : values()) {
			// Case-insensitive: "PARALLEL" matches PARALLEL, while a null key matches nothing and
			// gives null.
			if (type.getKey().equalsIgnoreCase(key)) {
				return type;
			}
		}
		return null;
	}
}
