package com.lc.ibps.bpmn.api.constant;

/**
 * 消息模板类型
 */
public enum TemplateType {

	/** 流程审批（异步执行）失败 */
	BPMN_APPROVAL_FAILURE("bpmnApprovalFailure", "流程审批失败");

	private final String key;
	private final String value;

	TemplateType(String key, String value) {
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
