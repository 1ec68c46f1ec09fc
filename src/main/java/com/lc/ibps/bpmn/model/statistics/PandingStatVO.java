package com.lc.ibps.bpmn.model.statistics;

import java.io.Serializable;

/**
 * 用户待办任务的统计：每个流程定义一行（查询的列 procDefKey、procDefName、count）
 */
public class PandingStatVO implements Serializable {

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
	 * 待办任务数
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

	public Integer getCount() {
		return count;
	}

	public void setCount(Integer count) {
		this.count = count;
	}
}
