/*
 * Mutable holder that gives a task action plugin both a task's finish command and the engine task
 * it applies to. With the no-argument constructor, either field stays null until it is set.
 */
package com.lc.ibps.bpmn.api.plugin.session;

import com.lc.ibps.bpmn.api.cmd.TaskFinishCmd;
import com.lc.ibps.bpmn.api.model.delegate.BpmDelegateTask;

/**
 * 任务动作插件的会话：任务完成命令及流程引擎任务
 */
public class TaskActionPluginSession {

	/** 任务完成命令 */
	private TaskFinishCmd taskFinishCmd;

	/** 流程引擎任务 */
	private BpmDelegateTask bpmDelegateTask;

	public TaskActionPluginSession() {
	}

	public TaskActionPluginSession(TaskFinishCmd taskFinishCmd, BpmDelegateTask bpmDelegateTask) {
		this.taskFinishCmd = taskFinishCmd;
		this.bpmDelegateTask = bpmDelegateTask;
	}

	public TaskFinishCmd getTaskFinishCmd() {
		return taskFinishCmd;
	}

	public void setTaskFinishCmd(TaskFinishCmd taskFinishCmd) {
		this.taskFinishCmd = taskFinishCmd;
	}

	public BpmDelegateTask getBpmDelegateTask() {
		return bpmDelegateTask;
	}

	public void setBpmDelegateTask(BpmDelegateTask bpmDelegateTask) {
		this.bpmDelegateTask = bpmDelegateTask;
	}
}
