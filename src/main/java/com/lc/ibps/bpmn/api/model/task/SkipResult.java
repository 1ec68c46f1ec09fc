/*
 * Serializable result of deciding whether to skip a task: a flag plus the skip rule that matched.
 * The no-argument constructor gives false and a null type.
 */
package com.lc.ibps.bpmn.api.model.task;

import java.io.Serializable;

/**
 * 任务跳过的判断结果
 */
public class SkipResult implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 是否跳过任务
	 */
	private boolean skipTask;

	/**
	 * 跳过的类型（满足的跳过规则）
	 */
	private String skipType;

	public SkipResult() {
	}

	public SkipResult(boolean skipTask, String skipType) {
		this.skipTask = skipTask;
		this.skipType = skipType;
	}

	public boolean isSkipTask() {
		return skipTask;
	}

	public void setSkipTask(boolean skipTask) {
		this.skipTask = skipTask;
	}

	public String getSkipType() {
		return skipType;
	}

	public void setSkipType(String skipType) {
		this.skipType = skipType;
	}
}
