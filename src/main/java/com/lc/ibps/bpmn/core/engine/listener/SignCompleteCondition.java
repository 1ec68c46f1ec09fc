/*
 * Serves as the bean behind the countersign completion expression: it wraps the engine execution
 * in DefaultBpmDelegateExecution and leaves the decision to the injected SignCompleteService.
 */
package com.lc.ibps.bpmn.core.engine.listener;

import com.lc.ibps.bpmn.api.service.SignCompleteService;

import org.activiti.engine.delegate.DelegateExecution;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 会签完成条件：流程定义的 ${signCompleteCondition.isComplete(execution)} 调用
 */
@Component("signCompleteCondition")
public class SignCompleteCondition {

	private SignCompleteService signCompleteService;

	@Autowired
	public void setSignCompleteService(SignCompleteService signCompleteService) {
		this.signCompleteService = signCompleteService;
	}

	public boolean isComplete(DelegateExecution execution) {
		// The boolean goes back to the engine unchanged, and true ends the multi-instance round.
		return signCompleteService.isComplete(new DefaultBpmDelegateExecution(execution));
	}
}
