/*
 * Template for task actions. execute runs the subclass's pre-step, completes the engine task when
 * the subclass asks for it, marks the business task handled, runs the subclass's post-step, and
 * then returns true. completeTask either completes the task through the task service or, when the
 * command names a destination, runs JumpCmd inside the engine to leave the node for the target. In
 * both cases it then deletes the assignment and task rows of every task it ended. All steps share
 * the command and the task it carries under the transit key "bpmTask_".
 */
package com.lc.ibps.bpmn.handler.userTask;

import com.lc.ibps.base.core.exception.NotRequiredI18nException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.bpmn.api.constant.ActionType;
import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.api.model.task.IBpmTask;
import com.lc.ibps.bpmn.api.plugin.define.ITaskActionHandlerDefine;
import com.lc.ibps.bpmn.api.plugin.session.TaskActionPluginSession;
import com.lc.ibps.bpmn.api.service.BpmActionService;
import com.lc.ibps.bpmn.cmd.IbpsTaskFinishCmd;
import com.lc.ibps.bpmn.domain.BpmApprove;
import com.lc.ibps.bpmn.domain.BpmTask;
import com.lc.ibps.bpmn.domain.BpmTaskAssign;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.repository.BpmTaskRepository;
import com.lc.ibps.bpmn.utils.BpmIdentityUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.activiti.engine.ProcessEngine;
import org.activiti.engine.delegate.TaskListener;
import org.activiti.engine.impl.interceptor.Command;
import org.activiti.engine.impl.interceptor.CommandContext;
import org.activiti.engine.impl.persistence.entity.ExecutionEntity;
import org.activiti.engine.impl.persistence.entity.TaskEntity;
import org.activiti.engine.impl.pvm.process.ActivityImpl;
import org.activiti.engine.impl.pvm.runtime.AtomicOperation;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 任务动作处理器的基类：前置处理、完成任务（可跳转到指定节点）、更新任务数据、后置处理
 */
public abstract class AbstractTaskActionHandler {

	protected BpmActionService bpmActionService;
	protected ProcessEngine processEngine;
	protected BpmApprove bpmApproveDomain;
	/**
	 * Private collaborators used only by completeTask to find and delete the ended tasks.
	 */
	private BpmTaskRepository bpmTaskRepository;
	private BpmTask bpmTaskDomain;
	private BpmTaskAssign bpmTaskAssignDomain;

	@Autowired
	public void setBpmActionService(BpmActionService bpmActionService) {
		this.bpmActionService = bpmActionService;
	}

	@Autowired
	public void setProcessEngine(ProcessEngine processEngine) {
		this.processEngine = processEngine;
	}

	@Autowired
	public void setBpmApproveDomain(BpmApprove bpmApproveDomain) {
		this.bpmApproveDomain = bpmApproveDomain;
	}

	@Autowired
	public void setBpmTaskRepository(BpmTaskRepository bpmTaskRepository) {
		this.bpmTaskRepository = bpmTaskRepository;
	}

	@Autowired
	public void setBpmTaskDomain(BpmTask bpmTaskDomain) {
		this.bpmTaskDomain = bpmTaskDomain;
	}

	@Autowired
	public void setBpmTaskAssignDomain(BpmTaskAssign bpmTaskAssignDomain) {
		this.bpmTaskAssignDomain = bpmTaskAssignDomain;
	}

	/** 处理的动作类型 */
	public abstract ActionType getActionType();

	/** 是否需要完成流程引擎的任务 */
	public abstract boolean isNeedCompleteTask();

	/** 任务执行记录的完成状态 */
	public abstract Short getExecStatus();

	public abstract void preActionHandler(TaskActionPluginSession pluginSession, ITaskActionHandlerDefine def);

	public abstract void afterActionHandler(TaskActionPluginSession pluginSession, ITaskActionHandlerDefine def, String curUser);

	public Boolean execute(TaskActionPluginSession pluginSession, ITaskActionHandlerDefine pluginDefine) {
		IbpsTaskFinishCmd cmd = (IbpsTaskFinishCmd) pluginSession.getTaskFinishCmd();
		IBpmTask task = (IBpmTask) cmd.getTransitVars("bpmTask_");
		// The pre-step runs before completion, so anything it adds to the command, such as
		// sign-result variables, goes into the engine completion.
		preActionHandler(pluginSession, pluginDefine);
		if (isNeedCompleteTask()) {
			completeTask(cmd, task);
		}
		// Runs even when no engine completion happened, so every action marks the task handled for
		// the current user.
		updateTaskData(pluginSession, task);
		afterActionHandler(pluginSession, pluginDefine, cmd.getCurUser());
		return true;
	}

	/** 同步业务任务数据：已办 */
	protected void updateTaskData(TaskActionPluginSession pluginSession, IBpmTask bpmTask) {
		bpmActionService.updateTaskDataOfTaskStatus(bpmTask.getId(), "handled", pluginSession.getTaskFinishCmd().getCurUser());
	}

	/** 完成流程引擎任务：带上命令指定的节点人员，有目标节点时跳转到该节点（同节点的其余任务一并结束）；然后删除已结束的流程任务 */
	protected void completeTask(IbpsTaskFinishCmd cmd, IBpmTask task) {
		// Node users named in the command become identities; they are added only to nodes that
		// have none yet, so identities set earlier take precedence.
		Map<String, List<BpmIdentity>> nodeUsers = BpmIdentityUtil.getBpmIdentity(cmd.getNodeUsers());
		if (BeanUtils.isNotEmpty(nodeUsers)) {
			nodeUsers.forEach((nodeId, users) -> {
				if (BeanUtils.isEmpty(cmd.getBpmIdentity(nodeId))) {
					cmd.addBpmIdentity(nodeId, users);
				}
			});
			// The full map is also exposed under "bpm_node_users_" unless an earlier step already
			// put a value there.
			if (cmd.getTransitVars("bpm_node_users_") == null) {
				cmd.addTransitVars("bpm_node_users_", nodeUsers);
			}
		}
		// Without a destination only the current task is ended.
		List<String> ended = Collections.singletonList(task.getId());
		if (StringUtil.isBlank(cmd.getDestination())) {
			processEngine.getTaskService().complete(task.getId(), cmd.getVariables());
		} else {
			ended = new ArrayList<String>();
			// For a jump, the IDs of every task of this node in the instance are collected before
			// the jump, since the jump also ends the node's other instances.
			for (BpmTaskPo po : bpmTaskRepository.findByInstAndNode(task.getProcInstId(), task.getNodeId())) {
				ended.add(po.getId());
			}
			processEngine.getManagementService().executeCommand(new JumpCmd(task.getId(), cmd.getDestination(), cmd.getVariables()));
			// The current task's business data goes through updateTaskData afterwards, so only the
			// sibling tasks' data is removed here.
			List<String> others = new ArrayList<String>(ended);
			others.remove(task.getId());
			if (!others.isEmpty()) {
				bpmActionService.removeTaskDatas(others);
			}
		}
		// For each ended task, its assignments are deleted before the task row itself.
		for (String taskId : ended) {
			bpmTaskAssignDomain.delByTask(taskId);
			bpmTaskDomain.delete(taskId);
		}
	}

	/**
	 * 完成任务并跳转到目标节点：多实例（会签）节点时连同其余实例一起结束
	 */
	private static class JumpCmd implements Command<Void> {

		private final String taskId;
		private final String destination;
		private final Map<String, Object> variables;

		JumpCmd(String taskId, String destination, Map<String, Object> variables) {
			this.taskId = taskId;
			this.destination = destination;
			this.variables = variables;
		}

		@Override
		public Void execute(CommandContext commandContext) {
			// Runs inside the engine's command context, so the lookup, deletion and move below
			// take part in one engine command.
			TaskEntity task = commandContext.getTaskEntityManager().findTaskById(taskId);
			if (task == null) {
				throw new NotRequiredI18nException(StateEnum.ERROR_BPMN_NOT_FOUND_TASK.getCode(), StateEnum.ERROR_BPMN_NOT_FOUND_TASK.getText());
			}
			ExecutionEntity execution = task.getExecution();
			// The destination is looked up by activity ID in the task's own process definition.
			ActivityImpl target = execution.getProcessDefinition().findActivity(destination);
			if (target == null) {
				throw new NotRequiredI18nException(StateEnum.ERROR_BPMN_PARAMS_ERRORS.getCode(), "节点【" + destination + "】不存在");
			}
			if (BeanUtils.isNotEmpty(variables)) {
				// Variables are set on the execution before the complete event fires, so task
				// listeners can read them.
				execution.setVariables(variables);
			}
			// Fires the complete listeners and then deletes the task as completed, without leaving
			// the node through a sequence flow.
			task.fireEvent(TaskListener.EVENTNAME_COMPLETE);
			commandContext.getTaskEntityManager().deleteTask(task, TaskEntity.DELETE_REASON_COMPLETED, false);
			execution.removeTask(task);
			// 作用域节点（多实例）：由进入该节点的执行跳出，子执行及其任务一并删除
			ExecutionEntity owner = execution;
			// For a multi-instance node, a concurrent child at the same activity as its parent
			// moves up to that parent, and then one more level up, so the jump starts from the
			// execution that entered the node.
			if (execution.getActivity().isScope()) {
				if (execution.isConcurrent() && execution.getParent() != null
						&& execution.getActivityId().equals(execution.getParent().getActivityId())) {
					owner = execution.getParent();
				}
				if (owner.getParent() != null) {
					owner = owner.getParent();
				}
			}
			// Destroying the scope first removes the child executions and their tasks, so the
			// reactivated owner can move to the target.
			owner.destroyScope("jump");
			owner.setActive(true);
			// 与经连线进入相同：作用域节点（多实例）先建子执行
			owner.setActivity(target);
			owner.performOperation(AtomicOperation.TRANSITION_CREATE_SCOPE);
			return null;
		}
	}
}
