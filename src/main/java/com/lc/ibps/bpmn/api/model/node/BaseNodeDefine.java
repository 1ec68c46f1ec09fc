/*
 * Base node definition holding a node's ID, name, type, owning process definition and configured
 * users, plus links to neighbouring nodes. Links are kept as incoming and outgoing lists on each
 * node, and addOutgoingNode updates both sides so the graph stays consistent in both directions.
 * Collections start empty, getters return the live lists, and setters replace them without
 * copying.
 */
package com.lc.ibps.bpmn.api.model.node;

import com.lc.ibps.bpmn.api.constant.NodeType;
import com.lc.ibps.bpmn.api.model.define.IBpmProcDefine;
import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;

import java.util.ArrayList;
import java.util.List;

/**
 * 节点定义的基类（开始、结束、用户任务、网关等直接使用）
 */
public class BaseNodeDefine implements IBpmNodeDefine {

	private static final long serialVersionUID = -4790434693497813424L;

	/** 节点ID */
	private String nodeId;

	/** 节点名称 */
	private String name;

	/** 节点类型 */
	private NodeType type;

	/** 进入本节点的节点 */
	private List<IBpmNodeDefine> incomingNodeList = new ArrayList<IBpmNodeDefine>();

	/** 本节点流出到的节点 */
	private List<IBpmNodeDefine> outgoingNodeList = new ArrayList<IBpmNodeDefine>();

	/** 所在的流程定义 */
	private IBpmProcDefine<?> bpmProcDefine;

	/** 节点配置的人员（ibps:users） */
	private List<BpmIdentity> users = new ArrayList<BpmIdentity>();

	public BaseNodeDefine() {
	}

	public BaseNodeDefine(String nodeId, String name, NodeType type) {
		this.nodeId = nodeId;
		this.name = name;
		this.type = type;
	}

	@Override
	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public NodeType getType() {
		return type;
	}

	public void setType(NodeType type) {
		this.type = type;
	}

	@Override
	public List<IBpmNodeDefine> getIncomingNodeList() {
		return incomingNodeList;
	}

	public void setIncomingNodeList(List<IBpmNodeDefine> incomingNodeList) {
		this.incomingNodeList = incomingNodeList;
	}

	@Override
	public List<IBpmNodeDefine> getOutgoingNodeList() {
		return outgoingNodeList;
	}

	public void setOutgoingNodeList(List<IBpmNodeDefine> outgoingNodeList) {
		this.outgoingNodeList = outgoingNodeList;
	}

	/**
	 * 连接到目标节点：本节点加入目标的进入节点，目标加入本节点的流出节点
	 * 
	 * @param target
	 */
	public void addOutgoingNode(BaseNodeDefine target) {
		// The contains checks make linking idempotent: calling a.addOutgoingNode(b) twice leaves
		// one entry on each side. The checks rely on equals, which is not overridden here, so
		// nodes are compared by identity.
		if (!outgoingNodeList.contains(target)) {
			outgoingNodeList.add(target);
		}
		// Writes directly into the target's own list, so that list must be non-null.
		if (!target.incomingNodeList.contains(this)) {
			target.incomingNodeList.add(this);
		}
	}

	@Override
	public IBpmProcDefine<?> getBpmProcDefine() {
		return bpmProcDefine;
	}

	public void setBpmProcDefine(IBpmProcDefine<?> bpmProcDefine) {
		this.bpmProcDefine = bpmProcDefine;
	}

	public List<BpmIdentity> getUsers() {
		return users;
	}

	public void setUsers(List<BpmIdentity> users) {
		this.users = users;
	}

	@Override
	public String toString() {
		// Example: a node with ID n1 named Review prints as its type, then ":n1(Review)"; a null
		// part prints as null.
		return type + ":" + nodeId + "(" + name + ")";
	}
}
