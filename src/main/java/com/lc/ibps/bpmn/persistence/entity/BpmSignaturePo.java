/*
 * Adds one signing-mode string to the node-level fields inherited from BpmDefNodePo, exposed
 * through a plain getter and setter.
 */
package com.lc.ibps.bpmn.persistence.entity;

/**
 * 签署设置 对象（表 IBPS_BPM_SIGNATURE）
 */
public class BpmSignaturePo extends BpmDefNodePo {

	private static final long serialVersionUID = 1L;

	/** 签署方式 */
	protected String signType;

	public String getSignType() {
		return signType;
	}

	public void setSignType(String signType) {
		this.signType = signType;
	}
}
