package com.lc.ibps.bpmn.api.model.node;

/**
 * 节点的催办定义
 */
public interface IReminderDef {

	/**
	 * 催办定义ID
	 */
	String getId();
}
