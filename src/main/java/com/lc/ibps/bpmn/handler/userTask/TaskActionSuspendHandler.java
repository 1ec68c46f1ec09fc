/*
 * Suspends process instances as a task action. If the finish command carries a task ID list, the
 * instances are batch-suspended with a force flag taken from the transit variable "exec_force" and
 * the operator IP; otherwise the single task's instance is suspended. The handler reports SUSPEND,
 * does not complete the task, and leaves its pre and post hooks empty.
 */
package com.lc.ibps.bpmn.handler.userTask;

import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.bpmn.api.constant.ActionType;
import com.lc.ibps.bpmn.api.plugin.define.ITaskActionHandlerDefine;
import com.lc.ibps.bpmn.api.plugin.session.TaskActionPluginSession;
import com.lc.ibps.bpmn.api.service.BpmProcInstService;
import com.lc.ibps.bpmn.cmd.IbpsTaskFinishCmd;

import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 流程任务的中断处理
 *
 */
@Component
public class TaskActionSuspendHandler extends AbstractTaskActionHandler {

	private BpmProcInstService bpmProcInstService;

	@Autowired
	public void setBpmProcInstService(BpmProcInstService bpmProcInstService) {
		this.bpmProcInstService = bpmProcInstService;
	}

	@Override
	public Boolean execute(TaskActionPluginSession pluginSession, ITaskActionHandlerDefine pluginDefine) {
		// The cast sits outside the try, so a command of another type throws ClassCastException
		// without being wrapped.
		IbpsTaskFinishCmd finishCmd = (IbpsTaskFinishCmd) pluginSession.getTaskFinishCmd();
		try {
			if (StringUtil.isNotBlank(finishCmd.getTaskIds())) {
				Object forceObj = finishCmd.getTransitVars("exec_force");
				// A missing flag becomes "false"; Boolean.valueOf gives true only for "true" in
				// any case, so "1" or "yes" give false.
				forceObj = Optional.ofNullable(forceObj).orElse("false");
				boolean force = Boolean.valueOf(forceObj.toString());
				bpmProcInstService.batchSuspendProcInst(finishCmd.getTaskIds(), force, finishCmd.getOptIp());
			} else {
				bpmProcInstService.suspendProcInstInner(finishCmd.getTaskId());
			}
		} catch (Exception e) {
			// Failures from either branch are rethrown wrapped in BaseException.
			throw new BaseException(e);
		}
		return true;
	}

	@Override
	public boolean isNeedCompleteTask() {
		// Returning false keeps the task itself from being completed.
		return false;
	}

	public ActionType getActionType() {
		return ActionType.SUSPEND;
	}

	@Override
	public Short getExecStatus() {
		return null;
	}

	@Override
	public void preActionHandler(TaskActionPluginSession pluginSession, ITaskActionHandlerDefine def) {
	}

	@Override
	public void afterActionHandler(TaskActionPluginSession pluginSession, ITaskActionHandlerDefine def, String curUser) {

	}

}
