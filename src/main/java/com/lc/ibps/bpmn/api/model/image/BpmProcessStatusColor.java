/*
 * Serializable bean that pairs a diagram status key with its display name and color. The
 * no-argument constructor leaves all three null until the setters fill them.
 */
package com.lc.ibps.bpmn.api.model.image;

import java.io.Serializable;

/**
 * 流程图中节点状态的显示颜色
 */
public class BpmProcessStatusColor implements Serializable {

	private static final long serialVersionUID = 2839576380611563016L;

	/** 状态key */
	private String key;

	/** 状态名称 */
	private String value;

	/** 颜色 */
	private String color;

	public BpmProcessStatusColor() {
	}

	/**
	 * Stores the arguments as given, with no check on the color's format.
	 */
	public BpmProcessStatusColor(String key, String value, String color) {
		this.key = key;
		this.value = value;
		this.color = color;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}
}
