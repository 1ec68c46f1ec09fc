/*
 * Node definition for an embedded subprocess. Both constructors set the type to SUBPROCESS, and
 * the nested process model is attached afterwards through setBpmChildProcDefine; it stays null
 * until then.
 */
package com.lc.ibps.bpmn.api.model.node;

import com.lc.ibps.bpmn.api.constant.NodeType;
import com.lc.ibps.bpmn.api.model.define.IBpmProcDefine;

/**
 * 内嵌子流程节点定义
 */
public class SubProcNodeDefine extends BaseNodeDefine {

	private static final long serialVersionUID = 3457410532689117309L;

	/** 子流程中的节点模型 */
	private IBpmProcDefine<?> bpmChildProcDefine;

	public SubProcNodeDefine() {
		setType(NodeType.SUBPROCESS);
	}

	public SubProcNodeDefine(String nodeId, String name) {
		super(nodeId, name, NodeType.SUBPROCESS);
	}

	public IBpmProcDefine<?> getBpmChildProcDefine() {
		return bpmChildProcDefine;
	}

	public void setBpmChildProcDefine(IBpmProcDefine<?> bpmChildProcDefine) {
		this.bpmChildProcDefine = bpmChildProcDefine;
	}
}
