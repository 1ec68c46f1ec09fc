/*
 * Records that a task was acted on for one person under one reminder rule. The type field tells a
 * reminder apart from a due-date action.
 */
package com.lc.ibps.bpmn.persistence.entity;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;

/**
 * 催办记录 对象（表 IBPS_BPM_TASK_REMINDER_REC）：某任务按某催办设置对某人的一次催办或到期处理
 */
public class BpmTaskReminderRecPo extends AbstractPo<String> {

	private static final long serialVersionUID = 1L;

	/**
	 * 催办ID
	 */
	protected String reminderId;
	/**
	 * 任务ID
	 */
	protected String taskId;
	/**
	 * 被催办人ID
	 */
	protected String userId;
	/**
	 * 记录类型：1 催办，2 到期处理（见 AbsDomain.REMIND、COMPLETE）
	 */
	protected Short type;

	public String getReminderId() {
		return reminderId;
	}

	public void setReminderId(String reminderId) {
		this.reminderId = reminderId;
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

	/**
	 * A boxed Short. Compare it with equals, and expect null on a record built without a type.
	 */
	public Short getType() {
		return type;
	}

	public void setType(Short type) {
		this.type = type;
	}
}
