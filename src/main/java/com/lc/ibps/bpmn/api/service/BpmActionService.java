package com.lc.ibps.bpmn.api.service;

import java.util.List;

/**
 * 流程动作对业务任务数据的同步服务
 */
public interface BpmActionService {

	/**
	 * 更新任务数据的任务状态
	 * 
	 * @param taskId 任务ID
	 * @param status 任务状态
	 */
	void updateTaskDataOfTaskStatus(String taskId, String status);

	/**
	 * 更新任务数据的任务状态
	 * 
	 * @param taskId 任务ID
	 * @param status 任务状态
	 * @param userId 处理人
	 */
	void updateTaskDataOfTaskStatus(String taskId, String status, String userId);

	/**
	 * 更新流程实例下任务数据的实例状态
	 * 
	 * @param instIds 流程实例ID
	 * @param instStatus 实例状态
	 */
	void updateTaskDataOfInstStatus(List<String> instIds, String instStatus);

	/**
	 * 更新流程引擎实例下任务数据的实例状态
	 * 
	 * @param bpmnInstId 流程引擎的流程实例ID
	 * @param instStatus 实例状态
	 */
	void updateTaskDataOfInstStatusByBpmInstId(String bpmnInstId, String instStatus);

	/**
	 * 删除任务数据
	 * 
	 * @param taskIds 任务ID
	 */
	void removeTaskDatas(List<String> taskIds);

	/**
	 * 删除流程实例下某状态的任务数据，排除指定任务
	 * 
	 * @param instIds 流程实例ID
	 * @param taskStatus 任务状态
	 * @param excludeTaskId 排除的任务ID
	 */
	void removeTaskDatas(List<String> instIds, String taskStatus, String excludeTaskId);
}
