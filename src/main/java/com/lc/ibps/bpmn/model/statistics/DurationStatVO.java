package com.lc.ibps.bpmn.model.statistics;

import java.io.Serializable;

/**
 * 按持续时间筛选的已结束实例统计：每个流程定义一行（查询的列 procDefKey、procDefName、count、avgDuration）
 */
public class DurationStatVO implements Serializable {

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
	 * 持续时间在范围内的实例数
	 */
	private Integer count;

	/**
	 * 平均持续时间
	 */
	private Long avgDuration;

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

	public Long getAvgDuration() {
		return avgDuration;
	}

	public void setAvgDuration(Long avgDuration) {
		this.avgDuration = avgDuration;
	}
}
