/*
 * A per-task row for list views. Its main constructor copies the identifying fields from a
 * BpmTaskPo and marks the row as pending. The class has getters only, so every value comes from
 * that constructor, and the no-argument constructor leaves every field null.
 */
package com.lc.ibps.bpmn.persistence.entity;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;

/**
 * 业务任务数据 对象（表 IBPS_BPM_TASK_LIST，每个任务一行）
 */
public class BpmTaskListPo extends AbstractPo<String> {

	private static final long serialVersionUID = 1L;

	/** 任务状态：待办 */
	public static final String STATUS_PEDDING = "pedding";

	protected String procDefKey;
	protected String procInstId;
	protected String bpmnInstId;
	protected String name;
	protected String subject;
	protected String isFormmal;
	protected String taskStatus;
	protected String instStatus;
	protected String handler;

	public BpmTaskListPo() {
	}

	/**
	 * 由新建的任务构造待办状态的任务数据
	 */
	public BpmTaskListPo(BpmTaskPo task, String isFormmal, String instStatus) {
		// The row reuses the task's own id as its primary key, so there can be only one list row
		// per task id.
		this.id = task.getId();
		this.procDefKey = task.getProcDefKey();
		this.procInstId = task.getProcInstId();
		this.bpmnInstId = task.getBpmnInstId();
		this.name = task.getName();
		this.subject = task.getSubject();
		// isFormmal and instStatus are not taken from the task; the caller passes them in.
		this.isFormmal = isFormmal;
		// A row built from a task always starts in the STATUS_PEDDING state, whatever state the
		// task itself is in.
		this.taskStatus = STATUS_PEDDING;
		this.instStatus = instStatus;
	}

	public String getProcDefKey() {
		return procDefKey;
	}

	public String getProcInstId() {
		return procInstId;
	}

	public String getBpmnInstId() {
		return bpmnInstId;
	}

	public String getName() {
		return name;
	}

	public String getSubject() {
		return subject;
	}

	public String getIsFormmal() {
		return isFormmal;
	}

	public String getTaskStatus() {
		return taskStatus;
	}

	public String getInstStatus() {
		return instStatus;
	}

	/**
	 * The constructor never assigns handler, so it is null on rows built from a task.
	 */
	public String getHandler() {
		return handler;
	}
}
