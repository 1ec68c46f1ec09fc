/*
 * Implements CurrentContext by reading the user id from ContextUtil's thread context, which gives
 * null when no context is set.
 */
package com.lc.ibps.base.web.context;

import com.lc.ibps.api.base.context.CurrentContext;

import org.springframework.stereotype.Component;

/**
 * 以 ContextUtil 为来源的当前上下文
 */
@Component
public class DefaultCurrentContext implements CurrentContext {

	@Override
	public String getCurrentUserId() {
		return ContextUtil.getCurrentUserId();
	}
}
