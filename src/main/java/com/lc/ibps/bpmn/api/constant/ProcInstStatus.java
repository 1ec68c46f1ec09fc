/*
 * Enumerates the states a process instance can be in; each constant carries the string key that
 * getKey returns.
 */
package com.lc.ibps.bpmn.api.constant;

/**
 * 流程实例状态
 */
public enum ProcInstStatus {

	/** 草稿 */
	STATUS_DRAFT("draft"),
	/** 运行中 */
	STATUS_RUNNING("running"),
	/** 挂起 */
	STATUS_SUSPEND("suspend"),
	/** 结束 */
	STATUS_END("end"),
	/** 人工终止 */
	STATUS_MANUAL_END("manualend");

	private final String key;

	ProcInstStatus(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}
}
