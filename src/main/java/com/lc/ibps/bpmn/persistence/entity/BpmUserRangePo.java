/*
 * Extends BpmDefNodePo with one entry in a node's custom user range. The entry is a party id with
 * a type that says whether the id is a person or a group kind.
 */
package com.lc.ibps.bpmn.persistence.entity;

/**
 * 自定义人员范围 对象（表 IBPS_BPM_USER_RANGE）
 */
public class BpmUserRangePo extends BpmDefNodePo {

	private static final long serialVersionUID = 1L;

	/** 人员类型：employee、org、role、position */
	protected String partyType;
	/** 人员或组ID */
	protected String partyId;

	/**
	 * A node with several entries has one row per party. partyType is free text and is not checked
	 * against the listed kinds.
	 */
	public String getPartyType() {
		return partyType;
	}

	public void setPartyType(String partyType) {
		this.partyType = partyType;
	}

	public String getPartyId() {
		return partyId;
	}

	public void setPartyId(String partyId) {
		this.partyId = partyId;
	}
}
