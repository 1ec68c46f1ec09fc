package com.lc.ibps.bpmn.constants;

/**
 * 流程异步执行状态
 */
public enum BpmnAsyncStatus {

	/** 排队等待 */
	WAITING("waiting", "等待中"),
	/** 执行中 */
	RUNNING("running", "执行中"),
	/** 成功 */
	SUCCESS("success", "成功"),
	/** 失败 */
	FAILURE("failure", "失败");

	private final String value;
	private final String label;

	BpmnAsyncStatus(String value, String label) {
		this.value = value;
		this.label = label;
	}

	public String getValue() {
		return value;
	}

	public String getLabel() {
		return label;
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
		case WAITING:
		default:
			return FAILURE.getValue();
		}
	}

	/**
	 * 根据值获取状态
	 * 
	 * @param value
	 * @return 找不到时返回null
	 */
	public static BpmnAsyncStatus fromValue(String value) {
		for (BpmnAsyncStatus status : values()) {
			if (status.getValue().equals(value)) {
				return status;
			}
		}
		return null;
	}
}
