package com.lc.ibps.bpmn.api.nat.inst;

import java.util.Map;

/**
 * 流程引擎的流程实例服务
 */
public interface NatProInstService {

	/**
	 * 启动流程实例
	 * 
	 * @param bpmnDefId 流程引擎的流程定义ID
	 * @param businessKey 业务主键
	 * @param variables 流程变量
	 * @param startUser 发起人
	 * @return 流程引擎的流程实例ID
	 */
	String startProcInst(String bpmnDefId, String businessKey, Map<String, Object> variables, String startUser);

	/**
	 * 启动流程实例，从指定节点开始
	 * 
	 * @param bpmnDefId 流程引擎的流程定义ID
	 * @param businessKey 业务主键
	 * @param variables 流程变量
	 * @param startUser 发起人
	 * @param destinations 开始的节点
	 * @return 流程引擎的流程实例ID
	 */
	String startProcInst(String bpmnDefId, String businessKey, Map<String, Object> variables, String startUser, String[] destinations);

	/**
	 * 挂起流程实例
	 * 
	 * @param bpmnInstId 流程引擎的流程实例ID
	 */
	void suspendProcInstById(String bpmnInstId);

	/**
	 * 激活流程实例
	 * 
	 * @param bpmnInstId 流程引擎的流程实例ID
	 */
	void activateProcInstById(String bpmnInstId);

	/**
	 * 结束流程实例
	 * 
	 * @param bpmnInstId 流程引擎的流程实例ID
	 */
	void endProcInst(String bpmnInstId);

	/**
	 * 获取执行实例的变量
	 * 
	 * @param executionId 执行实例ID
	 * @param name 变量名
	 * @return
	 */
	Object getVariable(String executionId, String name);
}
