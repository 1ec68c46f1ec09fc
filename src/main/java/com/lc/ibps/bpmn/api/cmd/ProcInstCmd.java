package com.lc.ibps.bpmn.api.cmd;

/**
 * 流程启动命令
 */
public interface ProcInstCmd extends ActionCmd {

	/** 流程定义ID */
	String getProcDefId();

	/** 流程定义Key */
	String getFlowKey();

	/** 流程引擎的流程定义ID */
	String getBpmnDefId();

	/** 流程实例标题 */
	String getSubject();

	/** 发起人 */
	String getStartUser();

	/** 发起人姓名 */
	String getStartUserName();
}
