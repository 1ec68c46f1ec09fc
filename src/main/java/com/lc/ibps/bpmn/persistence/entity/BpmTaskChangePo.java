/*
 * Extends the task-change table object with its receivers, held in a list that is not a table
 * column.
 */
package com.lc.ibps.bpmn.persistence.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务转办 对象
 */
public class BpmTaskChangePo extends BpmTaskChangeTbl {

	private static final long serialVersionUID = 1L;

	/**
	 * 转办接收人（非表字段）
	 */
	protected List<BpmTaskChangeAssignPo> bpmTaskChangeAssignPoList = new ArrayList<BpmTaskChangeAssignPo>();

	public List<BpmTaskChangeAssignPo> getBpmTaskChangeAssignPoList() {
		return bpmTaskChangeAssignPoList;
	}

	/**
	 * The setter replaces the list reference itself. Passing null makes the getter return null
	 * instead of the default empty list.
	 */
	public void setBpmTaskChangeAssignPoList(List<BpmTaskChangeAssignPo> bpmTaskChangeAssignPoList) {
		this.bpmTaskChangeAssignPoList = bpmTaskChangeAssignPoList;
	}
}
