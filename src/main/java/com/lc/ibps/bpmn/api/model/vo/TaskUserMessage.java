/*
 * Serializable record of one participant's handling at a node. It holds the assigned user, the
 * user who actually completed the task, the opinion and the approval status, with optional display
 * names. All fields are mutable strings with no validation.
 */
package com.lc.ibps.bpmn.api.model.vo;

import java.io.Serializable;

/**
 * 任务人员的处理信息（撤销会签时用于恢复会签人员及其意见）
 */
public class TaskUserMessage implements Serializable {

	private static final long serialVersionUID = -3173398287914433015L;

	/** 节点ID */
	private String nodeId;

	/** 原处理人 */
	private String originUserId;

	/**
	 * The name fields are filled only by their setters; no constructor sets them.
	 */
	private String originUserName;

	/** 实际完成人 */
	private String completeUserId;

	private String completeUserName;

	/** 意见 */
	private String opinion;

	/** 审批状态 */
	private String status;

	public TaskUserMessage() {
	}

	/**
	 * Takes IDs only, so both name fields stay null. The original and completing users are
	 * separate parameters and may hold the same ID or different ones.
	 */
	public TaskUserMessage(String nodeId, String originUserId, String completeUserId, String opinion, String status) {
		this.nodeId = nodeId;
		this.originUserId = originUserId;
		this.completeUserId = completeUserId;
		this.opinion = opinion;
		this.status = status;
	}

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public String getOriginUserId() {
		return originUserId;
	}

	public void setOriginUserId(String originUserId) {
		this.originUserId = originUserId;
	}

	public String getOriginUserName() {
		return originUserName;
	}

	public void setOriginUserName(String originUserName) {
		this.originUserName = originUserName;
	}

	public String getCompleteUserId() {
		return completeUserId;
	}

	public void setCompleteUserId(String completeUserId) {
		this.completeUserId = completeUserId;
	}

	public String getCompleteUserName() {
		return completeUserName;
	}

	public void setCompleteUserName(String completeUserName) {
		this.completeUserName = completeUserName;
	}

	public String getOpinion() {
		return opinion;
	}

	public void setOpinion(String opinion) {
		this.opinion = opinion;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
