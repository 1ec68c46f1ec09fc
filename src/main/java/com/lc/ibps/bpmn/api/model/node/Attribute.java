/*
 * Serializable name and value string pair carrying one attribute. Both fields are mutable and may
 * be null, and the no-argument constructor leaves both null.
 */
package com.lc.ibps.bpmn.api.model.node;

import java.io.Serializable;

/**
 * 名称-值形式的属性
 */
public class Attribute implements Serializable {

	private static final long serialVersionUID = -2291207516470478536L;

	/** 属性名 */
	private String name;

	/** 属性值 */
	private String value;

	public Attribute() {
	}

	public Attribute(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
