/*
 * Runs a task action by dispatching on the command's action type to one handler chosen from the
 * AbstractTaskActionHandler beans. setHandlers builds the type-to-handler map at wiring time.
 * finishTaskInner checks that both the task and a handler exist, then fills the command with the
 * task id, instance id and the loaded task. It publishes the command to BpmnContextUtil and runs
 * the handler in a plugin session. The class is marked transactional.
 */
package com.lc.ibps.bpmn.service.impl;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.exception.NotRequiredI18nException;
import com.lc.ibps.bpmn.api.cmd.TaskFinishCmd;
import com.lc.ibps.bpmn.api.constant.ActionType;
import com.lc.ibps.bpmn.api.context.BpmnContextUtil;
import com.lc.ibps.bpmn.api.plugin.session.TaskActionPluginSession;
import com.lc.ibps.bpmn.api.service.BpmTaskActionService;
import com.lc.ibps.bpmn.cmd.IbpsTaskFinishCmd;
import com.lc.ibps.bpmn.handler.userTask.AbstractTaskActionHandler;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.repository.BpmTaskRepository;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 任务动作服务：按命令的动作类型交给对应的任务动作处理器
 */
@Service
@Transactional
public class BpmTaskActionServiceImpl implements BpmTaskActionService {

	/**
	 * Filled once by setHandlers and read on every call to pick the handler.
	 */
	private final Map<ActionType, AbstractTaskActionHandler> handlers = new EnumMap<ActionType, AbstractTaskActionHandler>(ActionType.class);
	private BpmTaskRepository bpmTaskRepository;

	@Autowired
	public void setHandlers(List<AbstractTaskActionHandler> handlers) {
		for (AbstractTaskActionHandler handler : handlers) {
			// If two handlers report the same action type, the later one in the injected list
			// replaces the earlier.
			this.handlers.put(handler.getActionType(), handler);
		}
	}

	@Autowired
	public void setBpmTaskRepository(BpmTaskRepository bpmTaskRepository) {
		this.bpmTaskRepository = bpmTaskRepository;
	}

	/** 载入任务，命令带上实例ID与任务（bpmTask_），按动作名称得出的动作类型（空为审批）交给处理器 */
	@Override
	public void finishTaskInner(TaskFinishCmd taskFinishCmd, String taskId) {
		// Only the IbpsTaskFinishCmd implementation is accepted; any other command type fails this
		// cast.
		IbpsTaskFinishCmd cmd = (IbpsTaskFinishCmd) taskFinishCmd;
		BpmTaskPo task = bpmTaskRepository.get(taskId);
		if (task == null) {
			// The task id fills the message template and is also attached to the exception.
			throw new BaseException(StateEnum.ERROR_BPMN_NO_TASK.getCode(), String.format(StateEnum.ERROR_BPMN_NO_TASK.getText(), taskId), taskId);
		}
		AbstractTaskActionHandler handler = handlers.get(cmd.getActionType());
		if (handler == null) {
			// A missing handler is reported with the command's action name rather than its type.
			throw new NotRequiredI18nException(StateEnum.ERROR_BPMN_PARAMS_ERRORS.getCode(), "不支持的任务动作【" + cmd.getActionName() + "】");
		}
		cmd.setTaskId(taskId);
		cmd.setInstId(task.getProcInstId());
		cmd.addTransitVars("bpmTask_", task);
		// The command is placed in the context before the handler runs so code it calls can read
		// it.
		BpmnContextUtil.setActionCmd(cmd);
		// The session reads the instance id lazily from the loaded task through
		// task::getBpmnInstId, and the second argument is passed as null.
		handler.execute(new TaskActionPluginSession(cmd, task::getBpmnInstId), null);
	}
}
