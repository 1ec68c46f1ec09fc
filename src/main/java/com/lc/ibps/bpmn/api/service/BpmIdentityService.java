package com.lc.ibps.bpmn.api.service;

import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.api.model.task.IBpmTask;

import java.util.List;
import java.util.Map;

/**
 * 流程人员服务：计算节点的处理人
 */
public interface BpmIdentityService {

	/**
	 * 构造计算人员用的变量（流程变量、发起人等）
	 * 
	 * @param instId 流程实例ID
	 * @return
	 */
	Map<String, Object> createVariableMap(String instId);

	/**
	 * 按节点配置计算节点的处理人
	 * 
	 * @param variables 变量
	 * @param startUserId 发起人
	 * @param defId 流程定义ID
	 * @param instId 流程实例ID
	 * @param nodeId 节点ID
	 * @param runtimePreview 是否运行时预览
	 * @param preview 是否预览
	 * @return
	 */
	List<BpmIdentity> findByDefIdNodeIdData(Map<String, Object> variables, String startUserId, String defId,
			String instId, String nodeId, boolean runtimePreview, boolean preview);

	/**
	 * 获取任务的处理人（候选人）
	 * 
	 * @param bpmTask
	 * @return
	 */
	List<BpmIdentity> getByBpmTask(IBpmTask bpmTask);

	/**
	 * 获取任务的处理人列表（含已展开的用户）
	 * 
	 * @param bpmTask
	 * @return
	 */
	List<BpmIdentity> getListByBpmTask(IBpmTask bpmTask);
}
