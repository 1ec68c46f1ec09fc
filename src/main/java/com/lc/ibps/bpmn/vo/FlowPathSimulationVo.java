/*
 * Input for a flow path simulation: the ID of the definition to walk and the variables its branch
 * conditions read.
 */
package com.lc.ibps.bpmn.vo;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 流程路径模拟的参数：流程定义及模拟用的变量
 */
public class FlowPathSimulationVo implements Serializable {

	private static final long serialVersionUID = 2205546924178359066L;

	/** 流程定义ID */
	private String defId;

	/** 变量（判断分支条件用） */
	private Map<String, Object> variables = new LinkedHashMap<String, Object>();

	public String getDefId() {
		return defId;
	}

	public void setDefId(String defId) {
		this.defId = defId;
	}

	public Map<String, Object> getVariables() {
		return variables;
	}

	/**
	 * Replaces the whole map; the default is an empty LinkedHashMap that keeps insertion order.
	 */
	public void setVariables(Map<String, Object> variables) {
		this.variables = variables;
	}
}
