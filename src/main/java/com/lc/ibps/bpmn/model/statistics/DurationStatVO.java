/*
 * Result row for ended instances filtered by duration.
 */
package com.lc.ibps.bpmn.model.statistics;

/**
 * 按持续时间筛选的已结束实例统计：每个流程定义一行（另有 avgDuration）
 */
public class DurationStatVO extends EndStatVO {

	private static final long serialVersionUID = 1L;
}
