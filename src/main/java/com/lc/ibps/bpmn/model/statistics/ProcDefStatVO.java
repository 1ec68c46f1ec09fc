/*
 * Base result row for per-definition statistics: definition key, name and a count. The running,
 * pending, ended and duration statistics rows extend it.
 */
package com.lc.ibps.bpmn.model.statistics;

import java.io.Serializable;

/**
 * 按流程定义统计的一行（查询的列 procDefKey、procDefName、count）
 */
public class ProcDefStatVO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 流程定义Key
	 */
	private String procDefKey;

	/**
	 * 流程定义名称
	 */
	private String procDefName;

	/**
	 * 实例数或任务数
	 */
	private Integer count;

	public String getProcDefKey() {
		return procDefKey;
	}

	public void setProcDefKey(String procDefKey) {
		this.procDefKey = procDefKey;
	}

	public String getProcDefName() {
		return procDefName;
	}

	public void setProcDefName(String procDefName) {
		this.procDefName = procDefName;
	}

	/**
	 * Boxed Integer, so it stays null if the result has no count column. Unboxing it without a
	 * check can throw.
	 */
	public Integer getCount() {
		return count;
	}

	public void setCount(Integer count) {
		this.count = count;
	}
}
