/*
 * Read-only view of the current user's identity, account, name and super flag.
 */
package com.lc.ibps.api.base.model;

/**
 * 当前用户
 */
public interface User {

	String getUserId();

	String getAccount();

	String getFullname();

	boolean isSuper();
}
