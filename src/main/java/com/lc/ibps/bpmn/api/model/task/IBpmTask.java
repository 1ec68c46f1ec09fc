package com.lc.ibps.bpmn.api.model.task;

import java.util.Date;

/**
 * 流程任务
 */
public interface IBpmTask {

	/**
	 * 任务ID（引擎的任务ID）
	 */
	String getId();

	/**
	 * 任务名称（节点名称）
	 */
	String getName();

	/**
	 * 流程标题
	 */
	String getSubject();

	/**
	 * 流程定义ID
	 */
	String getProcDefId();

	/**
	 * 流程定义Key
	 */
	String getProcDefKey();

	/**
	 * 流程定义名称
	 */
	String getProcDefName();

	/**
	 * 流程实例ID
	 */
	String getProcInstId();

	/**
	 * 引擎的流程实例ID
	 */
	String getBpmnInstId();

	/**
	 * 引擎的执行ID
	 */
	String getExecId();

	/**
	 * 节点ID
	 */
	String getNodeId();

	/**
	 * 父任务ID
	 */
	String getParentId();

	/**
	 * 创建时间
	 */
	Date getCreateTime();

	/**
	 * 跳过结果
	 */
	SkipResult getSkipResult();

	void setSkipResult(SkipResult skipResult);
}
