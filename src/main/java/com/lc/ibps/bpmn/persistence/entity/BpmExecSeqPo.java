/*
 * Links a target execution to where it came from: the previous node's execution and the previous
 * execution in process terms, each by id. BpmExecPo.addExecSeq fills targetExecId when it is
 * blank, so callers that add through it may leave the target unset.
 */
package com.lc.ibps.bpmn.persistence.entity;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;

/**
 * 流程执行序列 对象（表 IBPS_BPM_EXEC_SEQ）：目标执行来自哪个执行
 */
public class BpmExecSeqPo extends AbstractPo<String> {

	private static final long serialVersionUID = 1L;

	/**
	 * 来源执行ID（上一节点的执行，无则为0）
	 */
	protected String srcExecId;
	/**
	 * 来源流程执行ID（流程意义上的上一执行，无则为0）
	 */
	protected String srcProcExecId;
	/**
	 * 目标执行ID
	 */
	protected String targetExecId;

	public String getSrcExecId() {
		return srcExecId;
	}

	public void setSrcExecId(String srcExecId) {
		this.srcExecId = srcExecId;
	}

	public String getSrcProcExecId() {
		return srcProcExecId;
	}

	public void setSrcProcExecId(String srcProcExecId) {
		this.srcProcExecId = srcProcExecId;
	}

	public String getTargetExecId() {
		return targetExecId;
	}

	public void setTargetExecId(String targetExecId) {
		this.targetExecId = targetExecId;
	}
}
