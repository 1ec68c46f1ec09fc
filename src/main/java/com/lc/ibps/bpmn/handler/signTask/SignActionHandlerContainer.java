/*
 * Registry that maps action-type keys to countersign handlers. Only the approve handler is
 * registered, through its setter, and a lookup of any other key throws.
 */
package com.lc.ibps.bpmn.handler.signTask;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.NotRequiredI18nException;
import com.lc.ibps.bpmn.api.constant.ActionType;
import com.lc.ibps.bpmn.api.plugin.task.ISignActionHandler;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 会签动作处理器的容器：按动作类型取处理器
 */
@Component
public class SignActionHandlerContainer {

	/**
	 * Keyed by ActionType key strings; filled once during setter injection and only read after
	 * that.
	 */
	private final Map<String, ISignActionHandler> handlers = new HashMap<String, ISignActionHandler>();

	@Autowired
	public void setSignActionApproveHandler(SignActionApproveHandler handler) {
		handlers.put(ActionType.APPROVE.getKey(), handler);
	}

	public ISignActionHandler getSignActionHandler(String actionType) {
		ISignActionHandler handler = handlers.get(actionType);
		if (handler == null) {
			// An unknown or null action type raises a parameter error naming the action instead of
			// returning null.
			throw new NotRequiredI18nException(StateEnum.ERROR_BPMN_PARAMS_ERRORS.getCode(), "会签任务不支持动作【" + actionType + "】");
		}
		return handler;
	}
}
