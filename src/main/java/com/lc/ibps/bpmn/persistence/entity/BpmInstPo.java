/*
 * Extends the shared instance columns with fields for results that join instances to task and
 * execution details: an instance id, a task and its end time, an execution and its executor, and
 * the node the user handled beside the current node. These extras are plain accessors filled by
 * whatever builds the object.
 */
package com.lc.ibps.bpmn.persistence.entity;

import java.util.Date;

/**
 * 流程实例 对象（表 IBPS_BPM_INST）
 */
public class BpmInstPo extends BpmInstTbl {

	private static final long serialVersionUID = 1L;

	/**
	 * 流程实例ID（可撤回查询的结果列，非表字段）
	 */
	protected String procInstId;
	/**
	 * 任务ID（可撤回查询的结果列，非表字段）
	 */
	protected String taskId;
	/**
	 * 任务完成时间（可撤回查询的结果列，非表字段）
	 */
	protected Date taskEndTime;
	/**
	 * 执行ID（可撤回查询的结果列，非表字段）
	 */
	protected String execId;
	/**
	 * 执行人（可撤回查询的结果列，非表字段）
	 */
	protected String exerId;
	/**
	 * 我处理的节点（可撤回查询的结果列，非表字段）
	 */
	protected String myNode;
	/**
	 * 当前节点（可撤回查询的结果列，非表字段）
	 */
	protected String curNode;

	/**
	 * procInstId is a separate field from the inherited id, so the two can differ and neither is
	 * copied into the other here.
	 */
	public String getProcInstId() {
		return procInstId;
	}

	public void setProcInstId(String procInstId) {
		this.procInstId = procInstId;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public Date getTaskEndTime() {
		return taskEndTime;
	}

	public void setTaskEndTime(Date taskEndTime) {
		this.taskEndTime = taskEndTime;
	}

	public String getExecId() {
		return execId;
	}

	public void setExecId(String execId) {
		this.execId = execId;
	}

	public String getExerId() {
		return exerId;
	}

	public void setExerId(String exerId) {
		this.exerId = exerId;
	}

	public String getMyNode() {
		return myNode;
	}

	public void setMyNode(String myNode) {
		this.myNode = myNode;
	}

	public String getCurNode() {
		return curNode;
	}

	public void setCurNode(String curNode) {
		this.curNode = curNode;
	}
}
