package com.lc.ibps.bpmn.model;

import com.lc.ibps.bpmn.api.model.delegate.BpmDelegateTask;
import com.lc.ibps.bpmn.api.model.task.IBpmTask;

/**
 * 以流程任务包装的流程引擎任务
 */
public class DefaultBpmDelegateTask implements BpmDelegateTask {

	private final IBpmTask task;

	public DefaultBpmDelegateTask(IBpmTask task) {
		this.task = task;
	}

	@Override
	public String getProcessInstanceId() {
		return task.getBpmnInstId();
	}
}
