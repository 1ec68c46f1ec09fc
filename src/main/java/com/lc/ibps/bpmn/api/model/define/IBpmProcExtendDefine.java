package com.lc.ibps.bpmn.api.model.define;

import com.lc.ibps.bpmn.api.model.node.IExtForm;
import com.lc.ibps.bpmn.api.model.node.ProcBoDefine;

import java.io.Serializable;
import java.util.List;

/**
 * 流程定义的附属信息
 */
public interface IBpmProcExtendDefine extends Serializable {

	/** 全局表单 */
	IExtForm getGlobalForm();

	/** 绑定的业务对象 */
	ProcBoDefine getBoDefine();

	/** 流程级变量 */
	List<IBpmVariableDefine> getVarList();

	/** 节点的变量 */
	List<IBpmVariableDefine> getVarList(String nodeId);

	/** 扩展属性 */
	BpmDefineAttributes getExtendAttributes();
}
