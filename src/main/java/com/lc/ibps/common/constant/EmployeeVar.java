package com.lc.ibps.common.constant;

/**
 * 员工信息的键（组织服务 transfer 返回的每个员工 Map 中的键）
 */
public enum EmployeeVar {

	ID("id", "主键"),
	ACCOUNT("account", "账号"),
	NAME("name", "姓名"),
	MOBILE("mobile", "手机"),
	MAIL("email", "邮箱"),
	WECHAT("wcAccount", "微信账号"),
	DING_TALK("ddAccount", "钉钉账号");

	private final String key;

	private final String label;

	EmployeeVar(String key, String label) {
		this.key = key;
		this.label = label;
	}

	public String getKey() {
		return key;
	}

	public String getLabel() {
		return label;
	}
}
