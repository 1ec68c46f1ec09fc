/*
 * Node definition for a call activity. Both constructors fix the type to CALLACTIVITY, and
 * flowKey, which names the definition to call, stays null with the no-argument constructor.
 */
package com.lc.ibps.bpmn.api.model.node;

import com.lc.ibps.bpmn.api.constant.NodeType;

/**
 * 调用活动（外部子流程）节点定义
 */
public class CallActivityNodeDefine extends BaseNodeDefine {

	private static final long serialVersionUID = -1545071364286622592L;

	/** 调用的流程定义Key（callActivity@calledElement） */
	private String flowKey;

	public CallActivityNodeDefine() {
		setType(NodeType.CALLACTIVITY);
	}

	public CallActivityNodeDefine(String nodeId, String name, String flowKey) {
		super(nodeId, name, NodeType.CALLACTIVITY);
		this.flowKey = flowKey;
	}

	public String getFlowKey() {
		return flowKey;
	}

	public void setFlowKey(String flowKey) {
		this.flowKey = flowKey;
	}
}
