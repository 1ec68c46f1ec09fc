package com.lc.ibps.bpmn.api.constant;

/**
 * 流程跳转类型
 */
public enum JumpType {

	/** 正常流转 */
	COMMON("common", "正常流转"),
	/** 自由跳转（跳到指定节点） */
	FREE("free", "自由跳转"),
	/** 选择路径跳转 */
	SELECT("select", "选择路径跳转");

	private final String key;
	private final String value;

	JumpType(String key, String value) {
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
