/*
 * Holds one simulated flow path as two parallel lists of node IDs and names, filled in visiting
 * order by addNode.
 */
package com.lc.ibps.bpmn.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 流程路径模拟的结果：一条路径经过的节点
 */
public class FlowPathSimulationResultVo implements Serializable {

	private static final long serialVersionUID = -6271957325911386374L;

	/** 节点ID，按经过的顺序 */
	private List<String> nodeIds = new ArrayList<String>();

	/** 节点名称，与节点ID一一对应 */
	private List<String> nodeNames = new ArrayList<String>();

	/**
	 * 在路径末尾加入节点
	 * 
	 * @param nodeId
	 * @param nodeName
	 */
	public void addNode(String nodeId, String nodeName) {
		// Both lists grow together, so index i of each describes the same node. The setters
		// replace one list alone, leaving equal lengths to the caller.
		nodeIds.add(nodeId);
		nodeNames.add(nodeName);
	}

	public List<String> getNodeIds() {
		return nodeIds;
	}

	public void setNodeIds(List<String> nodeIds) {
		this.nodeIds = nodeIds;
	}

	public List<String> getNodeNames() {
		return nodeNames;
	}

	public void setNodeNames(List<String> nodeNames) {
		this.nodeNames = nodeNames;
	}
}
