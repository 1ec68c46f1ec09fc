/*
 * Single-method contract that returns the current user's id as a string.
 */
package com.lc.ibps.api.base.context;

/**
 * 当前上下文
 */
public interface CurrentContext {

	String getCurrentUserId();
}
