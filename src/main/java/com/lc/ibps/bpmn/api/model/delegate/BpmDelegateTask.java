package com.lc.ibps.bpmn.api.model.delegate;

/**
 * 流程引擎任务的包装
 */
public interface BpmDelegateTask {

	/** 流程引擎的流程实例ID */
	String getProcessInstanceId();
}
