/*
 * Persistence object for one approval opinion on a task. It records the definition, instance, task
 * and node, the auditor, the opinion text, the status, the qualified approvers and the completion
 * time. Its String identifier comes from AbstractPo. All fields are protected, so subclasses can
 * reach them without the accessors.
 */
package com.lc.ibps.bpmn.persistence.entity;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;

import java.util.Date;

/**
 * 流程审批意见 对象（表 IBPS_BPM_APPROVE）
 */
public class BpmApprovePo extends AbstractPo<String> {

	private static final long serialVersionUID = 1L;

	/**
	 * 流程定义ID
	 */
	protected String procDefId;
	/**
	 * 流程实例ID
	 */
	protected String procInstId;
	/**
	 * 任务ID
	 */
	protected String taskId;
	/**
	 * 任务节点ID
	 */
	protected String taskKey;
	/**
	 * 任务节点名称
	 */
	protected String taskName;
	/**
	 * 审批人
	 */
	protected String auditor;
	/**
	 * 审批意见
	 */
	protected String opinion;
	/**
	 * 审批状态
	 */
	protected String status;
	/**
	 * 有审批资格的人员（JSON）
	 */
	protected String qualfieds;
	/**
	 * 审批完成时间
	 */
	protected Date completeTime;

	/**
	 * Plain accessor pairs follow, with no validation or conversion, so any value, including null,
	 * is stored as given.
	 */
	public String getProcDefId() {
		return procDefId;
	}

	public void setProcDefId(String procDefId) {
		this.procDefId = procDefId;
	}

	public String getProcInstId() {
		return procInstId;
	}

	public void setProcInstId(String procInstId) {
		this.procInstId = procInstId;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	/**
	 * taskKey holds the node ID, while taskId holds the runtime task ID. The two are separate
	 * values.
	 */
	public String getTaskKey() {
		return taskKey;
	}

	public void setTaskKey(String taskKey) {
		this.taskKey = taskKey;
	}

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public String getAuditor() {
		return auditor;
	}

	public void setAuditor(String auditor) {
		this.auditor = auditor;
	}

	public String getOpinion() {
		return opinion;
	}

	public void setOpinion(String opinion) {
		this.opinion = opinion;
	}

	/**
	 * Status is kept as free text, so no set of allowed values is enforced here.
	 */
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * Returns the stored JSON text as is. Parsing it into a list of approvers is up to the caller.
	 */
	public String getQualfieds() {
		return qualfieds;
	}

	public void setQualfieds(String qualfieds) {
		this.qualfieds = qualfieds;
	}

	/**
	 * Returns the stored Date instance itself, so a caller that mutates it also changes this
	 * object's value.
	 */
	public Date getCompleteTime() {
		return completeTime;
	}

	public void setCompleteTime(Date completeTime) {
		this.completeTime = completeTime;
	}
}
