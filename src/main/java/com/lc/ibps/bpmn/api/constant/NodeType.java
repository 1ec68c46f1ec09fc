/*
 * Node kinds keyed by element type name, with a case-insensitive fromKey lookup and a toString
 * that returns the key.
 */
package com.lc.ibps.bpmn.api.constant;

/**
 * 节点类型，key为BPMN元素的种类
 */
public enum NodeType {

	/** 开始事件 */
	START("startEvent", "开始节点"),
	/** 结束事件 */
	END("endEvent", "结束节点"),
	/** 用户任务 */
	USERTASK("userTask", "用户任务"),
	/** 会签任务（多实例用户任务） */
	SIGNTASK("signTask", "会签任务"),
	/** 排他网关 */
	EXCLUSIVEGATEWAY("exclusiveGateway", "排他网关"),
	/** 并行网关 */
	PARALLELGATEWAY("parallelGateway", "并行网关"),
	/** 包容网关 */
	INCLUSIVEGATEWAY("inclusiveGateway", "包容网关"),
	/** 内嵌子流程 */
	SUBPROCESS("subProcess", "子流程"),
	/** 调用活动（外部子流程） */
	CALLACTIVITY("callActivity", "外部子流程");

	private final String key;
	private final String value;

	NodeType(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	/**
	 * 根据key（忽略大小写）获取节点类型
	 * 
	 * @param key
	 * @return 找不到时返回null
	 */
	public static NodeType fromKey(String key) {
		for (NodeType type : values()) {
			// "USERTASK" and "usertask" both resolve to USERTASK; unknown or null keys return
			// null.
			if (type.getKey().equalsIgnoreCase(key)) {
				return type;
			}
		}
		return null;
	}

	/**
	 * 字符串形式即key
	 */
	@Override
	public String toString() {
		// String concatenation therefore gives "userTask", while name() and valueOf still use
		// constant names such as USERTASK.
		return key;
	}
}
