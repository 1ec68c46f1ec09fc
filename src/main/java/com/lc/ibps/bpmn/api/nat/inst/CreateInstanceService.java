package com.lc.ibps.bpmn.api.nat.inst;

/**
 * 流程引擎启动实例时回调，创建流程实例记录
 */
public interface CreateInstanceService {

	/**
	 * 创建流程实例记录
	 * 
	 * @param bpmnInstId 流程引擎的流程实例ID
	 */
	void create(String bpmnInstId);
}
