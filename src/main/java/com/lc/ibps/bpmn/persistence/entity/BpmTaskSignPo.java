/*
 * One vote slot in a countersign round. The slot is placed by instance, node and task, and grouped
 * by a batch string with an index. It names the person allowed to vote, and separately the person
 * who actually voted, their result, and the time. Because the voter fields are separate from
 * qualifiedId, a slot can exist before anyone has voted.
 */
package com.lc.ibps.bpmn.persistence.entity;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;

import java.util.Date;

/**
 * 会签投票 对象（表 IBPS_BPM_TASK_SIGN）
 */
public class BpmTaskSignPo extends AbstractPo<String> {

	private static final long serialVersionUID = 1L;

	/**
	 * 流程实例ID
	 */
	protected String procInstId;
	/**
	 * 节点ID
	 */
	protected String nodeId;
	/**
	 * 任务ID
	 */
	protected String taskId;
	/**
	 * 会签批次
	 */
	protected String batch;
	/**
	 * 会签序号
	 */
	protected Integer idx;
	/**
	 * 有投票资格的人
	 */
	protected String qualifiedId;
	/**
	 * 投票人
	 */
	protected String voteId;
	/**
	 * 投票结果
	 */
	protected String voteResult;
	/**
	 * 投票时间
	 */
	protected Date voteTime;

	public String getProcInstId() {
		return procInstId;
	}

	public void setProcInstId(String procInstId) {
		this.procInstId = procInstId;
	}

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	/**
	 * batch is a String label that groups slots of the same countersign round. Rows with the same
	 * batch belong together.
	 */
	public String getBatch() {
		return batch;
	}

	public void setBatch(String batch) {
		this.batch = batch;
	}

	/**
	 * A boxed Integer for the slot's position in its batch. It is nullable, and uniqueness is not
	 * enforced here.
	 */
	public Integer getIdx() {
		return idx;
	}

	public void setIdx(Integer idx) {
		this.idx = idx;
	}

	/**
	 * The person entitled to vote. voteId is stored separately, so the two can differ.
	 */
	public String getQualifiedId() {
		return qualifiedId;
	}

	public void setQualifiedId(String qualifiedId) {
		this.qualifiedId = qualifiedId;
	}

	public String getVoteId() {
		return voteId;
	}

	public void setVoteId(String voteId) {
		this.voteId = voteId;
	}

	/**
	 * Free text. This class defines no result constants.
	 */
	public String getVoteResult() {
		return voteResult;
	}

	public void setVoteResult(String voteResult) {
		this.voteResult = voteResult;
	}

	public Date getVoteTime() {
		return voteTime;
	}

	public void setVoteTime(Date voteTime) {
		this.voteTime = voteTime;
	}
}
