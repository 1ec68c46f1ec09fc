/*
 * Constants for the keys of an employee attribute map; getKey gives the literal key string.
 */
package com.lc.ibps.common.constant;

/**
 * 员工信息的键（组织服务 transfer 返回的每个员工 Map 中的键）
 */
public enum EmployeeVar {

	ID("id"),
	ACCOUNT("account"),
	NAME("name"),
	MOBILE("mobile"),
	MAIL("email"),
	WECHAT("wcAccount"),
	DING_TALK("ddAccount");

	private final String key;

	EmployeeVar(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}
}
