/*
 * Two record states, each mapped to the lowercase text that getValue returns.
 */
package com.lc.ibps.api.base.constants;

/**
 * 数据状态
 */
public enum DataStatus {
	DEFAULT("default"), DELETED("deleted");

	private final String value;

	DataStatus(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
