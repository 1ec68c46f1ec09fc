/*
 * Start command for a process instance. It adds to the base action command the identifiers that
 * can select the definition (platform ID, key or engine definition ID) and the subject for the new
 * instance. It is a plain bean with no checks, so any mix of the three identifiers may be set.
 */
package com.lc.ibps.bpmn.cmd;

import com.lc.ibps.bpmn.api.cmd.BaseActionCmd;
import com.lc.ibps.bpmn.api.cmd.ProcInstCmd;

/**
 * 流程启动命令
 */
public class IbpsProcInstCmd extends BaseActionCmd implements ProcInstCmd {

	private static final long serialVersionUID = -3404936432719861218L;

	/** 流程定义ID */
	private String procDefId;

	/** 流程定义Key */
	private String flowKey;

	/** 流程引擎的流程定义ID */
	private String bpmnDefId;

	/** 流程实例标题 */
	private String subject;

	@Override
	public String getProcDefId() {
		return procDefId;
	}

	public void setProcDefId(String procDefId) {
		this.procDefId = procDefId;
	}

	@Override
	public String getFlowKey() {
		return flowKey;
	}

	public void setFlowKey(String flowKey) {
		this.flowKey = flowKey;
	}

	@Override
	public String getBpmnDefId() {
		return bpmnDefId;
	}

	public void setBpmnDefId(String bpmnDefId) {
		this.bpmnDefId = bpmnDefId;
	}

	@Override
	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}
}
