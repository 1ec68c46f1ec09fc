/*
 * Engine parse hook registered in the engine configuration. For each parsed process it adds start
 * and end execution listeners to the definition, and for each user task it adds a create listener
 * to the task definition. The three listener instances are created once per handler and shared by
 * every definition it parses, so any state they hold is shared across all processes.
 */
package com.lc.ibps.bpmn.core.engine.listener;

import java.util.Arrays;
import java.util.Collection;

import org.activiti.bpmn.model.BaseElement;
import org.activiti.bpmn.model.Process;
import org.activiti.bpmn.model.UserTask;
import org.activiti.engine.delegate.ExecutionListener;
import org.activiti.engine.delegate.TaskListener;
import org.activiti.engine.impl.bpmn.parser.BpmnParse;
import org.activiti.engine.impl.bpmn.parser.handler.UserTaskParseHandler;
import org.activiti.engine.impl.persistence.entity.ProcessDefinitionEntity;
import org.activiti.engine.impl.task.TaskDefinition;
import org.activiti.engine.parse.BpmnParseHandler;

/**
 * 解析流程定义时给每个流程挂上启动、结束监听，给每个用户任务挂上创建监听
 */
public class IbpsBpmnParseHandler implements BpmnParseHandler {

	private final ExecutionListener startListener = new ProcessStartListener();
	private final ExecutionListener endListener = new ProcessEndListener();
	private final TaskListener createListener = new TaskCreateListener();

	@Override
	public Collection<Class<? extends BaseElement>> getHandledTypes() {
		// Only these two element types reach parse(), which is why the else branch can treat the
		// element as a user task.
		return Arrays.<Class<? extends BaseElement>>asList(Process.class, UserTask.class);
	}

	@Override
	public void parse(BpmnParse bpmnParse, BaseElement element) {
		if (element instanceof Process) {
			ProcessDefinitionEntity definition = bpmnParse.getCurrentProcessDefinition();
			definition.addExecutionListener(ExecutionListener.EVENTNAME_START, startListener);
			definition.addExecutionListener(ExecutionListener.EVENTNAME_END, endListener);
		} else {
			// The activity is found in the current scope by the element id; its task definition
			// property was set by the engine's user task handler, which runs before post handlers.
			TaskDefinition taskDefinition = (TaskDefinition) bpmnParse.getCurrentScope().findActivity(element.getId())
					.getProperty(UserTaskParseHandler.PROPERTY_TASK_DEFINITION);
			taskDefinition.addTaskListener(TaskListener.EVENTNAME_CREATE, createListener);
		}
	}
}
