package com.lc.ibps.bpmn.api.nat.def;

import java.io.UnsupportedEncodingException;
import java.util.Date;

/**
 * 流程引擎的流程定义服务
 */
public interface NatProDefineService {

	/**
	 * 发布流程
	 * 
	 * @param category 分类
	 * @param name 名称
	 * @param bpmnXml 流程xml
	 * @return 部署ID
	 */
	String deploy(String category, String name, String bpmnXml) throws UnsupportedEncodingException;

	/**
	 * 根据部署ID获取流程引擎的流程定义ID
	 * 
	 * @param deployId
	 * @return
	 */
	String getProcessDefinitionIdByDeployId(String deployId);

	/**
	 * 改写已部署的流程xml，并清除流程引擎的定义缓存
	 * 
	 * @param deployId
	 * @param bpmnXml
	 */
	void writeDefXml(String deployId, String bpmnXml);

	/**
	 * 挂起流程定义
	 * 
	 * @param processDefinitionId 流程引擎的流程定义ID
	 * @param suspendProcessInstances 是否同时挂起流程实例
	 * @param suspensionDate 挂起时间，为空时立即挂起
	 */
	void suspendProcessDefinitionById(String processDefinitionId, boolean suspendProcessInstances, Date suspensionDate);

	/**
	 * 激活流程定义
	 * 
	 * @param processDefinitionId 流程引擎的流程定义ID
	 * @param activateProcessInstances 是否同时激活流程实例
	 * @param activationDate 激活时间，为空时立即激活
	 */
	void activateProcessDefinitionById(String processDefinitionId, boolean activateProcessInstances, Date activationDate);
}
