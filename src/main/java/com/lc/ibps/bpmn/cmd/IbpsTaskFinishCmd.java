/*
 * A serializable command that carries what is needed to finish one task, or several tasks named by
 * a comma-separated id string. It holds the action name, approval opinion and its identity, a
 * form-validation switch, multi-instance and user triggers, an intervention flag, a jump-target
 * token and a map of variables to keep. The action type is not stored; it is derived from the
 * action name each time it is asked for, so setting the name is enough.
 */
package com.lc.ibps.bpmn.cmd;

import com.lc.ibps.bpmn.api.cmd.BaseActionCmd;
import com.lc.ibps.bpmn.api.cmd.TaskFinishCmd;
import com.lc.ibps.bpmn.api.constant.ActionType;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 任务完成命令（批量执行时按任务用序列化深复制）
 */
public class IbpsTaskFinishCmd extends BaseActionCmd implements TaskFinishCmd {

	/**
	 * Explicit id for Java serialization; changing it makes previously serialized commands of this
	 * class fail to deserialize.
	 */
	private static final long serialVersionUID = 5129960372516387236L;

	/** 任务ID */
	private String taskId;

	/** 批量处理的任务ID，逗号分隔 */
	private String taskIds;

	/** 动作名称 */
	private String actionName;

	/** 动作别名 */
	private String actionAlias;

	/** 审批意见 */
	private String approvalOpinion;

	/** 意见的身份 */
	private String opinionIdentity;

	/** 是否跳过表单校验 */
	private boolean skipFormValidation;

	/** 触发的多实例 */
	private String triggerMultiInstance;

	/** 触发的人员 */
	private String triggerUsers;

	/** 是否干预 */
	private boolean interpose;

	/** 跳转目标的令牌 */
	private String destinationToken;

	/** 保留变量 */
	private Map<String, Object> keepVars = new LinkedHashMap<String, Object>();

	@Override
	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getTaskIds() {
		return taskIds;
	}

	public void setTaskIds(String taskIds) {
		this.taskIds = taskIds;
	}

	@Override
	public String getActionName() {
		return actionName;
	}

	public void setActionName(String actionName) {
		this.actionName = actionName;
	}

	@Override
	public ActionType getActionType() {
		// Computed on every call from actionName, so it always follows the latest setActionName; a
		// null or unknown name gives whatever ActionType.fromActionName returns for it.
		return ActionType.fromActionName(actionName);
	}

	public String getActionAlias() {
		return actionAlias;
	}

	public void setActionAlias(String actionAlias) {
		this.actionAlias = actionAlias;
	}

	@Override
	public String getApprovalOpinion() {
		return approvalOpinion;
	}

	public void setApprovalOpinion(String approvalOpinion) {
		this.approvalOpinion = approvalOpinion;
	}

	public String getOpinionIdentity() {
		return opinionIdentity;
	}

	public void setOpinionIdentity(String opinionIdentity) {
		this.opinionIdentity = opinionIdentity;
	}

	public boolean isSkipFormValidation() {
		return skipFormValidation;
	}

	public void setSkipFormValidation(boolean skipFormValidation) {
		this.skipFormValidation = skipFormValidation;
	}

	public String getTriggerMultiInstance() {
		return triggerMultiInstance;
	}

	public void setTriggerMultiInstance(String triggerMultiInstance) {
		this.triggerMultiInstance = triggerMultiInstance;
	}

	public String getTriggerUsers() {
		return triggerUsers;
	}

	public void setTriggerUsers(String triggerUsers) {
		this.triggerUsers = triggerUsers;
	}

	@Override
	public boolean isInterpose() {
		return interpose;
	}

	public void setInterpose(boolean interpose) {
		this.interpose = interpose;
	}

	public String getDestinationToken() {
		return destinationToken;
	}

	public void setDestinationToken(String destinationToken) {
		this.destinationToken = destinationToken;
	}

	@Override
	public Map<String, Object> getKeepVars() {
		// Returns the live map, not a copy, so a caller that changes it changes this command's
		// kept variables.
		return keepVars;
	}

	@Override
	public Object getKeepVars(String key) {
		return keepVars.get(key);
	}

	@Override
	public void addKeepVars(String key, Object value) {
		// A repeated key replaces the value but keeps the key's first insertion position in the
		// LinkedHashMap.
		keepVars.put(key, value);
	}

	@Override
	public void cleanKeepVars() {
		keepVars.clear();
	}
}
