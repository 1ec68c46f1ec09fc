/*
 * A receiver row for a task-change record. taskChangeId points at the change record, and each row
 * names one receiver through a type and an executor id. A single change can therefore have several
 * rows.
 */
package com.lc.ibps.bpmn.persistence.entity;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;

/**
 * 任务转办接收人 对象（表 IBPS_BPM_TASK_CHANGE_ASSIGN）
 */
public class BpmTaskChangeAssignPo extends AbstractPo<String> {

	private static final long serialVersionUID = 1L;

	/**
	 * 转办记录ID
	 */
	protected String taskChangeId;
	/**
	 * 接收人类型
	 */
	protected String type;
	/**
	 * 接收人ID
	 */
	protected String executor;

	/**
	 * The id of the BpmTaskChangeTbl record this receiver belongs to. BpmTaskChangePo gathers
	 * these rows in its list.
	 */
	public String getTaskChangeId() {
		return taskChangeId;
	}

	public void setTaskChangeId(String taskChangeId) {
		this.taskChangeId = taskChangeId;
	}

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
