/*
 * A reminder rule for a node in a process definition. It implements IReminderDef. The rule counts
 * time from a reference node, using relTimeType to say how. Reminders start after relBeginTime
 * minutes, and after dueTime minutes dueAction runs with the JSON parameters in callScript. A
 * supervision setting that is not stored in this table can be attached through supervise. All
 * fields are plain and unchecked.
 */
package com.lc.ibps.bpmn.persistence.entity;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;
import com.lc.ibps.bpmn.api.model.node.IReminderDef;

/**
 * 任务催办 对象（表 IBPS_BPM_TASK_REMINDER）
 */
public class BpmTaskReminderPo extends AbstractPo<String> implements IReminderDef {

	private static final long serialVersionUID = 1L;

	/**
	 * 催办名称
	 */
	protected String name;
	/**
	 * 流程定义ID
	 */
	protected String procDefId;
	/**
	 * 节点ID
	 */
	protected String nodeId;
	/**
	 * 相对节点ID
	 */
	protected String relNodeId;
	/**
	 * 相对时间类型
	 */
	protected String relTimeType;
	/**
	 * 开始催办的相对时间（分钟）
	 */
	protected Integer relBeginTime;
	/**
	 * 到期时间（分钟）
	 */
	protected Integer dueTime;
	/**
	 * 到期处理动作
	 */
	protected String dueAction;
	/**
	 * 到期处理参数（JSON）
	 */
	protected String callScript;
	/**
	 * 督办设置（非表字段）
	 */
	protected BpmTaskSupervisePo supervise;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getProcDefId() {
		return procDefId;
	}

	public void setProcDefId(String procDefId) {
		this.procDefId = procDefId;
	}

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public String getRelNodeId() {
		return relNodeId;
	}

	public void setRelNodeId(String relNodeId) {
		this.relNodeId = relNodeId;
	}

	/**
	 * relTimeType is an unchecked String that says how relNodeId is used as the starting point for
	 * the minute counts.
	 */
	public String getRelTimeType() {
		return relTimeType;
	}

	public void setRelTimeType(String relTimeType) {
		this.relTimeType = relTimeType;
	}

	/**
	 * A value in minutes counted from the reference node. It is a boxed Integer and may be null,
	 * so unboxing it without a check throws a NullPointerException.
	 */
	public Integer getRelBeginTime() {
		return relBeginTime;
	}

	public void setRelBeginTime(Integer relBeginTime) {
		this.relBeginTime = relBeginTime;
	}

	/**
	 * Also in minutes and also nullable. No rule here makes it later than relBeginTime.
	 */
	public Integer getDueTime() {
		return dueTime;
	}

	public void setDueTime(Integer dueTime) {
		this.dueTime = dueTime;
	}

	public String getDueAction() {
		return dueAction;
	}

	public void setDueAction(String dueAction) {
		this.dueAction = dueAction;
	}

	/**
	 * Despite its name, this holds the JSON parameters for dueAction. It is stored as raw text and
	 * never parsed in this class.
	 */
	public String getCallScript() {
		return callScript;
	}

	public void setCallScript(String callScript) {
		this.callScript = callScript;
	}

	/**
	 * Not a table column. It stays null unless a caller attaches a supervision setting.
	 */
	public BpmTaskSupervisePo getSupervise() {
		return supervise;
	}

	public void setSupervise(BpmTaskSupervisePo supervise) {
		this.supervise = supervise;
	}
}
