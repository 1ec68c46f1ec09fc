/*
 * Extends ActionCmd with the task being finished, the chosen action and its type, the approval
 * opinion, the interpose flag, and a separate keep-variable map with add, get and clean
 * operations.
 */
package com.lc.ibps.bpmn.api.cmd;

import com.lc.ibps.bpmn.api.constant.ActionType;

import java.util.Map;

/**
 * 任务完成命令
 */
public interface TaskFinishCmd extends ActionCmd {

	String getTaskId();

	/**
	 * 动作名称（{@link com.lc.ibps.bpmn.api.constant.BpmOperTypeEnum} 的key）
	 */
	String getActionName();

	/**
	 * 由动作名称得出的动作类型
	 */
	ActionType getActionType();

	/** 审批意见 */
	String getApprovalOpinion();

	/** 是否干预（非任务处理人处理） */
	boolean isInterpose();

	/**
	 * 保留变量（执行失败后用于记录的变量）
	 */
	Map<String, Object> getKeepVars();

	Object getKeepVars(String key);

	void addKeepVars(String key, Object value);

	void cleanKeepVars();
}
