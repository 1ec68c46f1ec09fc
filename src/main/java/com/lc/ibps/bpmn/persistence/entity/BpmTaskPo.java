/*
 * A process task keyed by the workflow engine's task id. It implements IBpmTask. The class holds
 * two kinds of fields. The first kind are stored columns: the definition, the instance and the
 * engine's instance and execution ids, the node, parent and related tasks, the category, the lock
 * holder, and a suspension flag. The second kind are transient fields filled in for display or
 * handling: candidate names, the identity list, the operation rights, and a skip result. getTaskId
 * and setTaskId are aliases for the inherited id, so the task id and the primary key can never
 * differ.
 */
package com.lc.ibps.bpmn.persistence.entity;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;
import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.api.model.task.IBpmTask;
import com.lc.ibps.bpmn.api.model.task.SkipResult;
import com.lc.ibps.bpmn.persistence.model.AuthorizeRightVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 流程任务 对象（表 IBPS_BPM_TASK），主键为引擎的任务ID
 */
public class BpmTaskPo extends AbstractPo<String> implements IBpmTask {

	private static final long serialVersionUID = 1L;

	/**
	 * 挂起状态：挂起
	 */
	public static final Short SUSPEND = 1;
	/**
	 * 挂起状态：未挂起
	 */
	public static final Short UNSUSPEND = 0;

	/**
	 * 任务名称（节点名称）
	 */
	protected String name;
	/**
	 * 流程标题
	 */
	protected String subject;
	/**
	 * 流程定义ID
	 */
	protected String procDefId;
	/**
	 * 流程定义Key
	 */
	protected String procDefKey;
	/**
	 * 流程定义名称
	 */
	protected String procDefName;
	/**
	 * 流程实例ID
	 */
	protected String procInstId;
	/**
	 * 引擎的流程实例ID
	 */
	protected String bpmnInstId;
	/**
	 * 引擎的执行ID
	 */
	protected String execId;
	/**
	 * 节点ID
	 */
	protected String nodeId;
	/**
	 * 父任务ID
	 */
	protected String parentId;
	/**
	 * 关联任务ID
	 */
	protected String relateTaskId;
	/**
	 * 分类ID
	 */
	protected String typeId;
	/**
	 * 锁定人
	 */
	protected String lockUser;
	/**
	 * 挂起状态，见 SUSPEND、UNSUSPEND
	 */
	protected Short suspendState;
	/**
	 * 候选人名称（非表字段）
	 */
	protected String ownerName;
	/**
	 * 候选人类型名称（非表字段）
	 */
	protected String partyTypeName;
	/**
	 * 候选人（非表字段）
	 */
	protected List<BpmIdentity> identityList = new ArrayList<BpmIdentity>();
	/**
	 * 任务的操作权限（非表字段）
	 */
	protected AuthorizeRightVo authorizeRight;
	/**
	 * 跳过结果（非表字段）
	 */
	protected SkipResult skipResult;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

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

	public String getProcDefName() {
		return procDefName;
	}

	public void setProcDefName(String procDefName) {
		this.procDefName = procDefName;
	}

	public String getProcInstId() {
		return procInstId;
	}

	public void setProcInstId(String procInstId) {
		this.procInstId = procInstId;
	}

	public String getBpmnInstId() {
		return bpmnInstId;
	}

	public void setBpmnInstId(String bpmnInstId) {
		this.bpmnInstId = bpmnInstId;
	}

	/**
	 * execId is the engine's execution id. It is kept apart from procInstId and bpmnInstId because
	 * one instance can have several executions.
	 */
	public String getExecId() {
		return execId;
	}

	public void setExecId(String execId) {
		this.execId = execId;
	}

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	/**
	 * parentId and relateTaskId are separate links. Setting one does not change the other.
	 */
	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getRelateTaskId() {
		return relateTaskId;
	}

	public void setRelateTaskId(String relateTaskId) {
		this.relateTaskId = relateTaskId;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	/**
	 * The lock holder's id. It is null when no one has set a lock.
	 */
	public String getLockUser() {
		return lockUser;
	}

	public void setLockUser(String lockUser) {
		this.lockUser = lockUser;
	}

	/**
	 * The value is a boxed Short and may be null. Compare it with SUSPEND or UNSUSPEND using
	 * equals rather than ==.
	 */
	public Short getSuspendState() {
		return suspendState;
	}

	public void setSuspendState(Short suspendState) {
		this.suspendState = suspendState;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	public String getPartyTypeName() {
		return partyTypeName;
	}

	public void setPartyTypeName(String partyTypeName) {
		this.partyTypeName = partyTypeName;
	}

	/**
	 * Starts as an empty list. The setter swaps the list reference, so passing null makes later
	 * reads return null.
	 */
	public List<BpmIdentity> getIdentityList() {
		return identityList;
	}

	public void setIdentityList(List<BpmIdentity> identityList) {
		this.identityList = identityList;
	}

	/**
	 * Null until something assigns it. It is not a stored column, so it is empty on a task that
	 * has only been loaded.
	 */
	public AuthorizeRightVo getAuthorizeRight() {
		return authorizeRight;
	}

	public void setAuthorizeRight(AuthorizeRightVo authorizeRight) {
		this.authorizeRight = authorizeRight;
	}

	/**
	 * Transient, like authorizeRight. It holds the result of a skip decision for this task only
	 * while the object is in memory.
	 */
	public SkipResult getSkipResult() {
		return skipResult;
	}

	public void setSkipResult(SkipResult skipResult) {
		this.skipResult = skipResult;
	}

	/**
	 * 任务ID，即主键（引擎的任务ID）
	 */
	public String getTaskId() {
		// Returns the inherited id. For example, after setId("t1"), getTaskId() returns "t1".
		return getId();
	}

	public void setTaskId(String taskId) {
		// Writes the same inherited id that setId writes, so the two setters overwrite each other.
		setId(taskId);
	}
}
