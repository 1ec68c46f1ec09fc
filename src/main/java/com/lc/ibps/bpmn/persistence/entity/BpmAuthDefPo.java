/*
 * Persistence object linking an authorization to one process definition and the rights it grants
 * there. It has a String identifier from AbstractPo.
 */
package com.lc.ibps.bpmn.persistence.entity;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;

/**
 * 流程授权的定义 对象（表 IBPS_BPM_AUTH_DEF）
 */
public class BpmAuthDefPo extends AbstractPo<String> {

	private static final long serialVersionUID = 1L;

	/** 授权ID */
	protected String authId;
	/** 流程定义Key */
	protected String defKey;
	/** 流程名称 */
	protected String defName;
	/** 授予的权限类型，逗号分隔：start、instance、task ... */
	protected String rights;

	/**
	 * Links the row to its parent authorization, so several definitions can share one
	 * authorization.
	 */
	public String getAuthId() {
		return authId;
	}

	public void setAuthId(String authId) {
		this.authId = authId;
	}

	public String getDefKey() {
		return defKey;
	}

	public void setDefKey(String defKey) {
		this.defKey = defKey;
	}

	public String getDefName() {
		return defName;
	}

	public void setDefName(String defName) {
		this.defName = defName;
	}

	/**
	 * Holds all rights in one comma-separated string. Checking for a single right such as task
	 * requires splitting the value, not a plain substring test.
	 */
	public String getRights() {
		return rights;
	}

	public void setRights(String rights) {
		this.rights = rights;
	}
}
