/*
 * Lists the flow jump modes, each with a lowercase key: common, free and select.
 */
package com.lc.ibps.bpmn.api.constant;

/**
 * 流程跳转类型
 */
public enum JumpType {

	/** 正常流转 */
	COMMON("common"),
	/** 自由跳转（跳到指定节点） */
	FREE("free"),
	/** 选择路径跳转 */
	SELECT("select");

	private final String key;

	JumpType(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}
}
