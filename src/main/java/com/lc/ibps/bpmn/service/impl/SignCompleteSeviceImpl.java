/*
 * Decides whether a multi-instance sign node is finished when one of its task instances is acted
 * on, and if so closes the node out. isComplete fetches the action command stored for the process
 * instance and picks a sign handler by the command's action type key. It asks that handler for a
 * SignRes. On a complete result, handleComplete records the sign result, updates waiting
 * approvals, cancels the node's executions and deletes every task still open on it. isComplete
 * then drops per-node and per-instance context variables. When the result is not complete, nothing
 * changes after the handler call.
 */
package com.lc.ibps.bpmn.service.impl;

import com.google.common.collect.Lists;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.bpmn.api.cmd.TaskFinishCmd;
import com.lc.ibps.bpmn.api.constant.ActionType;
import com.lc.ibps.bpmn.api.constant.MultiInstanceType;
import com.lc.ibps.bpmn.api.constant.NodeStatus;
import com.lc.ibps.bpmn.api.context.BpmnContextUtil;
import com.lc.ibps.bpmn.api.context.ContextVariableUtil;
import com.lc.ibps.bpmn.api.model.delegate.BpmDelegateExecution;
import com.lc.ibps.bpmn.api.model.task.IBpmTask;
import com.lc.ibps.bpmn.api.plugin.task.ISignActionHandler;
import com.lc.ibps.bpmn.api.plugin.task.SignRes;
import com.lc.ibps.bpmn.api.service.BpmActionService;
import com.lc.ibps.bpmn.api.service.SignCompleteService;
import com.lc.ibps.bpmn.core.engine.listener.SignUserResolver;
import com.lc.ibps.bpmn.domain.BpmApprove;
import com.lc.ibps.bpmn.domain.BpmExec;
import com.lc.ibps.bpmn.domain.BpmTask;
import com.lc.ibps.bpmn.domain.BpmTaskAssign;
import com.lc.ibps.bpmn.domain.BpmTaskSign;
import com.lc.ibps.bpmn.handler.signTask.SignActionHandlerContainer;
import com.lc.ibps.bpmn.persistence.entity.BpmExecPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.repository.BpmTaskRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SignCompleteSeviceImpl implements SignCompleteService {

	private SignActionHandlerContainer actionHandlerContainer;
	private BpmTaskRepository bpmTaskRepository;
	private BpmApprove bpmApproveDomain;
	private BpmTaskSign bpmTaskSignDomain;
	private BpmTaskAssign bpmTaskAssignDomain;
	private BpmTask bpmTaskDomain;
	private BpmExec bpmExecDomain;
	private BpmActionService bpmActionService;

	@Autowired
	public void setBpmActionService(BpmActionService bpmActionService) {
		this.bpmActionService = bpmActionService;
	}

	@Autowired
	public void setActionHandlerContainer(SignActionHandlerContainer actionHandlerContainer) {
		this.actionHandlerContainer = actionHandlerContainer;
	}

	@Autowired
	public void setBpmTaskRepository(BpmTaskRepository bpmTaskRepository) {
		this.bpmTaskRepository = bpmTaskRepository;
	}

	@Autowired
	public void setBpmApproveDomain(BpmApprove bpmApproveDomain) {
		this.bpmApproveDomain = bpmApproveDomain;
	}

	@Autowired
	public void setBpmTaskSignDomain(BpmTaskSign bpmTaskSignDomain) {
		this.bpmTaskSignDomain = bpmTaskSignDomain;
	}

	@Autowired
	public void setBpmTaskAssignDomain(BpmTaskAssign bpmTaskAssignDomain) {
		this.bpmTaskAssignDomain = bpmTaskAssignDomain;
	}

	@Autowired
	public void setBpmTaskDomain(BpmTask bpmTaskDomain) {
		this.bpmTaskDomain = bpmTaskDomain;
	}

	@Autowired
	public void setBpmExecDomain(BpmExec bpmExecDomain) {
		this.bpmExecDomain = bpmExecDomain;
	}

	@Override
	public boolean isComplete(BpmDelegateExecution bpmDelegateExecution) {
		// The "instanceId_" variable is the key under which the current action command was stored;
		// the cast throws ClassCastException if that command is not a TaskFinishCmd.
		String instId = (String) bpmDelegateExecution.getVariable("instanceId_");
		TaskFinishCmd taskFinishCmd = (TaskFinishCmd) BpmnContextUtil.getActionCmd(instId);
		ActionType actionType = taskFinishCmd.getActionType();

		// The handler is looked up by the action type's key, so each kind of action applies its
		// own rule for when the sign node counts as complete.
		ISignActionHandler handler = actionHandlerContainer.getSignActionHandler(actionType.getKey());
		String userId = taskFinishCmd.getCurUser();
		SignRes result = handler.handleByActionType(taskFinishCmd, bpmDelegateExecution, userId);
		// Runs before the cleanup below; it returns at once when the result is not complete, so
		// both steps act only on completion.
		this.handleComplete(result, instId, bpmDelegateExecution, actionType, taskFinishCmd.getTaskId());

		if (result.isComplete()) {
			// The task carried in the command's "bpmTask_" transit variable gives the node id for
			// the per-node revoke-user key; it is read only on completion.
			IBpmTask bpmTask = (IBpmTask) taskFinishCmd.getTransitVars("bpmTask_");
			Object signRevokeTaskUser = ContextVariableUtil.INSTANCE.getVariable(bpmDelegateExecution.getBpmnInstId(),StringUtil.build("signRevokeTaskUser_", bpmTask.getNodeId()));
			if(BeanUtils.isNotEmpty(signRevokeTaskUser)) {
				ContextVariableUtil.INSTANCE.removeVariable(bpmDelegateExecution.getBpmnInstId(),StringUtil.build("signRevokeTaskUser_", bpmTask.getNodeId()));
			}
			// Unlike the revoke-user entry, "prevNodeUser" is keyed by instance only, so
			// completing any sign node clears it.
			Object prevNodeUserId = ContextVariableUtil.INSTANCE.getVariable(bpmDelegateExecution.getBpmnInstId(),"prevNodeUser");
			if(BeanUtils.isNotEmpty(prevNodeUserId)) {
				ContextVariableUtil.INSTANCE.removeVariable(bpmDelegateExecution.getBpmnInstId(),"prevNodeUser");
			}
		}
		return result.isComplete();
	}

	private void handleComplete(SignRes result, String instId, BpmDelegateExecution bpmDelegateExecution,
			ActionType actionType, String taskId) {
		// A no-op for incomplete results; isComplete calls it unconditionally.
		if (!result.isComplete())
			return;
		String signResult = null;
		String nodeId = bpmDelegateExecution.getNodeId();
		// The variable name combines the handler's batch and the node id, so each batch of signing
		// on a node keeps its own stored result.
		String resultBatchVarName = StringUtil.build("signResult_",result.getBatch(), "_", nodeId);
		String resultVar = (String) bpmDelegateExecution.getVariable(resultBatchVarName);
		// With no stored result for this batch, only the AGREE_SIGN_PASS_CANCEL status maps to
		// AGREE, and every other status maps to OPPOSE. The derived value is saved against the
		// task for the current loop counter; a stored result is reused without being written
		// again.
		if(StringUtil.isBlank(resultVar)) {
			if (NodeStatus.AGREE_SIGN_PASS_CANCEL.equals(result.getNodeStatus())) {
				signResult = NodeStatus.AGREE.getKey();
			} else {
				signResult = NodeStatus.OPPOSE.getKey();
			}
			// loopCounter is the multi-instance index variable; it is passed on as is, even if
			// null.
			Integer loopCounter = (Integer) bpmDelegateExecution.getVariable("loopCounter");
			this.bpmTaskSignDomain.setSignResult(taskId, loopCounter, signResult);
		}else {
			signResult = resultVar;
		}

		// Waiting approval records on this node take the node status the handler reported.
		this.bpmApproveDomain.updStatusByWait(instId, nodeId, result.getNodeStatus().getKey(), null);
		this.cancelExec(instId, nodeId, BpmExecPo.EXEC_STATUS_CANCEL);
		// Deletes the tasks of all signers on the node, including those who had not acted yet.
		this.removeTask(instId, nodeId);

		// Only an APPROVE action publishes the result to the execution, under both the node-wide
		// and the batch-scoped names; the batch-scoped one is what the blank check above finds on
		// a later call.
		if (ActionType.APPROVE.equals(actionType)) {
			String resultVarName = StringUtil.build("signResult_",nodeId);
			bpmDelegateExecution.setVariable(resultVarName, signResult);
			bpmDelegateExecution.setVariable(resultBatchVarName, signResult);
		}
		String varName = StringUtil.build(SignUserResolver.SIGN_USERS, nodeId);
		// Only sequential multi-instance nodes drop the signer-list variable; parallel nodes keep
		// it.
		if (MultiInstanceType.SEQUENTIAL.equals(bpmDelegateExecution.multiInstanceType())) {
			bpmDelegateExecution.removeVariable(varName);
		}
	}

	private void cancelExec(String instId, String nodeId, Short execStatus) {
		this.bpmExecDomain.cancelExec(instId, nodeId, execStatus);
	}

	/**
	 * Each task's assignments are deleted before the task itself. The collected ids are passed
	 * once to removeTaskDatas, even as an empty list when the node has no tasks.
	 */
	private void removeTask(String instId, String nodeId) {
		List<BpmTaskPo> bpmTasks = bpmTaskRepository.findByInstAndNode(instId, nodeId);
		List<String> taskIds = Lists.newArrayList();
		for (BpmTaskPo task : bpmTasks) {
			String taskId = task.getId();
			taskIds.add(taskId);
			bpmTaskAssignDomain.delByTask(taskId);
			bpmTaskDomain.delete(taskId);
		}
		bpmActionService.removeTaskDatas(taskIds);
	}
}
