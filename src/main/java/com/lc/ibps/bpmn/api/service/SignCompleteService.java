package com.lc.ibps.bpmn.api.service;

import com.lc.ibps.bpmn.api.model.delegate.BpmDelegateExecution;

/**
 * 会签完成判断服务
 */
public interface SignCompleteService {

	/**
	 * 会签是否完成
	 * 
	 * @param bpmDelegateExecution 会签节点的执行实例
	 * @return
	 */
	boolean isComplete(BpmDelegateExecution bpmDelegateExecution);
}
