/*
 * A persistence record of one operation performed on a process. It stores the definition id and
 * key, the instance, the task and node involved, an operation type, and free-text content. The
 * primary key and its accessors come from AbstractPo with a String id. Every field here is a
 * protected String with a plain getter and setter. Nothing is validated or defaulted, so any field
 * never set stays null when the record is saved.
 */
package com.lc.ibps.bpmn.persistence.entity;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;

/**
 * 流程操作日志 对象（表 IBPS_BPM_OPER_LOG）
 */
public class BpmOperLogPo extends AbstractPo<String> {

	private static final long serialVersionUID = 1L;

	/**
	 * 流程定义ID
	 */
	protected String procDefId;
	/**
	 * 流程定义Key
	 */
	protected String procDefKey;
	/**
	 * 流程实例ID
	 */
	protected String procInstId;
	/**
	 * 任务ID
	 */
	protected String taskId;
	/**
	 * 节点ID
	 */
	protected String nodeId;
	/**
	 * 操作类型
	 */
	protected String operType;
	/**
	 * 操作内容
	 */
	protected String content;

	public String getProcDefId() {
		return procDefId;
	}

	public void setProcDefId(String procDefId) {
		this.procDefId = procDefId;
	}

	public String getProcDefKey() {
		return procDefKey;
	}

	public void setProcDefKey(String procDefKey) {
		this.procDefKey = procDefKey;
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

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	/**
	 * operType is free text. This class defines no allowed values and does not check what the
	 * setter receives.
	 */
	public String getOperType() {
		return operType;
	}

	public void setOperType(String operType) {
		this.operType = operType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
