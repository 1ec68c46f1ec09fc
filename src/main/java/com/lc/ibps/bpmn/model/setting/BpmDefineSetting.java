/*
 * Root of a process design setting built from the designer's JSON: one global block plus a list of
 * node blocks, matched by property name. Both start non-null, empty or default.
 */
package com.lc.ibps.bpmn.model.setting;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 流程设计的配置（由设计器的配置JSON构造，JSON的key即属性名）
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BpmDefineSetting implements Serializable {

	private static final long serialVersionUID = -1063735426155707433L;

	/** 全局配置 */
	private BpmDefineGlobal global = new BpmDefineGlobal();

	/** 节点配置 */
	private List<BpmDefineNode> nodes = new ArrayList<BpmDefineNode>();

	public BpmDefineGlobal getGlobal() {
		return global;
	}

	/**
	 * Accepts null, which drops the default instance created at construction.
	 */
	public void setGlobal(BpmDefineGlobal global) {
		this.global = global;
	}

	public List<BpmDefineNode> getNodes() {
		return nodes;
	}

	public void setNodes(List<BpmDefineNode> nodes) {
		this.nodes = nodes;
	}
}
