/*
 * One supervisor under a supervision setting. The supervisor is named by an id, a type and an
 * alias. BpmTaskSupervisePo collects these rows in its user list.
 */
package com.lc.ibps.bpmn.persistence.entity;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;

/**
 * 督办人 对象（表 IBPS_BPM_TASK_SUPERVISE_USER）
 */
public class BpmTaskSuperviseUserPo extends AbstractPo<String> {

	private static final long serialVersionUID = 1L;

	/**
	 * 督办设置ID
	 */
	protected String superviseId;
	/**
	 * 督办人ID
	 */
	protected String partyId;
	/**
	 * 督办人类型
	 */
	protected String partyType;
	/**
	 * 督办人别名
	 */
	protected String partyAlias;

	public String getSuperviseId() {
		return superviseId;
	}

	public void setSuperviseId(String superviseId) {
		this.superviseId = superviseId;
	}

	/**
	 * partyId is read according to partyType. partyAlias is stored as extra text with no check
	 * that it matches the id.
	 */
	public String getPartyId() {
		return partyId;
	}

	public void setPartyId(String partyId) {
		this.partyId = partyId;
	}

	public String getPartyType() {
		return partyType;
	}

	public void setPartyType(String partyType) {
		this.partyType = partyType;
	}

	public String getPartyAlias() {
		return partyAlias;
	}

	public void setPartyAlias(String partyAlias) {
		this.partyAlias = partyAlias;
	}
}
