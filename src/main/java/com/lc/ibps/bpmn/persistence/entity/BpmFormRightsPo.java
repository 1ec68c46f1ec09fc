/*
 * Stores one form permission entry for a definition or node, adding the definition key, a rights
 * type and a permission string to the inherited ids; nothing here checks that key and id name the
 * same definition.
 */
package com.lc.ibps.bpmn.persistence.entity;

/**
 * 表单权限 对象（表 IBPS_BPM_FORM_RIGHTS）
 */
public class BpmFormRightsPo extends BpmDefNodePo {

	private static final long serialVersionUID = 1L;

	/**
	 * 流程定义Key
	 */
	protected String procDefKey;
	/**
	 * 权限类型
	 */
	protected String rightsType;
	/**
	 * 权限内容（JSON）
	 */
	protected String permission;

	public String getProcDefKey() {
		return procDefKey;
	}

	public void setProcDefKey(String procDefKey) {
		this.procDefKey = procDefKey;
	}

	public String getRightsType() {
		return rightsType;
	}

	public void setRightsType(String rightsType) {
		this.rightsType = rightsType;
	}

	public String getPermission() {
		return permission;
	}

	public void setPermission(String permission) {
		this.permission = permission;
	}
}
