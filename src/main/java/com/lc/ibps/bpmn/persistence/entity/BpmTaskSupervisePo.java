/*
 * A supervision setting tied to a reminder rule through reminderId. It also holds the list of
 * supervisors, which is not a table column.
 */
package com.lc.ibps.bpmn.persistence.entity;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;

import java.util.ArrayList;
import java.util.List;

/**
 * 督办设置 对象（表 IBPS_BPM_TASK_SUPERVISE）
 */
public class BpmTaskSupervisePo extends AbstractPo<String> {

	private static final long serialVersionUID = 1L;

	/**
	 * 催办ID
	 */
	protected String reminderId;
	/**
	 * 督办人（非表字段）
	 */
	protected List<BpmTaskSuperviseUserPo> bpmTaskSuperviseUserList = new ArrayList<BpmTaskSuperviseUserPo>();

	public String getReminderId() {
		return reminderId;
	}

	public void setReminderId(String reminderId) {
		this.reminderId = reminderId;
	}

	public List<BpmTaskSuperviseUserPo> getBpmTaskSuperviseUserList() {
		return bpmTaskSuperviseUserList;
	}

	/**
	 * The setter replaces the list reference. Passing null makes the getter return null instead of
	 * the default empty list.
	 */
	public void setBpmTaskSuperviseUserList(List<BpmTaskSuperviseUserPo> bpmTaskSuperviseUserList) {
		this.bpmTaskSuperviseUserList = bpmTaskSuperviseUserList;
	}
}
