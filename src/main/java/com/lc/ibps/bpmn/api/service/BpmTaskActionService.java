package com.lc.ibps.bpmn.api.service;

import com.lc.ibps.bpmn.api.cmd.TaskFinishCmd;

/**
 * 任务动作服务
 */
public interface BpmTaskActionService {

	/**
	 * 完成单个任务（批量处理时每个任务调用一次）
	 * 
	 * @param cmd 任务完成命令
	 * @param taskId 任务ID
	 */
	void finishTaskInner(TaskFinishCmd cmd, String taskId);
}
