package com.lc.ibps.bpmn.api.model.form;

import com.fasterxml.jackson.annotation.JsonCreator;

/**
 * 表单类型
 */
public enum FormCategory {

	/** 在线表单 */
	INNER("inner"),
	/** URL表单 */
	URL_LOAD("urlLoad"),
	/** 框架页面表单 */
	FRAME("frame"),
	/** 无表单 */
	NONE("none");

	private final String key;

	FormCategory(String key) {
		this.key = key;
	}

	/**
	 * 表单类型值（设计文件中 form@type 的值）
	 */
	public String value() {
		return key;
	}

	/**
	 * 根据值或枚举名（忽略大小写，如 inner、urlLoad、url_load）获取表单类型，JSON 反序列化也用它
	 * 
	 * @param value
	 * @return 找不到时返回null
	 */
	@JsonCreator
	public static FormCategory fromValue(String value) {
		for (FormCategory category : values()) {
			if (category.key.equalsIgnoreCase(value) || category.name().equalsIgnoreCase(value)) {
				return category;
			}
		}
		return null;
	}
}
