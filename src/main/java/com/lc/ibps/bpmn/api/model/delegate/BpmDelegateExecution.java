/*
 * Wraps an engine execution. It exposes the instance and node IDs, its variables for reading,
 * writing and removal, and the node's multi-instance type.
 */
package com.lc.ibps.bpmn.api.model.delegate;

import com.lc.ibps.bpmn.api.constant.MultiInstanceType;

/**
 * 流程引擎执行实例的包装
 */
public interface BpmDelegateExecution {

	/** 流程引擎的流程实例ID */
	String getBpmnInstId();

	/** 当前节点ID */
	String getNodeId();

	Object getVariable(String name);

	void setVariable(String name, Object value);

	void removeVariable(String name);

	/**
	 * 当前节点的多实例类型，非多实例节点返回null
	 */
	MultiInstanceType multiInstanceType();
}
