/*
 * Builds operation log entities for a process instance or a task. Both public methods start from
 * the private builder, which sets type, content and creator, and then copy identifiers from their
 * source.
 */
package com.lc.ibps.bpmn.builder;

import com.lc.ibps.bpmn.api.constant.BpmOperTypeEnum;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.api.model.task.IBpmTask;
import com.lc.ibps.bpmn.persistence.entity.BpmOperLogPo;

/**
 * 流程操作日志构建器：内容默认为操作名称
 */
public class BpmOperLogBuilder {

	/**
	 * 流程实例的操作日志（实例为空时只记录操作）
	 */
	public static BpmOperLogPo build(IBpmProcInst inst, BpmOperTypeEnum operType, String curUser) {
		BpmOperLogPo po = build(operType, curUser);
		// A null instance still gives a log with type, content and creator, only without
		// definition or instance IDs.
		if (inst != null) {
			po.setProcDefId(inst.getProcDefId());
			po.setProcDefKey(inst.getProcDefKey());
			po.setProcInstId(inst.getId());
		}
		return po;
	}

	/**
	 * 任务的操作日志
	 */
	public static BpmOperLogPo build(IBpmTask task, BpmOperTypeEnum operType, String curUser) {
		BpmOperLogPo po = build(operType, curUser);
		// Unlike the instance form, there is no null check here, so task must be non-null.
		po.setProcDefId(task.getProcDefId());
		po.setProcDefKey(task.getProcDefKey());
		po.setProcInstId(task.getProcInstId());
		po.setTaskId(task.getId());
		po.setNodeId(task.getNodeId());
		return po;
	}

	private static BpmOperLogPo build(BpmOperTypeEnum operType, String curUser) {
		BpmOperLogPo po = new BpmOperLogPo();
		po.setOperType(operType.getKey());
		po.setContent(operType.getValue());
		po.setCreateBy(curUser);
		return po;
	}
}
