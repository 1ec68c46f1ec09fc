/*
 * Enumerates message template types; each constant wraps a string key that getKey returns.
 */
package com.lc.ibps.bpmn.api.constant;

/**
 * 消息模板类型
 */
public enum TemplateType {

	/** 流程审批（异步执行）失败 */
	BPMN_APPROVAL_FAILURE("bpmnApprovalFailure");

	private final String key;

	TemplateType(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}
}
