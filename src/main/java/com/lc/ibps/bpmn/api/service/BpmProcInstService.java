package com.lc.ibps.bpmn.api.service;

import com.lc.ibps.bpmn.api.cmd.ProcInstCmd;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;

import java.util.List;

/**
 * 流程实例服务
 */
public interface BpmProcInstService {

	/**
	 * 启动流程实例
	 * 
	 * @param procInstCmd 启动命令
	 * @return 流程实例
	 */
	IBpmProcInst startProcInst(ProcInstCmd procInstCmd);

	/**
	 * 保存草稿
	 * 
	 * @param procInstCmd 启动命令
	 * @return 流程实例（草稿）
	 */
	IBpmProcInst saveDraft(ProcInstCmd procInstCmd);

	/**
	 * 多线程批量启动流程实例
	 * 
	 * @param procInstCmds 启动命令
	 * @param force 是否强制执行
	 * @return 启动成功的流程实例
	 */
	List<IBpmProcInst> startProcInstsExector(List<ProcInstCmd> procInstCmds, boolean force);

	/**
	 * 挂起流程实例
	 * 
	 * @param taskId 任务ID
	 * @param bpmnInstanceId 流程引擎的流程实例ID
	 * @return
	 */
	boolean suspendProcInst(String taskId, String bpmnInstanceId);

	/**
	 * 恢复流程实例
	 * 
	 * @param taskId 任务ID
	 * @param bpmnInstanceId 流程引擎的流程实例ID
	 * @return
	 */
	boolean recoverProcInst(String taskId, String bpmnInstanceId);

	/**
	 * 挂起流程实例
	 * 
	 * @param taskId 任务ID
	 * @param bpmnInstanceId 流程引擎的流程实例ID
	 * @param already 流程引擎中是否已挂起
	 * @param cause 原因
	 * @return
	 */
	boolean suspendProcInst(String taskId, String bpmnInstanceId, boolean already, String cause);

	/**
	 * 恢复流程实例
	 * 
	 * @param taskId 任务ID
	 * @param bpmnInstanceId 流程引擎的流程实例ID
	 * @param already 流程引擎中是否已激活
	 * @param cause 原因
	 * @return
	 */
	boolean recoverProcInst(String taskId, String bpmnInstanceId, boolean already, String cause);

	/**
	 * 根据任务批量挂起流程实例
	 * 
	 * @param taskIds 任务ID，逗号分隔
	 * @param force 是否强制执行
	 * @param optIp 操作IP
	 * @return
	 */
	boolean batchSuspendProcInst(String taskIds, boolean force, String optIp);

	/**
	 * 根据任务挂起流程实例
	 * 
	 * @param taskId 任务ID
	 */
	void suspendProcInstInner(String taskId);

	/**
	 * 根据任务批量恢复流程实例
	 * 
	 * @param taskIds 任务ID，逗号分隔
	 * @param force 是否强制执行
	 * @param optIp 操作IP
	 * @return
	 */
	boolean batchRecoverProcInst(String taskIds, boolean force, String optIp);

	/**
	 * 根据任务恢复流程实例
	 * 
	 * @param taskId 任务ID
	 */
	void recoverProcInstInner(String taskId);

	/**
	 * 流程实例是否挂起
	 * 
	 * @param processInstId 流程实例ID
	 * @return
	 */
	boolean isSuspendByInst(String processInstId);

	/**
	 * 获取流程实例
	 * 
	 * @param processInstId 流程实例ID
	 * @return
	 */
	IBpmProcInst getProcInst(String processInstId);

	/**
	 * 根据流程引擎的实例ID获取流程实例（含历史）
	 * 
	 * @param bpmnInstId 流程引擎的流程实例ID
	 * @return
	 */
	IBpmProcInst getProcInstByBpmnInst(String bpmnInstId);

	/**
	 * 获取顶层流程实例
	 * 
	 * @param instId 流程实例ID
	 * @return
	 */
	IBpmProcInst getTopBpmProcInst(String instId);
}
