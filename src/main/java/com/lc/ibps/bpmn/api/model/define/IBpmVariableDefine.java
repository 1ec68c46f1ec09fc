package com.lc.ibps.bpmn.api.model.define;

import java.io.Serializable;

/**
 * 流程变量定义
 */
public interface IBpmVariableDefine extends Serializable {

	/** 变量名称 */
	String getName();

	/** 变量key */
	String getKey();

	/** 数据类型 */
	String getDataType();

	/** 默认值 */
	Object getDefaultVal();

	/** 所属节点ID，流程级变量为空 */
	String getNodeId();
}
