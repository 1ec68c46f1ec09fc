/*
 * Handler for the approve action. Its pre-step records the approval, using the command's action
 * name as the status or agree when that name is blank. It also closes the open execution record
 * and casts the same status as the countersign vote. The base class then completes the engine
 * task. Its post-step starts the flows configured on the node, then checks the tasks newly created
 * in the instance and finishes those that meet their skip rule.
 */
package com.lc.ibps.bpmn.handler.userTask;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.bpmn.api.constant.ActionType;
import com.lc.ibps.bpmn.api.constant.NodeStatus;
import com.lc.ibps.bpmn.api.context.BpmnContextUtil;
import com.lc.ibps.bpmn.api.model.task.IBpmTask;
import com.lc.ibps.bpmn.api.plugin.define.ITaskActionHandlerDefine;
import com.lc.ibps.bpmn.api.plugin.session.TaskActionPluginSession;
import com.lc.ibps.bpmn.cmd.IbpsTaskFinishCmd;
import com.lc.ibps.bpmn.domain.BpmExec;
import com.lc.ibps.bpmn.handler.signTask.SignActionApproveHandler;
import com.lc.ibps.bpmn.persistence.entity.BpmExecPo;
import com.lc.ibps.bpmn.repository.BpmExecRepository;
import com.lc.ibps.bpmn.utils.BpmUtil;

import java.util.Date;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 任务审批（同意、反对、弃权、跳过）：记下审批意见与执行记录，会签时记下投票，然后完成任务
 */
@Component
public class TaskActionApproveHandler extends AbstractTaskActionHandler {

	private BpmExecRepository bpmExecRepository;
	private BpmExec bpmExecDomain;
	private SignActionApproveHandler signActionApproveHandler;

	@Autowired
	public void setBpmExecRepository(BpmExecRepository bpmExecRepository) {
		this.bpmExecRepository = bpmExecRepository;
	}

	@Autowired
	public void setBpmExecDomain(BpmExec bpmExecDomain) {
		this.bpmExecDomain = bpmExecDomain;
	}

	@Autowired
	public void setSignActionApproveHandler(SignActionApproveHandler signActionApproveHandler) {
		this.signActionApproveHandler = signActionApproveHandler;
	}

	@Override
	public ActionType getActionType() {
		return ActionType.APPROVE;
	}

	@Override
	public boolean isNeedCompleteTask() {
		return true;
	}

	@Override
	public Short getExecStatus() {
		return BpmExecPo.EXEC_STATUS_COMPLETE;
	}

	@Override
	public void preActionHandler(TaskActionPluginSession pluginSession, ITaskActionHandlerDefine def) {
		IbpsTaskFinishCmd cmd = (IbpsTaskFinishCmd) pluginSession.getTaskFinishCmd();
		IBpmTask task = (IBpmTask) cmd.getTransitVars("bpmTask_");
		// This same status is passed on as the countersign vote, so values such as oppose or skip
		// decide the sign tally.
		String status = StringUtil.isBlank(cmd.getActionName()) ? NodeStatus.AGREE.getKey() : cmd.getActionName();
		bpmApproveDomain.complete(task.getId(), cmd.getCurUser(), cmd.getApprovalOpinion(), status);
		// Only an execution record still in INIT status is closed; when none is found, nothing is
		// updated.
		BpmExecPo exec = bpmExecRepository.getByTaskId(task.getId(), BpmExecPo.EXEC_STATUS_INIT);
		if (exec != null) {
			exec.setEndTime(new Date());
			exec.setExerId(cmd.getCurUser());
			exec.setExecStatus(getExecStatus());
			// The interpose flag is stored as 1 or 0.
			exec.setInterpose((short) (cmd.isInterpose() ? 1 : 0));
			bpmExecDomain.update(exec);
		}
		// Voting happens before the base class completes the task, so any signResult_ variables
		// added to cmd take part in that completion.
		signActionApproveHandler.vote(cmd, task, status);
	}

	/** 触发节点配置的流程；本次产生的任务满足跳过规则时自动完成 */
	@Override
	public void afterActionHandler(TaskActionPluginSession pluginSession, ITaskActionHandlerDefine def, String curUser) {
		IbpsTaskFinishCmd cmd = (IbpsTaskFinishCmd) pluginSession.getTaskFinishCmd();
		BpmUtil.trigerFlow(cmd);
		// Tasks created during this completion are read from the process context by instance ID,
		// and the context entry is cleared before they are checked.
		Set<IBpmTask> created = BpmnContextUtil.getByInstId(cmd.getInstId());
		if (BeanUtils.isEmpty(created)) {
			return;
		}
		BpmnContextUtil.clearTaskByInstId(cmd.getInstId());
		for (IBpmTask task : created) {
			// setTaskSkip evaluates the skip rule for the current user and stores it on the task,
			// and getSkipResult below reads it.
			BpmUtil.setTaskSkip(task, curUser);
			if (task.getSkipResult().isSkipTask()) {
				BpmUtil.finishTask(task, curUser);
			}
		}
	}
}
