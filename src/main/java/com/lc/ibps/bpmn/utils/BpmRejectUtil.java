package com.lc.ibps.bpmn.utils;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.bpmn.api.constant.NodeType;
import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;

/**
 * 驳回、撤回的校验
 */
public class BpmRejectUtil {

	/**
	 * 找不到可回退的执行时：节点不存在则不能回退；节点前面只有开始节点（第一个任务节点）则无处可回退
	 */
	public static void rejectContinueException(IBpmNodeDefine node) {
		if (node == null) {
			throw new BaseException(StateEnum.ERROR_BPMN_REJECT_TASK.getCode(), StateEnum.ERROR_BPMN_REJECT_TASK.getText());
		}
		for (IBpmNodeDefine incoming : node.getIncomingNodeList()) {
			if (!NodeType.START.equals(incoming.getType())) {
				return;
			}
		}
		throw new BaseException(StateEnum.ERROR_BPMN_REJECT_FIRST_NODE_OR_THE_NODE_NOT_APPROVE.getCode(),
				StateEnum.ERROR_BPMN_REJECT_FIRST_NODE_OR_THE_NODE_NOT_APPROVE.getText());
	}
}
