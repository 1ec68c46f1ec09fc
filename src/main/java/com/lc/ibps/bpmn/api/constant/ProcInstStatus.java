package com.lc.ibps.bpmn.api.constant;

/**
 * 流程实例状态
 */
public enum ProcInstStatus {

	/** 草稿 */
	STATUS_DRAFT("draft", "草稿"),
	/** 运行中 */
	STATUS_RUNNING("running", "运行中"),
	/** 挂起 */
	STATUS_SUSPEND("suspend", "挂起"),
	/** 结束 */
	STATUS_END("end", "结束"),
	/** 人工终止 */
	STATUS_MANUAL_END("manualend", "人工终止");

	private final String key;
	private final String value;

	ProcInstStatus(String key, String value) {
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
	public static ProcInstStatus fromKey(String key) {
		for (ProcInstStatus status : values()) {
			if (status.getKey().equals(key)) {
				return status;
			}
		}
		return null;
	}
}
