/*
 * Records one failed asynchronous call against a process: the definition, instance, task and node
 * it concerned, the action and request method used, the opinion and destination sent with it, and
 * how often it was retried with what result. The call's parameters live in a separate
 * BpmExecParamsPo object reached through getBpmExecParamsPo, which stays null until set. All
 * members are plain accessors with no checks.
 */
package com.lc.ibps.bpmn.persistence.entity;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;

/**
 * 流程异步执行错误 对象（表 IBPS_BPM_EXEC_ERR）
 */
public class BpmExecErrPo extends AbstractPo<String> {

	private static final long serialVersionUID = 1L;

	/**
	 * 错误类型（请求方法）
	 */
	protected String errType;
	/**
	 * 流程定义ID
	 */
	protected String procDefId;
	/**
	 * 流程定义Key
	 */
	protected String flowKey;
	/**
	 * 流程名称
	 */
	protected String flowName;
	/**
	 * 业务数据主键
	 */
	protected String busiDataId;
	/**
	 * 流程标题
	 */
	protected String subject;
	/**
	 * 动作类型
	 */
	protected String actionType;
	/**
	 * 请求方法
	 */
	protected String reqMethod;
	/**
	 * 流程实例ID
	 */
	protected String proInstId;
	/**
	 * 任务ID
	 */
	protected String taskId;
	/**
	 * 节点名称
	 */
	protected String nodeName;
	/**
	 * 审批意见
	 */
	protected String opinion;
	/**
	 * 版本
	 */
	protected String version;
	/**
	 * 目标节点
	 */
	protected String destination;
	/**
	 * 驳回后的处理方式
	 */
	protected String backHandMode;
	/**
	 * 重试次数
	 */
	protected Integer repeatTimes;
	/**
	 * 执行状态
	 */
	protected String status;
	/**
	 * 返回信息
	 */
	protected String retMsg;
	/**
	 * 附加数据（JSON）
	 */
	protected String attrData;
	/**
	 * 执行参数（非表字段，存于 IBPS_BPM_EXEC_PARAMS）
	 */
	protected BpmExecParamsPo bpmExecParamsPo;

	/**
	 * errType and reqMethod are set independently; nothing here keeps the two equal.
	 */
	public String getErrType() {
		return errType;
	}

	public void setErrType(String errType) {
		this.errType = errType;
	}

	public String getProcDefId() {
		return procDefId;
	}

	public void setProcDefId(String procDefId) {
		this.procDefId = procDefId;
	}

	public String getFlowKey() {
		return flowKey;
	}

	public void setFlowKey(String flowKey) {
		this.flowKey = flowKey;
	}

	public String getFlowName() {
		return flowName;
	}

	public void setFlowName(String flowName) {
		this.flowName = flowName;
	}

	public String getBusiDataId() {
		return busiDataId;
	}

	public void setBusiDataId(String busiDataId) {
		this.busiDataId = busiDataId;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getActionType() {
		return actionType;
	}

	public void setActionType(String actionType) {
		this.actionType = actionType;
	}

	public String getReqMethod() {
		return reqMethod;
	}

	public void setReqMethod(String reqMethod) {
		this.reqMethod = reqMethod;
	}

	/**
	 * The property is proInstId, not procInstId as in BpmExecPo, because bean tools derive the
	 * name from this getter; any mapping must use this spelling.
	 */
	public String getProInstId() {
		return proInstId;
	}

	public void setProInstId(String proInstId) {
		this.proInstId = proInstId;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	public String getOpinion() {
		return opinion;
	}

	public void setOpinion(String opinion) {
		this.opinion = opinion;
	}

	/**
	 * version is a String here, while BpmDefinePo keeps its version as an Integer, so convert
	 * before comparing the two.
	 */
	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	public String getBackHandMode() {
		return backHandMode;
	}

	public void setBackHandMode(String backHandMode) {
		this.backHandMode = backHandMode;
	}

	/**
	 * repeatTimes is an Integer that starts as null, so a counter built on it has to treat null as
	 * zero before adding one.
	 */
	public Integer getRepeatTimes() {
		return repeatTimes;
	}

	public void setRepeatTimes(Integer repeatTimes) {
		this.repeatTimes = repeatTimes;
	}

	/**
	 * status is a free string; unlike BpmExecPo with its EXEC_STATUS codes, this class defines no
	 * constants for it.
	 */
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getRetMsg() {
		return retMsg;
	}

	public void setRetMsg(String retMsg) {
		this.retMsg = retMsg;
	}

	/**
	 * attrData is stored as raw text, and nothing here parses it.
	 */
	public String getAttrData() {
		return attrData;
	}

	public void setAttrData(String attrData) {
		this.attrData = attrData;
	}

	/**
	 * Returns null until setBpmExecParamsPo is called, since the field has no initializer.
	 */
	public BpmExecParamsPo getBpmExecParamsPo() {
		return bpmExecParamsPo;
	}

	public void setBpmExecParamsPo(BpmExecParamsPo bpmExecParamsPo) {
		this.bpmExecParamsPo = bpmExecParamsPo;
	}
}
