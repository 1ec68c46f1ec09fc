/*
 * Holds the data of a process start event: the started instance, the command that started it and
 * the notification timing. The constructor fixes all three fields, and the getters only read them
 * back.
 */
package com.lc.ibps.bpmn.api.event;

import com.lc.ibps.bpmn.api.cmd.ActionCmd;
import com.lc.ibps.bpmn.api.constant.AopType;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;

/**
 * 流程启动事件的数据
 */
public class BpmStartModel {

	/** 流程实例 */
	private final IBpmProcInst bpmProcInst;

	/** 启动命令 */
	private final ActionCmd actionCmd;

	/** 通知时机 */
	private final AopType aopType;

	public BpmStartModel(IBpmProcInst bpmProcInst, ActionCmd actionCmd, AopType aopType) {
		this.bpmProcInst = bpmProcInst;
		this.actionCmd = actionCmd;
		this.aopType = aopType;
	}

	public IBpmProcInst getBpmProcInst() {
		return bpmProcInst;
	}

	public ActionCmd getActionCmd() {
		return actionCmd;
	}

	public AopType getAopType() {
		return aopType;
	}
}
