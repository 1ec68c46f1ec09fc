package com.lc.ibps.bpmn.api.service;

import java.util.Map;

/**
 * 任务管理服务
 */
public interface BpmTaskManagerService {

	/**
	 * 多线程执行流程结束
	 * 
	 * @param taskIds 任务ID，逗号分隔
	 * @param messageType 消息类型
	 * @param cause 结束原因
	 * @param curUser 当前用户
	 * @param ignorePermission 是否忽略权限
	 * @param force 是否强制执行
	 * @param optIp 操作IP
	 * @throws Exception
	 */
	void endProcessByTaskIds(String taskIds, String messageType, String cause, String curUser, Boolean ignorePermission,
			boolean force, String optIp) throws Exception;

	/**
	 * 根据任务结束流程
	 * 
	 * @param taskId 任务ID
	 * @param cause 结束原因
	 * @param curUser 当前用户
	 * @param taskIdInstIdMap key: taskId, value: instId
	 * @param instIdMap 已结束的流程实例
	 * @param ignorePermission 是否忽略权限
	 * @throws Exception
	 */
	void endProcessByTaskId(String taskId, String cause, String curUser, Map<String, String> taskIdInstIdMap,
			Map<String, Integer> instIdMap, Boolean ignorePermission) throws Exception;
}
