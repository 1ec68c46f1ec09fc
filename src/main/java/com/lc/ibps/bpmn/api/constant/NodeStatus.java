/*
 * Approval node statuses, each with a camelCase key and a Chinese label. Keys such as agree,
 * reject and manualEnd match BpmOperTypeEnum keys. The two sign...Cancel entries record
 * countersign outcomes that cancel the remaining tasks.
 */
package com.lc.ibps.bpmn.api.constant;

/**
 * 节点（审批意见）状态，动作类的状态与任务动作名称同key
 */
public enum NodeStatus {

	/** 发起 */
	START("start", "发起"),
	/** 保存草稿 */
	SAVE_DRAFT("saveDraft", "保存草稿"),
	/** 待审批 */
	PENDING("pending", "待审批"),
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
	/** 撤回 */
	REVOKE("revoke", "撤回"),
	/** 跳过 */
	SKIP("skip", "跳过"),
	/** 人工终止 */
	MANUAL_END("manualEnd", "人工终止"),
	/** 会签通过，其余任务取消 */
	AGREE_SIGN_PASS_CANCEL("signPassCancel", "会签通过取消"),
	/** 会签不通过，其余任务取消 */
	OPPOSE_SIGN_NOT_PASS_CANCEL("signNotPassCancel", "会签不通过取消");

	private final String key;
	private final String value;

	NodeStatus(String key, String value) {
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
	 * 根据key获取状态
	 * 
	 * @param key
	 * @return 找不到时返回null
	 */
	public static NodeStatus fromKey(String key) {
		for (NodeStatus status : values()) {
			// Exact, case-sensitive match, unlike MultiInstanceType and NodeType: "Agree" returns
			// null, and so does a null key.
			if (status.getKey().equals(key)) {
				return status;
			}
		}
		return null;
	}
}
