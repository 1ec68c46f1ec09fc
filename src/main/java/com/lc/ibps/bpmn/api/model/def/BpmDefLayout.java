/*
 * Serializable model of a process diagram's geometry: the overall width and height, plus one
 * NodeLayout per node giving its ID, name, type, position and size. Both classes are plain getter
 * and setter beans with no validation, so numbers pass through unchanged. The node list starts
 * empty rather than null.
 */
package com.lc.ibps.bpmn.api.model.def;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 流程图的布局（取自设计文件的BPMNDI）
 */
public class BpmDefLayout implements Serializable {

	private static final long serialVersionUID = -8516263938941327154L;

	/** 流程定义ID */
	private String defId;

	/** 流程定义名称 */
	private String name;

	/** 图的宽度 */
	private float width;

	/** 图的高度 */
	private float height;

	/** 节点布局 */
	private List<NodeLayout> nodes = new ArrayList<NodeLayout>();

	public String getDefId() {
		return defId;
	}

	public void setDefId(String defId) {
		this.defId = defId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public float getWidth() {
		return width;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	/**
	 * Returns the live list, so callers can add nodes in place; it is null only if setNodes was
	 * given null.
	 */
	public List<NodeLayout> getNodes() {
		return nodes;
	}

	/**
	 * Stores the reference without copying, so later changes to the caller's list show up here.
	 */
	public void setNodes(List<NodeLayout> nodes) {
		this.nodes = nodes;
	}

	/**
	 * 节点的位置和大小
	 */
	public static class NodeLayout implements Serializable {

		private static final long serialVersionUID = 6233880478404916380L;

		/**
		 * Node fields keep Java defaults until set: null strings, and 0.0 for the coordinates and
		 * sizes.
		 */
		private String nodeId;

		private String name;

		private String nodeType;

		private float x;

		private float y;

		private float width;

		private float height;

		public String getNodeId() {
			return nodeId;
		}

		public void setNodeId(String nodeId) {
			this.nodeId = nodeId;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getNodeType() {
			return nodeType;
		}

		public void setNodeType(String nodeType) {
			this.nodeType = nodeType;
		}

		public float getX() {
			return x;
		}

		public void setX(float x) {
			this.x = x;
		}

		public float getY() {
			return y;
		}

		public void setY(float y) {
			this.y = y;
		}

		public float getWidth() {
			return width;
		}

		public void setWidth(float width) {
			this.width = width;
		}

		public float getHeight() {
			return height;
		}

		public void setHeight(float height) {
			this.height = height;
		}
	}
}
