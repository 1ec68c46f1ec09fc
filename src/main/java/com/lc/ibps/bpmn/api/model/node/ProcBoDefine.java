/*
 * Serializable description of the business object bound to a process: its key, name, version and
 * how its data is saved. The three-argument constructor does not set the name, so it stays null
 * until setName is called. The version is a boxed Integer and can be null.
 */
package com.lc.ibps.bpmn.api.model.node;

import java.io.Serializable;

/**
 * 流程绑定的业务对象定义
 */
public class ProcBoDefine implements Serializable {

	private static final long serialVersionUID = 8104657265436911874L;

	/** 业务对象编码 */
	private String key;

	/** 业务对象名称 */
	private String name;

	/** 业务对象版本 */
	private Integer version;

	/** 数据保存方式 */
	private String saveType;

	public ProcBoDefine() {
	}

	public ProcBoDefine(String key, Integer version, String saveType) {
		this.key = key;
		this.version = version;
		this.saveType = saveType;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getVersion() {
		return version;
	}

	public void setVersion(Integer version) {
		this.version = version;
	}

	public String getSaveType() {
		return saveType;
	}

	public void setSaveType(String saveType) {
		this.saveType = saveType;
	}
}
