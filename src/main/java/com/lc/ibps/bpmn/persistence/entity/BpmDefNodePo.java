/*
 * Abstract base for records tied to a process definition and, optionally, one of its nodes; it
 * adds procDefId and nodeId with plain accessors, which subclasses such as BpmFormRightsPo
 * inherit.
 */
package com.lc.ibps.bpmn.persistence.entity;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;

/**
 * 流程定义附属数据的公共字段：流程定义ID、节点ID（列 PROC_DEF_ID_、NODE_ID_；节点ID为空即全局数据）
 */
public abstract class BpmDefNodePo extends AbstractPo<String> {

	private static final long serialVersionUID = 1L;

	protected String procDefId;
	protected String nodeId;

	public String getProcDefId() {
		return procDefId;
	}

	public void setProcDefId(String procDefId) {
		this.procDefId = procDefId;
	}

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}
}
