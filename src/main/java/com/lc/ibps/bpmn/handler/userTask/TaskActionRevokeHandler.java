/*
 * Carries out the revoke action on a user task. Before the task completes, it works out which
 * earlier node to return to: either the destination in the command, or one found by walking back
 * through the execution history past gateways and skipped user tasks. It then closes the current
 * execution record as revoked and pops the execution stack back to that node. When the target is a
 * countersign node, it also records the earlier voters as that node's assignees. After completion
 * it triggers the flow and finishes the recreated countersign tasks. The two phases share state
 * through the command's transit variables, so preActionHandler must run before afterActionHandler.
 */
package com.lc.ibps.bpmn.handler.userTask;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.MapUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.bpmn.api.cmd.TaskFinishCmd;
import com.lc.ibps.bpmn.api.constant.ActionType;
import com.lc.ibps.bpmn.api.constant.NodeStatus;
import com.lc.ibps.bpmn.api.constant.NodeType;
import com.lc.ibps.bpmn.api.context.BpmnContextUtil;
import com.lc.ibps.bpmn.api.context.ContextVariableUtil;
import com.lc.ibps.bpmn.api.define.IBpmDefineReader;
import com.lc.ibps.bpmn.api.model.delegate.BpmDelegateTask;
import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;
import com.lc.ibps.bpmn.api.model.node.SignNodeDefine;
import com.lc.ibps.bpmn.api.model.task.IBpmTask;
import com.lc.ibps.bpmn.api.model.vo.TaskUserMessage;
import com.lc.ibps.bpmn.api.nat.inst.NatProInstService;
import com.lc.ibps.bpmn.api.plugin.define.ITaskActionHandlerDefine;
import com.lc.ibps.bpmn.api.plugin.session.TaskActionPluginSession;
import com.lc.ibps.bpmn.cmd.IbpsTaskFinishCmd;
import com.lc.ibps.bpmn.domain.BpmExec;
import com.lc.ibps.bpmn.model.DefaultBpmIdentity;
import com.lc.ibps.bpmn.persistence.entity.BpmApprovePo;
import com.lc.ibps.bpmn.persistence.entity.BpmExecPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.repository.BpmApproveRepository;
import com.lc.ibps.bpmn.repository.BpmExecRepository;
import com.lc.ibps.bpmn.repository.BpmTaskRepository;
import com.lc.ibps.bpmn.utils.BpmIdentityUtil;
import com.lc.ibps.bpmn.utils.BpmRejectUtil;
import com.lc.ibps.bpmn.utils.BpmUtil;
import com.lc.ibps.bpmn.utils.PartyUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class TaskActionRevokeHandler extends AbstractTaskActionHandler {
	private BpmExecRepository bpmExecRepository;
	private BpmExec bpmExecDomain;
	private NatProInstService natProInstService;
	private IBpmDefineReader bpmDefineReader;
	private BpmApproveRepository bpmApproveRepository;
	private BpmTaskRepository taskRepository;

	@Autowired
	public void setBpmExecRepository(BpmExecRepository bpmExecRepository) {
		this.bpmExecRepository = bpmExecRepository;
	}

	@Autowired
	public void setBpmExecDomain(BpmExec bpmExecDomain) {
		this.bpmExecDomain = bpmExecDomain;
	}

	@Autowired
	public void setNatProInstService(NatProInstService natProInstService) {
		this.natProInstService = natProInstService;
	}

	@Autowired
	public void setBpmDefineReader(IBpmDefineReader bpmDefineReader) {
		this.bpmDefineReader = bpmDefineReader;
	}

	@Autowired
	public void setBpmApproveRepository(BpmApproveRepository bpmApproveRepository) {
		this.bpmApproveRepository = bpmApproveRepository;
	}

	@Autowired
	public void setTaskRepository(BpmTaskRepository taskRepository) {
		this.taskRepository = taskRepository;
	}

	@Override
	public boolean isNeedCompleteTask() {
		return true;
	}

	public ActionType getActionType() {
		return ActionType.REVOKE;
	}

	@Override
	public Short getExecStatus() {
		// Written onto the current execution record inside pop when it is closed.
		return BpmExecPo.EXEC_STATUS_REVOKE;
	}

	@Override
	public void preActionHandler(TaskActionPluginSession pluginSession, ITaskActionHandlerDefine def) {
		// pop runs first because it resolves the destination and throws when there is none, so the
		// approval is only marked REVOKE once a return target exists.
		pop(pluginSession);
		IbpsTaskFinishCmd cmd = (IbpsTaskFinishCmd) pluginSession.getTaskFinishCmd();
		bpmApproveDomain.complete(cmd.getTaskId(), cmd.getCurUser(), cmd.getApprovalOpinion(), NodeStatus.REVOKE.getKey());
	}

	private void pop(TaskActionPluginSession pluginSession) {
		IbpsTaskFinishCmd cmd = (IbpsTaskFinishCmd) pluginSession.getTaskFinishCmd();
		String instId = cmd.getInstId();
		String taskId = cmd.getTaskId();
		String destinationNode = cmd.getDestination();
		String destinationToken = "";
		// A missing or blank mode falls back to "normal"; the value is only passed through to
		// popForRevoke.
		String handMode = (String) cmd.getTransitVars("backHandMode");
		if (StringUtil.isBlank(handMode)) {
			handMode = "normal";
		}
		// The task comes from the transit variable "bpmTask_", and its execution's "token_"
		// variable names the branch being revoked; that token is null when the variable is unset.
		IBpmTask task = (IBpmTask) cmd.getTransitVars("bpmTask_");
		String exeId = task.getExecId();
		Object objToken = natProInstService.getVariable(exeId, "token_");
		String currentToken = objToken != null ? objToken.toString() : null;// 当前要撤销的token
		// The current task must still have an execution in INIT status; without one nothing can be
		// revoked.
		BpmExecPo exec = bpmExecRepository.getByTaskId(taskId, BpmExecPo.EXEC_STATUS_INIT);
		if (exec == null) {
			throw new BaseException(StateEnum.ERROR_BPMN_REJECT_TASK.getCode(),
					StateEnum.ERROR_BPMN_REJECT_TASK.getText());
		}
		// With no explicit destination, the target is found by walking back from the current
		// execution, and the current token is reused so the return stays on the same branch.
		if (StringUtil.isBlank(destinationNode)) {
			exec = handleSkipNode(instId, task, exec, BpmExecPo.EXEC_STATUS_INIT);
			if(BeanUtils.isNotEmpty(exec)) {
				destinationNode = exec.getNodeId();
				destinationToken = currentToken;
			}
		} else {
			// With an explicit destination, the first completed execution of that node in this
			// instance is the target.
			exec = bpmExecRepository.getFirstByInstNodeStatus(instId, destinationNode,
					BpmExecPo.EXEC_STATUS_COMPLETE);
			if(BeanUtils.isNotEmpty(exec)) {				
				destinationNode = exec.getNodeId();
				destinationToken = currentToken;
			}
		}
		// rejectContinueException may throw its own error based on the current node's definition;
		// otherwise the error says the target is the first node or was never approved.
		if (exec == null) {
			IBpmNodeDefine node = bpmDefineReader.getNode(task.getProcDefId(), task.getNodeId());
			BpmRejectUtil.rejectContinueException(node);
			throw new BaseException(
					StateEnum.ERROR_BPMN_REJECT_FIRST_NODE_OR_THE_NODE_NOT_APPROVE.getCode(),
					StateEnum.ERROR_BPMN_REJECT_FIRST_NODE_OR_THE_NODE_NOT_APPROVE.getText());
		}
		cmd.setDestination(destinationNode);
		cmd.setDestinationToken(destinationToken);
		
		// Identities recorded on the target execution are reused as its assignees only when it was
		// neither interposed nor multi-instance; the HashSet drops duplicates by BpmIdentity
		// equality and does not keep their order.
		if (exec.getInterpose().shortValue() == 0 && exec.getIsMulitiTask().shortValue() == 0) {
			List<BpmIdentity> identitys = bpmExecRepository.findBpmIdentityById(exec.getId());
			Set<BpmIdentity> uniqueSet = new HashSet<BpmIdentity>(identitys);
			identitys = new ArrayList<BpmIdentity>(uniqueSet);
			cmd.addBpmIdentity(exec.getNodeId(), identitys);
		}
		// This re-reads the current INIT execution, because exec now points at the destination,
		// and closes it with end time, executor, revoke status and interpose flag before the stack
		// is popped.
		BpmExecPo bpmExec = bpmExecRepository.getByTaskId(taskId, BpmExecPo.EXEC_STATUS_INIT);
		TaskFinishCmd finishCmd = (TaskFinishCmd) BpmnContextUtil.getActionCmd(instId);
		bpmExec.setEndTime(new Date());
		bpmExec.setExerId(finishCmd.getCurUser());
		bpmExec.setExecStatus(getExecStatus());
		if (finishCmd.isInterpose()) {
			bpmExec.setInterpose((short) 1);
		} else {
			bpmExec.setInterpose((short) 0);
		}

		bpmExecDomain.update(bpmExec);
		BpmDelegateTask delegateTask = pluginSession.getBpmDelegateTask();
		
		bpmExecDomain.popForRevoke(delegateTask, instId, task.getId(), task.getNodeId(), currentToken,
				handMode, destinationNode, destinationToken, cmd.getCurUser());
		// For a countersign target, each earlier sign execution's approval record yields one
		// message: the first entry of its qualfieds JSON is the original assignee and auditor is
		// who completed the vote.
		if (NodeType.SIGNTASK.getKey().equals(exec.getNodeType())) {
			List<BpmExecPo> execList = bpmExecRepository.findPrevSignExecByCurrentTaskId(task.getId());
			List<TaskUserMessage> taskUserMessages = new ArrayList<TaskUserMessage>();
			List<BpmIdentity> bpmIdentitys = new ArrayList<BpmIdentity>();
			Set<String> userIds = new HashSet<String>();
			for (BpmExecPo bpmExecPo : execList) {
				BpmApprovePo approve = bpmApproveRepository.getByTaskId(bpmExecPo.getTaskId(), null);
				String qualfiedsString = approve.getQualfieds();
				List<Map> qualfiedsList = JacksonUtil.getDTOList(qualfiedsString);
				Map user = qualfiedsList.get(0);
				String uid = MapUtil.getString(user, "id");
				TaskUserMessage taskUserMessage = new TaskUserMessage(destinationNode, uid, approve.getAuditor(),
						approve.getOpinion(), approve.getStatus());
				taskUserMessages.add(taskUserMessage);
				userIds.add(uid);
				userIds.add(approve.getAuditor());
			}
			// 名字缓存
			Map<String, String> nameMap = PartyUtil.findNamesByIds(new ArrayList<String>(userIds));
			// Each original assignee becomes an employee identity, and the same list is set as the
			// destination's users under both the "sec_bpm_node_users_" and "bpm_node_users_" keys.
			for (TaskUserMessage taskUserMessage : taskUserMessages) {
				taskUserMessage.setOriginUserName(nameMap.get(taskUserMessage.getOriginUserId()));
				taskUserMessage.setCompleteUserName(nameMap.get(taskUserMessage.getCompleteUserId()));
				BpmIdentity bpmIdentity = new DefaultBpmIdentity(taskUserMessage.getOriginUserId(),
						taskUserMessage.getOriginUserName(), BpmIdentityUtil.TYPE_EMPLOYEE);
				bpmIdentitys.add(bpmIdentity);
			}
			Map<String, List<BpmIdentity>> specUserMap = new HashMap<String, List<BpmIdentity>>();
			specUserMap.put(destinationNode, bpmIdentitys);
			cmd.addTransitVars("sec_bpm_node_users_", specUserMap);
			cmd.addTransitVars("bpm_node_users_", specUserMap);
			// The messages go both into the transit variables, where afterActionHandler looks for
			// them, and into the instance's context variables under the same key.
			cmd.addTransitVars(StringUtil.build("signRevokeTaskUser_", destinationNode), taskUserMessages);
			ContextVariableUtil.INSTANCE.setVariable(delegateTask.getProcessInstanceId(), StringUtil.build("signRevokeTaskUser_", destinationNode), taskUserMessages);		
		}
		
	}

	/**
	 * Walks back to the nearest earlier execution, skipping user tasks whose approval is SKIP. If
	 * no earlier execution exists, the execution passed in is returned unchanged, which at the
	 * first call is the current task's own. Example: history A then B (user task, approval SKIP)
	 * then C, revoking C; the earlier execution of C is B, which is skipped, so the walk recurses
	 * with COMPLETE status from B and returns A. The lookups always use the original task's id and
	 * node.
	 */
	public BpmExecPo handleSkipNode(String instId, IBpmTask task, BpmExecPo exec, Short status) {
		if(BeanUtils.isNotEmpty(exec)) {
			BpmExecPo preExec = getPrevProcExecNotReject(instId, exec.getNodeId(), task.getId(), task.getNodeId(), status);
			if(BeanUtils.isEmpty(preExec)) {
				return exec;
			} 
			exec = preExec;
			String preTaskId = exec.getTaskId();
			BpmApprovePo approve = bpmApproveRepository.getByTaskId(preTaskId, null);
			if(NodeStatus.SKIP.getKey().equals(approve.getStatus()) && NodeType.USERTASK.getKey().equals(exec.getNodeType())) {
				exec = handleSkipNode(instId, task, exec, BpmExecPo.EXEC_STATUS_COMPLETE);
			}
			
			
		}
		return exec;
	}
	
	/**
	 * Fetches the previous execution of nodeId. If that execution is an exclusive, parallel or
	 * inclusive gateway, or sits on currentNodeId, the search repeats from it, now passing its own
	 * task and node and COMPLETE status, until a non-gateway on another node or nothing is found.
	 */
	private BpmExecPo getPrevProcExecNotReject(String instId, String nodeId, String taskId, String currentNodeId, Short status) {
		BpmExecPo exec = bpmExecRepository.getPrevProcExec(instId, taskId, nodeId, status);
		if(BeanUtils.isNotEmpty(exec)
				&& (NodeType.EXCLUSIVEGATEWAY.getKey().equals(exec.getNodeType())
						|| NodeType.PARALLELGATEWAY.getKey().equals(exec.getNodeType())
						|| NodeType.INCLUSIVEGATEWAY.getKey().equals(exec.getNodeType()) || currentNodeId.equals(exec.getNodeId()))) {
			return getPrevProcExecNotReject(instId, exec.getNodeId(), exec.getTaskId(), exec.getNodeId(), BpmExecPo.EXEC_STATUS_COMPLETE);
		}
		return exec;
	}

	@Override
	public void afterActionHandler(TaskActionPluginSession pluginSession, ITaskActionHandlerDefine def, String curUser) {
		IbpsTaskFinishCmd cmd = (IbpsTaskFinishCmd) pluginSession.getTaskFinishCmd();
		// The flow is triggered first so that the destination's tasks exist before they are
		// finished below.
		BpmUtil.trigerFlow(cmd);
		// This value is set only when pop handled a countersign destination.
		Object obj = cmd.getTransitVars(StringUtil.build("signRevokeTaskUser_", cmd.getDestination()));
		if (BeanUtils.isNotEmpty(obj)) {
			IBpmTask task = (IBpmTask) cmd.getTransitVars("bpmTask_");
			List<TaskUserMessage> taskUserMessages = (List<TaskUserMessage>) obj;
			IBpmNodeDefine bpmNodeDefine = bpmDefineReader.getNode(task.getProcDefId(), cmd.getDestination());
			SignNodeDefine signBpmNodeDefine = (SignNodeDefine) bpmNodeDefine;
			// In a parallel sign node each task at the destination is finished once. Otherwise
			// tasks are handled one at a time through finishTaskParallel, because finishing one
			// can create the next.
			if (signBpmNodeDefine.isParallel()) {
				List<BpmTaskPo> tasks = taskRepository.findByInstAndNode(task.getProcInstId(), cmd.getDestination());
				for (BpmTaskPo bpmTaskPo : tasks) {
					if (BeanUtils.isEmpty(bpmTaskPo)) {
						continue;
					}
					BpmUtil.finishTask(bpmTaskPo, taskUserMessages, curUser);
				}
			} else {
				List<BpmTaskPo> tasks = taskRepository.findByInstAndNode(task.getProcInstId(), cmd.getDestination());
				finishTaskParallel(task.getProcInstId(), cmd.getDestination(), tasks, taskUserMessages, curUser);
			}
		}
	}

	/**
	 * Finishes the first task at the destination and, while finishTask reports true, queries the
	 * node's tasks again and repeats. It stops when no tasks remain or finishTask returns false.
	 */
	private void finishTaskParallel(String procInstId, String destination, List<BpmTaskPo> tasks,
			List<TaskUserMessage> taskUserMessages, String curUser) {
		if (BeanUtils.isEmpty(tasks)) {
			return;
		}
		BpmTaskPo bpmTaskPo = tasks.get(0);
		boolean finished = BpmUtil.finishTask(bpmTaskPo, taskUserMessages, curUser);
		if (finished) {
			tasks = taskRepository.findByInstAndNode(procInstId, destination);
			finishTaskParallel(procInstId, destination, tasks, taskUserMessages, curUser);
		}
	}

	@Override
	protected void updateTaskData(TaskActionPluginSession pluginSession, IBpmTask bpmTask) {
		// Marks the revoked task's stored data with the "revoked" status.
		bpmActionService.updateTaskDataOfTaskStatus(bpmTask.getId(), "revoked");
	}

}
