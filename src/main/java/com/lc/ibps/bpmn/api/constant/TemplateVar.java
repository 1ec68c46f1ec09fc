package com.lc.ibps.bpmn.api.constant;

/**
 * 消息模板变量（地址类变量的key同时是其配置项名）
 */
public enum TemplateVar {

	/** 系统地址 */
	BASE_URL("baseUrl", "系统地址"),
	/** 企业微信地址 */
	WECHAT_BASE_URL("wechatBaseUrl", "企业微信地址"),
	/** 钉钉地址 */
	DINGTALK_BASE_URL("dingTalkBaseUrl", "钉钉地址"),
	/** 任务标题 */
	TASK_SUBJECT("taskSubject", "任务标题"),
	/** 任务ID */
	TASK_ID("taskId", "任务ID"),
	/** 原因 */
	CAUSE("cause", "原因"),
	/** 动作名称 */
	ACTION_NAME("actionName", "动作名称");

	private final String key;
	private final String value;

	TemplateVar(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
