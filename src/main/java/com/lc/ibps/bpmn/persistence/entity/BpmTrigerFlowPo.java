/*
 * Extends the node-level fields from BpmDefNodePo with an action and the key of a process to start
 * when that action happens. Both are unchecked strings.
 */
package com.lc.ibps.bpmn.persistence.entity;

/**
 * 触发流程 对象（表 IBPS_BPM_TRIGER_FLOW）
 */
public class BpmTrigerFlowPo extends BpmDefNodePo {

	private static final long serialVersionUID = 1L;

	/** 触发的动作 */
	protected String action;
	/** 被触发流程的定义Key */
	protected String trigerFlowKey;

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	/**
	 * Holds a definition key, not a definition id, so it does not fix which version of the process
	 * is used.
	 */
	public String getTrigerFlowKey() {
		return trigerFlowKey;
	}

	public void setTrigerFlowKey(String trigerFlowKey) {
		this.trigerFlowKey = trigerFlowKey;
	}
}
