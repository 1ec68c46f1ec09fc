package com.lc.ibps.bpmn.api.model.define;

/**
 * 流程定义
 */
public interface IBpmDefine {

	/**
	 * 流程定义ID
	 */
	String getDefId();

	/**
	 * 流程定义Key
	 */
	String getDefKey();

	/**
	 * 流程名称
	 */
	String getName();

	/**
	 * 分类ID
	 */
	String getTypeId();

	/**
	 * 状态：draft、deploy、suspend、forbidden ...
	 */
	String getStatus();

	/**
	 * 测试状态：test、run
	 */
	String getTestStatus();

	/**
	 * 版本号
	 */
	Integer getVersion();

	/**
	 * 设计器的流程定义XML
	 */
	String getDefXml();

	void setDefXml(String defXml);

	/**
	 * 发布到引擎的BPMN XML
	 */
	String getBpmnXml();

	/**
	 * 引擎的流程定义ID
	 */
	String getBpmnDefId();

	/**
	 * 引擎的部署ID
	 */
	String getBpmnDeployId();

	/**
	 * 父流程定义ID（子流程用）
	 */
	String getParentDefId();
}
