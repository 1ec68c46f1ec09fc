/*
 * Records one node that a definition or node may jump to, keeping the target's id and name side by
 * side; the two are set separately and nothing keeps them in step.
 */
package com.lc.ibps.bpmn.persistence.entity;

/**
 * 流程跳转范围 对象（表 IBPS_BPM_DEFINE_JUMP_RANGE）
 */
public class BpmDefineJumpRangePo extends BpmDefNodePo {

	private static final long serialVersionUID = 1L;

	/** 可跳转到的节点ID */
	protected String jumpNodeId;
	/** 可跳转到的节点名称 */
	protected String jumpNodeName;

	public String getJumpNodeId() {
		return jumpNodeId;
	}

	public void setJumpNodeId(String jumpNodeId) {
		this.jumpNodeId = jumpNodeId;
	}

	public String getJumpNodeName() {
		return jumpNodeName;
	}

	public void setJumpNodeName(String jumpNodeName) {
		this.jumpNodeName = jumpNodeName;
	}
}
