/*
 * Represents one execution of a node within a process instance, with its task, executor, status
 * code and start and end times. On top of the stored columns it keeps in-memory links to source
 * executions, process-level source executions and following executions, plus BpmExecSeqPo rows
 * waiting to be saved. The three execution add methods skip null and duplicate entries, and
 * addExecSeq points a sequence at this execution when it has no target yet.
 */
package com.lc.ibps.bpmn.persistence.entity;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 流程节点执行 对象（表 IBPS_BPM_EXEC）
 */
public class BpmExecPo extends AbstractPo<String> {

	private static final long serialVersionUID = 1L;

	/**
	 * 执行状态：初始（待处理）
	 */
	public static final Short EXEC_STATUS_INIT = 0;
	/**
	 * 执行状态：完成
	 */
	public static final Short EXEC_STATUS_COMPLETE = 1;
	/**
	 * 执行状态：驳回
	 */
	public static final Short EXEC_STATUS_REJECT = 2;
	/**
	 * 执行状态：撤回
	 */
	public static final Short EXEC_STATUS_REVOKE = 3;
	/**
	 * 执行状态：取消
	 */
	public static final Short EXEC_STATUS_CANCEL = 4;
	/**
	 * 执行状态：被驳回方式处理
	 */
	public static final Short EXEC_STATUS_REJECT_BY = 5;
	/**
	 * 执行状态：驳回上一步
	 */
	public static final Short EXEC_STATUS_REJECT_PREVIOUS = 6;
	/**
	 * 执行状态：驳回发起人
	 */
	public static final Short EXEC_STATUS_REJECT_STARTER = 7;

	/**
	 * 流程定义ID
	 */
	protected String procDefId;
	/**
	 * 流程实例ID
	 */
	protected String procInstId;
	/**
	 * 父流程实例ID（主流程为0）
	 */
	protected String parentProcInstId;
	/**
	 * 节点ID
	 */
	protected String nodeId;
	/**
	 * 节点名称
	 */
	protected String nodeName;
	/**
	 * 节点类型
	 */
	protected String nodeType;
	/**
	 * 任务ID（自动节点为0）
	 */
	protected String taskId;
	/**
	 * 执行人（自动节点为0）
	 */
	protected String exerId;
	/**
	 * 是否会签任务：0 否，1 是
	 */
	protected Short isMulitiTask;
	/**
	 * 是否干预：0 否，1 是
	 */
	protected Short interpose;
	/**
	 * 执行状态，见 EXEC_STATUS_*
	 */
	protected Short execStatus;
	/**
	 * 开始时间
	 */
	protected Date startTime;
	/**
	 * 结束时间
	 */
	protected Date endTime;
	/**
	 * 来源执行（非表字段）
	 */
	protected List<BpmExecPo> srcExecList = new ArrayList<BpmExecPo>();
	/**
	 * 来源流程执行（非表字段）
	 */
	protected List<BpmExecPo> srcProcExecList = new ArrayList<BpmExecPo>();
	/**
	 * 后续执行（非表字段）
	 */
	protected List<BpmExecPo> targetExecList = new ArrayList<BpmExecPo>();
	/**
	 * 待保存的执行序列（非表字段）
	 */
	protected List<BpmExecSeqPo> execSeqList = new ArrayList<BpmExecSeqPo>();

	public String getProcDefId() {
		return procDefId;
	}

	public void setProcDefId(String procDefId) {
		this.procDefId = procDefId;
	}

	public String getProcInstId() {
		return procInstId;
	}

	public void setProcInstId(String procInstId) {
		this.procInstId = procInstId;
	}

	public String getParentProcInstId() {
		return parentProcInstId;
	}

	public void setParentProcInstId(String parentProcInstId) {
		this.parentProcInstId = parentProcInstId;
	}

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	public String getNodeType() {
		return nodeType;
	}

	public void setNodeType(String nodeType) {
		this.nodeType = nodeType;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getExerId() {
		return exerId;
	}

	public void setExerId(String exerId) {
		this.exerId = exerId;
	}

	/**
	 * Holds 0 or 1 as a Short; the spelling Muliti is part of the bean property name, so any
	 * mapping has to keep it.
	 */
	public Short getIsMulitiTask() {
		return isMulitiTask;
	}

	public void setIsMulitiTask(Short isMulitiTask) {
		this.isMulitiTask = isMulitiTask;
	}

	public Short getInterpose() {
		return interpose;
	}

	public void setInterpose(Short interpose) {
		this.interpose = interpose;
	}

	/**
	 * Holds one of the EXEC_STATUS Short codes 0 to 7; compare with equals rather than ==, since
	 * two Short objects with the same value need not be the same object.
	 */
	public Short getExecStatus() {
		return execStatus;
	}

	public void setExecStatus(Short execStatus) {
		this.execStatus = execStatus;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	/**
	 * The getters hand out the live lists; if a list is set to null, the matching add method then
	 * throws a NullPointerException when it touches it.
	 */
	public List<BpmExecPo> getSrcExecList() {
		return srcExecList;
	}

	public void setSrcExecList(List<BpmExecPo> srcExecList) {
		this.srcExecList = srcExecList;
	}

	public List<BpmExecPo> getSrcProcExecList() {
		return srcProcExecList;
	}

	public void setSrcProcExecList(List<BpmExecPo> srcProcExecList) {
		this.srcProcExecList = srcProcExecList;
	}

	public List<BpmExecPo> getTargetExecList() {
		return targetExecList;
	}

	public void setTargetExecList(List<BpmExecPo> targetExecList) {
		this.targetExecList = targetExecList;
	}

	public List<BpmExecSeqPo> getExecSeqList() {
		return execSeqList;
	}

	public void setExecSeqList(List<BpmExecSeqPo> execSeqList) {
		this.execSeqList = execSeqList;
	}

	/**
	 * 加入来源执行（上一节点的执行），空值和重复的忽略
	 */
	public void addSrcExec(BpmExecPo exec) {
		addExec(srcExecList, exec);
	}

	/**
	 * 加入来源流程执行，空值和重复的忽略
	 */
	public void addSrcProcExec(BpmExecPo exec) {
		addExec(srcProcExecList, exec);
	}

	/**
	 * 加入后续执行，空值和重复的忽略
	 */
	public void addTargetExec(BpmExecPo exec) {
		addExec(targetExecList, exec);
	}

	/**
	 * 加入执行序列，序列的目标执行为本执行
	 */
	public void addExecSeq(BpmExecSeqPo execSeq) {
		if (execSeq == null) {
			return;
		}
		// Only a missing or empty target is filled in, so a sequence that already names another
		// execution keeps it. If getId is still null at this point, the target stays null, so give
		// this execution its id before adding sequences.
		if (execSeq.getTargetExecId() == null || execSeq.getTargetExecId().isEmpty()) {
			execSeq.setTargetExecId(getId());
		}
		// Unlike the execution lists, sequences get no duplicate check, so adding the same object
		// twice stores it twice.
		execSeqList.add(execSeq);
	}

	/**
	 * Duplicates are found by identity or by equal non-null ids. Example: if the list holds an
	 * execution with id A, another object with id A is skipped, but an object whose id is null is
	 * added unless that very object is already there.
	 */
	private void addExec(List<BpmExecPo> list, BpmExecPo exec) {
		if (exec == null) {
			return;
		}
		for (BpmExecPo e : list) {
			if (e == exec || (e.getId() != null && e.getId().equals(exec.getId()))) {
				return;
			}
		}
		list.add(exec);
	}
}
