/*
 * Row for pending-task statistics of a user.
 */
package com.lc.ibps.bpmn.model.statistics;

/**
 * 用户待办任务的统计：每个流程定义一行
 */
public class PandingStatVO extends ProcDefStatVO {

	private static final long serialVersionUID = 1L;
}
