/*
 * Lists process operation types, each pairing a camelCase key with a Chinese display label.
 * Several keys, such as agree, reject and manualEnd, also appear in NodeStatus. There is no lookup
 * by key here, so callers compare getKey themselves.
 */
package com.lc.ibps.bpmn.api.constant;

/**
 * 流程操作类型（操作日志的类型，任务动作名称亦使用其key）
 */
public enum BpmOperTypeEnum {

	/** 同意 */
	AGREE("agree", "同意"),
	/** 反对 */
	OPPOSE("oppose", "反对"),
	/** 弃权 */
	ABANDON("abandon", "弃权"),
	/** 驳回 */
	REJECT("reject", "驳回"),
	/** 驳回上一步 */
	REJECT_TO_PREVIOUS("rejectToPrevious", "驳回上一步"),
	/** 驳回发起人 */
	REJECT_TO_START("rejectToStart", "驳回发起人"),
	/** 挂起 */
	SUSPEND("suspend", "挂起"),
	/** 恢复 */
	RECOVER("recover", "恢复"),
	/** 人工终止 */
	MANUAL_END("manualEnd", "人工终止"),
	/** 删除实例 */
	DROP_INST("dropInst", "删除实例"),
	/** 保存草稿 */
	SAVE_DRAFT("saveDraft", "保存草稿"),
	/** 清除数据 */
	CLEAN_DATA("cleanData", "清除数据");

	private final String key;
	private final String value;

	BpmOperTypeEnum(String key, String value) {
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
