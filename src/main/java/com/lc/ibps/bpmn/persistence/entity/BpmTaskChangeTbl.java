/*
 * The stored columns of one task-change record. They hold the task and instance it concerns, the
 * previous owner, a status string, an optional parent record, and the time it was cancelled.
 * BpmTaskChangePo extends this class with its receiver list. None of the fields is validated.
 */
package com.lc.ibps.bpmn.persistence.entity;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;

import java.util.Date;

/**
 * 任务转办 表对象（表 IBPS_BPM_TASK_CHANGE）
 */
public class BpmTaskChangeTbl extends AbstractPo<String> {

	private static final long serialVersionUID = 1L;

	/**
	 * 任务ID
	 */
	protected String taskId;
	/**
	 * 流程实例ID
	 */
	protected String procInstId;
	/**
	 * 原所有人
	 */
	protected String ownerId;
	/**
	 * 状态（running、cancel ...）
	 */
	protected String status;
	/**
	 * 上级转办记录ID
	 */
	protected String parentId;
	/**
	 * 撤销时间
	 */
	protected Date cancelTime;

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

	public String getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	/**
	 * status is a free-form String. This class defines no constants for it, so callers must use
	 * the same literals as whatever writes the column.
	 */
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getParentId() {
		return parentId;
	}

	/**
	 * Links a change record to an earlier change record. It is null for a change that has no
	 * parent.
	 */
	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	/**
	 * Null while the record has not been cancelled. Nothing here sets it automatically when status
	 * changes.
	 */
	public Date getCancelTime() {
		return cancelTime;
	}

	public void setCancelTime(Date cancelTime) {
		this.cancelTime = cancelTime;
	}
}
