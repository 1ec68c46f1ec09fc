package com.lc.ibps.bpmn.api.model.define;

import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;

import java.io.Serializable;
import java.util.List;

/**
 * 流程定义（节点模型）
 * 
 * @param <T> 附属信息类型
 */
public interface IBpmProcDefine<T extends IBpmProcExtendDefine> extends Serializable {

	/** 流程定义的ID */
	String getProcDefineId();

	/** 流程定义的Key */
	String getProcDefineKey();

	/** 流程定义的名称 */
	String getProcDefineName();

	/** 流程中所有的节点 */
	List<IBpmNodeDefine> getBpmNodeDefineList();

	/** 流程的附属信息 */
	T getBpmProcExtendDefine();

	/** 父级流程定义 */
	IBpmProcDefine<T> getParentBpmProcDefine();

	/** 开始节点 */
	IBpmNodeDefine getStartEvent();

	/** 开始节点的出向节点 */
	List<IBpmNodeDefine> getStartNodes();

	/** 所有结束节点 */
	List<IBpmNodeDefine> getEndEvents();

	/** 所有并行网关 */
	List<IBpmNodeDefine> getParallelGateways(boolean includeSubproccess);

	/** 所有包容网关 */
	List<IBpmNodeDefine> getInclusiveGateways(boolean includeSubproccess);

	/** 所有调用活动 */
	List<IBpmNodeDefine> getCallActivitys(boolean includeSubproccess);

	/** 子流程中所有的调用活动 */
	List<IBpmNodeDefine> getCallActivitysInSubProccess();
}
