package com.lc.ibps.bpmn.persistence.entity;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;

/**
 * 表单权限 对象（表 IBPS_BPM_FORM_RIGHTS）
 */
public class BpmFormRightsPo extends AbstractPo<String> {

	private static final long serialVersionUID = 1L;

	/**
	 * 流程定义ID
	 */
	protected String procDefId;
	/**
	 * 流程定义Key
	 */
	protected String procDefKey;
	/**
	 * 节点ID
	 */
	protected String nodeId;
	/**
	 * 权限类型
	 */
	protected String rightsType;
	/**
	 * 权限内容（JSON）
	 */
	protected String permission;

	public String getProcDefId() {
		return procDefId;
	}

	public void setProcDefId(String procDefId) {
		this.procDefId = procDefId;
	}

	public String getProcDefKey() {
		return procDefKey;
	}

	public void setProcDefKey(String procDefKey) {
		this.procDefKey = procDefKey;
	}

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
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
