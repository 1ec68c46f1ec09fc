package com.lc.ibps.bpmn.api.model.node;

import com.lc.ibps.bpmn.api.constant.NodeType;
import com.lc.ibps.bpmn.api.model.define.IBpmProcDefine;

import java.io.Serializable;
import java.util.List;

/**
 * 流程节点定义
 */
public interface IBpmNodeDefine extends Serializable {

	/** 节点ID */
	String getNodeId();

	/** 节点名称 */
	String getName();

	/** 节点类型 */
	NodeType getType();

	/** 进入本节点的节点 */
	List<IBpmNodeDefine> getIncomingNodeList();

	/** 本节点流出到的节点 */
	List<IBpmNodeDefine> getOutgoingNodeList();

	/** 节点所在的流程定义 */
	IBpmProcDefine<?> getBpmProcDefine();
}
