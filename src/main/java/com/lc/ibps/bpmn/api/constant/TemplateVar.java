/*
 * Enumerates the variables a message template may reference: three address variables plus task
 * subject, task ID, cause and action name, each with its string key.
 */
package com.lc.ibps.bpmn.api.constant;

/**
 * 消息模板变量（地址类变量的key同时是其配置项名）
 */
public enum TemplateVar {

	/** 系统地址 */
	BASE_URL("baseUrl"),
	/** 企业微信地址 */
	WECHAT_BASE_URL("wechatBaseUrl"),
	/** 钉钉地址 */
	DINGTALK_BASE_URL("dingTalkBaseUrl"),
	/** 任务标题 */
	TASK_SUBJECT("taskSubject"),
	/** 任务ID */
	TASK_ID("taskId"),
	/** 原因 */
	CAUSE("cause"),
	/** 动作名称 */
	ACTION_NAME("actionName");

	private final String key;

	TemplateVar(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}
}
