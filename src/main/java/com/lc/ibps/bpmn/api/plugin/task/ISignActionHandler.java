package com.lc.ibps.bpmn.api.plugin.task;

import com.lc.ibps.bpmn.api.cmd.TaskFinishCmd;
import com.lc.ibps.bpmn.api.model.delegate.BpmDelegateExecution;

/**
 * 会签动作处理器：按动作类型计算会签是否完成
 */
public interface ISignActionHandler {

	/**
	 * 处理会签任务的动作
	 * 
	 * @param taskFinishCmd 任务完成命令
	 * @param bpmDelegateExecution 会签节点的执行实例
	 * @param userId 当前用户
	 * @return 会签结果
	 */
	SignRes handleByActionType(TaskFinishCmd taskFinishCmd, BpmDelegateExecution bpmDelegateExecution, String userId);
}
