/*
 * A pending-work row that ties a task to one candidate. It also copies the definition, instance
 * and category ids so pending work can be filtered without loading the task. A task with several
 * candidates therefore has several rows that repeat the same task, definition and instance values.
 */
package com.lc.ibps.bpmn.persistence.entity;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;

/**
 * 待办数据 对象（表 IBPS_BPM_TASK_PENDDING）：每个任务候选人一行
 */
public class BpmTaskPenddingPo extends AbstractPo<String> {

	private static final long serialVersionUID = 1L;

	/**
	 * 任务ID
	 */
	protected String taskId;
	/**
	 * 流程定义ID
	 */
	protected String procDefId;
	/**
	 * 流程实例ID
	 */
	protected String procInstId;
	/**
	 * 分类ID
	 */
	protected String typeId;
	/**
	 * 执行人类型
	 */
	protected String type;
	/**
	 * 执行人或组ID
	 */
	protected String executor;

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getProcDefId() {
		return procDefId;
	}

	public void setProcDefId(String procDefId) {
		this.procDefId = procDefId;
	}

	public String getProcInstId() {
		return procInstId;
	}

	public void setProcInstId(String procInstId) {
		this.procInstId = procInstId;
	}

	/**
	 * A category id copied from the task. It is kept on each candidate row alongside the
	 * definition and instance ids.
	 */
	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	/**
	 * type tells whether executor is a person id or a group id. The two fields always have to be
	 * read as a pair.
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
}
