/*
 * Row for running-instance statistics per definition.
 */
package com.lc.ibps.bpmn.model.statistics;

/**
 * 运行中流程实例的统计：每个流程定义一行
 */
public class RunningStatVO extends ProcDefStatVO {

	private static final long serialVersionUID = 1L;
}
