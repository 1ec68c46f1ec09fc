/*
 * The stored columns of a record about a completed task that may be recalled. They hold the task
 * and the time it ended, the execution and the person who handled it, the definition, instance,
 * category and subject for display, and two node ids. The two node ids are the node the person
 * handled and the node the process has reached now. taskId is a column of its own and is separate
 * from the inherited primary key.
 */
package com.lc.ibps.bpmn.persistence.entity;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;

import java.util.Date;

/**
 * 可撤回任务 表对象（表 IBPS_BPM_TASK_REVOKABLE）
 */
public class BpmTaskRevokableTbl extends AbstractPo<String> {

	private static final long serialVersionUID = 1L;

	/**
	 * 分类ID
	 */
	protected String typeId;
	/**
	 * 流程标题
	 */
	protected String subject;
	/**
	 * 流程定义ID
	 */
	protected String procDefId;
	/**
	 * 流程名称
	 */
	protected String procDefName;
	/**
	 * 流程实例ID
	 */
	protected String procInstId;
	/**
	 * 任务ID
	 */
	protected String taskId;
	/**
	 * 任务完成时间
	 */
	protected Date taskEndTime;
	/**
	 * 执行ID
	 */
	protected String execId;
	/**
	 * 执行人
	 */
	protected String exerId;
	/**
	 * 我处理的节点
	 */
	protected String myNode;
	/**
	 * 当前节点
	 */
	protected String curNode;

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getProcDefId() {
		return procDefId;
	}

	public void setProcDefId(String procDefId) {
		this.procDefId = procDefId;
	}

	public String getProcDefName() {
		return procDefName;
	}

	public void setProcDefName(String procDefName) {
		this.procDefName = procDefName;
	}

	public String getProcInstId() {
		return procInstId;
	}

	public void setProcInstId(String procInstId) {
		this.procInstId = procInstId;
	}

	/**
	 * A separate column from getId(). Changing one leaves the other as it was.
	 */
	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	/**
	 * When the recorded task finished. Nothing here fills it in, so it is null unless set.
	 */
	public Date getTaskEndTime() {
		return taskEndTime;
	}

	public void setTaskEndTime(Date taskEndTime) {
		this.taskEndTime = taskEndTime;
	}

	/**
	 * The engine execution id of the recorded task, kept next to procInstId.
	 */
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

	/**
	 * myNode and curNode are compared to see how far the process has moved past the node this user
	 * handled. Both are plain node-id strings.
	 */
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
