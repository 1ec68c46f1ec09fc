/*
 * Statistics row for ended process instances that adds an average duration to the per-definition
 * count.
 */
package com.lc.ibps.bpmn.model.statistics;

/**
 * 已结束流程实例的统计：每个流程定义一行（查询的列另有 avgDuration）
 */
public class EndStatVO extends ProcDefStatVO {

	private static final long serialVersionUID = 1L;

	/**
	 * 平均持续时间
	 */
	private Long avgDuration;

	/**
	 * Null when the query result carries no avgDuration value.
	 */
	public Long getAvgDuration() {
		return avgDuration;
	}

	public void setAvgDuration(Long avgDuration) {
		this.avgDuration = avgDuration;
	}
}
