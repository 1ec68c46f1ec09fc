/*
 * Writes the platform records for a user task when the engine creates it: the task, its candidate
 * assignments, a pending approval row, a node execution and, on countersign nodes, a vote row. It
 * then adds the task to the per-instance context list and to the task list table. Candidates come
 * from the SignUserResolver lookups, and vote rows carry the batch that SignUserResolver set.
 * Tasks whose engine instance has no platform record are skipped.
 */
package com.lc.ibps.bpmn.core.engine.listener;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.bpmn.api.cmd.ActionCmd;
import com.lc.ibps.bpmn.api.cmd.TaskFinishCmd;
import com.lc.ibps.bpmn.api.constant.NodeStatus;
import com.lc.ibps.bpmn.api.constant.NodeType;
import com.lc.ibps.bpmn.api.context.BpmnContextUtil;
import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.domain.BpmApprove;
import com.lc.ibps.bpmn.domain.BpmExec;
import com.lc.ibps.bpmn.domain.BpmTask;
import com.lc.ibps.bpmn.domain.BpmTaskAssign;
import com.lc.ibps.bpmn.domain.BpmTaskList;
import com.lc.ibps.bpmn.domain.BpmTaskSign;
import com.lc.ibps.bpmn.model.DefaultBpmIdentity;
import com.lc.ibps.bpmn.persistence.entity.BpmApprovePo;
import com.lc.ibps.bpmn.persistence.entity.BpmExecPo;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskAssignPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskListPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSignPo;
import com.lc.ibps.bpmn.repository.BpmExecRepository;
import com.lc.ibps.bpmn.repository.BpmInstRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.activiti.engine.delegate.DelegateTask;
import org.activiti.engine.delegate.TaskListener;
import org.activiti.engine.impl.persistence.entity.ExecutionEntity;

/**
 * 用户任务创建：登记流程任务、候选人、待审批意见、节点执行，会签节点另登记投票，并记入本次调用产生的任务
 */
public class TaskCreateListener implements TaskListener {

	private static final long serialVersionUID = 1L;

	@Override
	public void notify(DelegateTask delegateTask) {
		BpmInstPo inst = AppUtil.getBean(BpmInstRepository.class).getByInstId(delegateTask.getProcessInstanceId());
		if (inst == null) {
			return;
		}
		String nodeId = delegateTask.getTaskDefinitionKey();
		// A node counts as countersign when its activity carries the multiInstance property.
		boolean sign = ((ExecutionEntity) delegateTask.getExecution()).getActivity().getProperty("multiInstance") != null;
		BpmTaskPo task = createTask(delegateTask, inst);

		// 候选人：会签为本实例的投票人；否则命令指定的人员（指派），否则节点配置的人员，否则发起人
		String assignType = null;
		List<BpmIdentity> users;
		if (sign) {
			// On a countersign node each instance has exactly one candidate, the engine-set
			// assignee.
			users = Collections.singletonList(new DefaultBpmIdentity(delegateTask.getAssignee(), null, "employee"));
		} else {
			users = SignUserResolver.getCmdUsers(inst.getId(), nodeId);
			// The assignment type stays ASSIGN only when the command supplied users; the node-user
			// fallback resets it to null.
			assignType = BpmTaskAssignPo.ASSIGN_TYPE_ASSIGN;
			if (BeanUtils.isEmpty(users)) {
				users = SignUserResolver.getNodeUsers(inst.getId(), inst.getProcDefId(), nodeId, inst.getCreateBy());
				assignType = null;
			}
		}
		// The list is copied so the task holds its own mutable list, separate from the immutable
		// singleton or lookup result.
		task.setIdentityList(new ArrayList<BpmIdentity>(users));
		AppUtil.getBean(BpmTaskAssign.class).create(task, users, assignType);
		AppUtil.getBean(BpmApprove.class).create(createApprove(task, users));
		BpmExecPo exec = createExec(task, inst, sign);
		// The executor is recorded only for countersign instances, where the assignee is known up
		// front.
		exec.setExerId(sign ? delegateTask.getAssignee() : null);
		AppUtil.getBean(BpmExec.class).create(exec);
		if (sign) {
			BpmTaskSignPo signPo = new BpmTaskSignPo();
			signPo.setProcInstId(inst.getId());
			signPo.setNodeId(nodeId);
			signPo.setTaskId(task.getId());
			// getVariable looks up the parent scope, where SignUserResolver stored the batch, and
			// loopCounter gives this instance's index in the round.
			signPo.setBatch((String) delegateTask.getVariable(SignUserResolver.SIGN_BATCH + nodeId));
			signPo.setIdx((Integer) delegateTask.getVariable("loopCounter"));
			signPo.setQualifiedId(delegateTask.getAssignee());
			AppUtil.getBean(BpmTaskSign.class).create(signPo);
		}
		// The task is registered under the instance ID so the current call can see the tasks it
		// produced.
		BpmnContextUtil.addTask(inst.getId(), task);
		AppUtil.getBean(BpmTaskList.class).create(new BpmTaskListPo(task, inst.getIsFormmal(), inst.getStatus()));
	}

	private BpmTaskPo createTask(DelegateTask delegateTask, BpmInstPo inst) {
		BpmTaskPo task = new BpmTaskPo();
		task.setId(delegateTask.getId());
		task.setName(delegateTask.getName());
		task.setSubject(inst.getSubject());
		task.setProcDefId(inst.getProcDefId());
		task.setProcDefKey(inst.getProcDefKey());
		task.setProcDefName(inst.getProcDefName());
		task.setProcInstId(inst.getId());
		task.setBpmnInstId(delegateTask.getProcessInstanceId());
		task.setExecId(delegateTask.getExecutionId());
		task.setNodeId(delegateTask.getTaskDefinitionKey());
		task.setParentId("0");
		task.setRelateTaskId("0");
		task.setTypeId(inst.getTypeId());
		task.setSuspendState(BpmTaskPo.UNSUSPEND);
		task.setTenantId(inst.getTenantId());
		task.setCreateTime(delegateTask.getCreateTime());
		// The task is persisted here before candidates, approvals and executions that refer to its
		// ID are written.
		AppUtil.getBean(BpmTask.class).create(task);
		return task;
	}

	private BpmApprovePo createApprove(BpmTaskPo task, List<BpmIdentity> users) {
		BpmApprovePo approve = new BpmApprovePo();
		approve.setProcDefId(task.getProcDefId());
		approve.setProcInstId(task.getProcInstId());
		approve.setTaskId(task.getId());
		approve.setTaskKey(task.getNodeId());
		approve.setTaskName(task.getName());
		approve.setStatus(NodeStatus.PENDING.getKey());
		// Candidates are stored as a JSON string on the approval row.
		approve.setQualfieds(JacksonUtil.toJsonString(users));
		return approve;
	}

	/**
	 * 任务的初始执行：来源为本次完成的任务的执行（启动时没有来源）
	 */
	private BpmExecPo createExec(BpmTaskPo task, BpmInstPo inst, boolean sign) {
		BpmExecRepository bpmExecRepository = AppUtil.getBean(BpmExecRepository.class);
		ActionCmd cmd = BpmnContextUtil.getActionCmd(inst.getId());
		// Only a task completion command yields a source execution, found by the completed task's
		// ID; a start or any other command gives none.
		BpmExecPo parentExec = cmd instanceof TaskFinishCmd ? bpmExecRepository.getByTaskId(((TaskFinishCmd) cmd).getTaskId()) : null;
		BpmExecPo exec = bpmExecRepository.construct(task, parentExec, inst.getParentInstId());
		exec.setNodeType(sign ? NodeType.SIGNTASK.getKey() : NodeType.USERTASK.getKey());
		exec.setIsMulitiTask((short) (sign ? 1 : 0));
		exec.setExecStatus(BpmExecPo.EXEC_STATUS_INIT);
		return exec;
	}
}
