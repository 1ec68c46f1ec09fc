/*
 * Lists the task actions, each with a lookup key and a display label. fromKey matches keys
 * exactly, and fromActionName maps task action names onto these types.
 */
package com.lc.ibps.bpmn.api.constant;

import com.lc.ibps.base.core.util.string.StringUtil;

/**
 * 任务动作类型
 */
public enum ActionType {

	/** 审批（同意、反对、弃权） */
	APPROVE("approve", "审批"),
	/** 驳回指定节点 */
	REJECT("reject", "驳回"),
	/** 驳回上一步 */
	REJECT_TO_PREVIOUS("rejectToPrevious", "驳回上一步"),
	/** 驳回发起人 */
	REJECT_TO_START("rejectToStart", "驳回发起人"),
	/** 撤销 */
	REVOKE("revoke", "撤销"),
	/** 挂起 */
	SUSPEND("suspend", "挂起"),
	/** 恢复 */
	RECOVER("recover", "恢复"),
	/** 终止流程 */
	END_PROCESS("endProcess", "终止流程");

	private final String key;
	private final String value;

	ActionType(String key, String value) {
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
	 * 根据key获取动作类型
	 * 
	 * @param key
	 * @return 找不到时返回null
	 */
	public static ActionType fromKey(String key) {
		for (ActionType type : values()) {
			// The enum's own key is the receiver, so a null argument returns null without an
			// exception.
			if (type.getKey().equals(key)) {
				return type;
			}
		}
		return null;
	}

	/**
	 * 根据任务的动作名称（{@link BpmOperTypeEnum} 的key）获取动作类型：
	 * 同意、反对、弃权以及空动作都属于审批，人工终止为终止流程，其余按同名key对应。
	 * 
	 * @param actionName
	 * @return
	 */
	public static ActionType fromActionName(String actionName) {
		if (StringUtil.isBlank(actionName)
				|| BpmOperTypeEnum.AGREE.getKey().equals(actionName)
				|| BpmOperTypeEnum.OPPOSE.getKey().equals(actionName)
				|| BpmOperTypeEnum.ABANDON.getKey().equals(actionName)) {
			return APPROVE;
		}
		if (BpmOperTypeEnum.MANUAL_END.getKey().equals(actionName)) {
			return END_PROCESS;
		}
		ActionType type = fromKey(actionName);
		// Unmatched names fall back to APPROVE, so this method never returns null. For example,
		// "rejectToStart" gives REJECT_TO_START and "foo" gives APPROVE.
		return type == null ? APPROVE : type;
	}
}
