/*
 * Adapts an engine execution to the project's execution interface, passing the instance id,
 * current node id and variable access straight through to it. Only multiInstanceType reaches into
 * engine internals. It holds the execution it was built with and nothing else.
 */
package com.lc.ibps.bpmn.core.engine.listener;

import com.lc.ibps.bpmn.api.constant.MultiInstanceType;
import com.lc.ibps.bpmn.api.model.delegate.BpmDelegateExecution;

import org.activiti.engine.delegate.DelegateExecution;
import org.activiti.engine.impl.persistence.entity.ExecutionEntity;

/**
 * 流程引擎执行实例的包装
 */
public class DefaultBpmDelegateExecution implements BpmDelegateExecution {

	private final DelegateExecution execution;

	public DefaultBpmDelegateExecution(DelegateExecution execution) {
		this.execution = execution;
	}

	@Override
	public String getBpmnInstId() {
		return execution.getProcessInstanceId();
	}

	@Override
	public String getNodeId() {
		return execution.getCurrentActivityId();
	}

	@Override
	public Object getVariable(String name) {
		return execution.getVariable(name);
	}

	@Override
	public void setVariable(String name, Object value) {
		execution.setVariable(name, value);
	}

	@Override
	public void removeVariable(String name) {
		execution.removeVariable(name);
	}

	/**
	 * 引擎解析多实例节点时记下的类型（sequential、parallel）
	 */
	@Override
	public MultiInstanceType multiInstanceType() {
		// Casts to ExecutionEntity to reach the current activity; when the multiInstance property
		// is absent the node is not multi-instance and null is returned.
		Object type = ((ExecutionEntity) execution).getActivity().getProperty("multiInstance");
		return type == null ? null : MultiInstanceType.fromKey(type.toString());
	}
}
