package com.lc.ibps.bpmn.api.constant;

/**
 * 流程事件的通知时机
 */
public enum AopType {

	/** 前置通知 */
	PREV("prev", "前置"),
	/** 后置通知 */
	POST("post", "后置");

	private final String key;
	private final String value;

	AopType(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
