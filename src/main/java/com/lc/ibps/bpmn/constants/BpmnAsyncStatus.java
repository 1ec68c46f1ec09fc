/*
 * Lists the four states of an asynchronous process job, each with a lowercase string value, and
 * maps a target state to the state it is expected to come from.
 */
package com.lc.ibps.bpmn.constants;

/**
 * 流程异步执行状态
 */
public enum BpmnAsyncStatus {

	/** 排队等待 */
	WAITING("waiting"),
	/** 执行中 */
	RUNNING("running"),
	/** 成功 */
	SUCCESS("success"),
	/** 失败 */
	FAILURE("failure");

	private final String value;

	BpmnAsyncStatus(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	/**
	 * 记录进入该状态之前所处的状态值：
	 * 执行中之前为等待中，成功或失败之前为执行中，（重试）等待中之前为失败。
	 * 
	 * @param status 目标状态
	 * @return 前一状态的值，status为空时返回null
	 */
	public static String preStatus(BpmnAsyncStatus status) {
		if (status == null) {
			return null;
		}
		switch (status) {
		case RUNNING:
			return WAITING.getValue();
		case SUCCESS:
		case FAILURE:
			return RUNNING.getValue();
		// Example: preStatus(WAITING) gives "failure". The default label shares this branch and is
		// never reached, because all four constants are listed.
		case WAITING:
		default:
			return FAILURE.getValue();
		}
	}
}
