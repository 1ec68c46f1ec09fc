/*
 * Records that a task was sent to one supervisor under one supervision setting. It uses three id
 * fields and no time or status of its own.
 */
package com.lc.ibps.bpmn.persistence.entity;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;

/**
 * 督办记录 对象（表 IBPS_BPM_TASK_SUPERVISE_REC）：某任务按某督办设置通知某督办人的一次记录
 */
public class BpmTaskSuperviseRecPo extends AbstractPo<String> {

	private static final long serialVersionUID = 1L;

	/**
	 * 督办设置ID
	 */
	protected String superviseId;
	/**
	 * 任务ID
	 */
	protected String taskId;
	/**
	 * 督办人ID
	 */
	protected String userId;

	/**
	 * Points at a BpmTaskSupervisePo id, not directly at the reminder rule.
	 */
	public String getSuperviseId() {
		return superviseId;
	}

	public void setSuperviseId(String superviseId) {
		this.superviseId = superviseId;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
