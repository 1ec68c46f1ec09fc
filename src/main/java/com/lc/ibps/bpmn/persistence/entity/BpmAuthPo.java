/*
 * Holds one grant record: a name, the kind and id of the owner it applies to, and a list of
 * BpmAuthDefPo entries carried with it. The list starts empty, so callers can add to it without a
 * null check.
 */
package com.lc.ibps.bpmn.persistence.entity;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;

import java.util.ArrayList;
import java.util.List;

/**
 * 流程授权 对象（表 IBPS_BPM_AUTH）
 */
public class BpmAuthPo extends AbstractPo<String> {

	private static final long serialVersionUID = 1L;

	/** 授权名称 */
	protected String name;
	/** 被授权者类型：employee、org、role、position、group */
	protected String ownerType;
	/** 被授权者ID */
	protected String ownerId;
	/** 授权的流程定义（非表字段） */
	protected List<BpmAuthDefPo> authDefs = new ArrayList<BpmAuthDefPo>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOwnerType() {
		return ownerType;
	}

	public void setOwnerType(String ownerType) {
		this.ownerType = ownerType;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public List<BpmAuthDefPo> getAuthDefs() {
		return authDefs;
	}

	/**
	 * The setter replaces the list reference outright, so passing null makes getAuthDefs return
	 * null from then on.
	 */
	public void setAuthDefs(List<BpmAuthDefPo> authDefs) {
		this.authDefs = authDefs;
	}
}
