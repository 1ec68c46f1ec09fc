/*
 * Result of evaluating a countersign: whether it is complete, the status to give the remaining
 * tasks, and the batch. The single-flag constructor sets only complete, leaving nodeStatus and
 * batch null.
 */
package com.lc.ibps.bpmn.api.plugin.task;

import com.lc.ibps.bpmn.api.constant.NodeStatus;

/**
 * 会签结果
 */
public class SignRes {

	/** 会签是否完成 */
	private boolean complete;

	/** 完成时其余任务的状态 */
	private NodeStatus nodeStatus;

	/** 会签批次 */
	private String batch;

	public SignRes() {
	}

	public SignRes(boolean complete) {
		this.complete = complete;
	}

	public SignRes(boolean complete, NodeStatus nodeStatus, String batch) {
		this.complete = complete;
		this.nodeStatus = nodeStatus;
		this.batch = batch;
	}

	public boolean isComplete() {
		return complete;
	}

	public void setComplete(boolean complete) {
		this.complete = complete;
	}

	public NodeStatus getNodeStatus() {
		return nodeStatus;
	}

	public void setNodeStatus(NodeStatus nodeStatus) {
		this.nodeStatus = nodeStatus;
	}

	public String getBatch() {
		return batch;
	}

	public void setBatch(String batch) {
		this.batch = batch;
	}
}
