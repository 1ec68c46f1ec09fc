/*
 * One candidate row for a task: the task, its process instance, and an executor. The executor is
 * either a person or a group, told apart by the type field. assignType records how the candidate
 * was added. All fields are Strings with plain accessors and no checks.
 */
package com.lc.ibps.bpmn.persistence.entity;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;

/**
 * 任务候选人 对象（表 IBPS_BPM_TASK_ASSIGN）
 */
public class BpmTaskAssignPo extends AbstractPo<String> {

	private static final long serialVersionUID = 1L;

	/**
	 * 分配方式：指派
	 */
	public static final String ASSIGN_TYPE_ASSIGN = "assign";

	/**
	 * 任务ID
	 */
	protected String taskId;
	/**
	 * 流程实例ID
	 */
	protected String procInstId;
	/**
	 * 执行人类型（employee 或组类型）
	 */
	protected String type;
	/**
	 * 执行人或组ID
	 */
	protected String executor;
	/**
	 * 分配方式
	 */
	protected String assignType;

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getProcInstId() {
		return procInstId;
	}

	public void setProcInstId(String procInstId) {
		this.procInstId = procInstId;
	}

	/**
	 * type says how to read executor. Both fields must be read together, because executor alone
	 * does not say whether the id names a person or a group.
	 */
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getExecutor() {
		return executor;
	}

	public void setExecutor(String executor) {
		this.executor = executor;
	}

	/**
	 * ASSIGN_TYPE_ASSIGN is the only named value this class defines. The setter does not compare
	 * its input against it.
	 */
	public String getAssignType() {
		return assignType;
	}

	public void setAssignType(String assignType) {
		this.assignType = assignType;
	}
}
