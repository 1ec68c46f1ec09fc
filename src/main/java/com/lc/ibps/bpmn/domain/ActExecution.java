/*
 * Deletes engine process instances given either an engine instance ID or a platform instance ID. A
 * platform ID is resolved through the live record first and then the history record. IDs that
 * resolve to nothing, or to an engine instance that is gone, are ignored. The fixed deletion
 * reason lets ProcessEndListener recognise these deletions and skip archiving.
 */
package com.lc.ibps.bpmn.domain;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringValidator;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.repository.BpmInstHisRepository;
import com.lc.ibps.bpmn.repository.BpmInstRepository;

import java.util.List;

import org.activiti.engine.RuntimeService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 流程引擎的流程实例（执行）：删除引擎中的流程实例。
 * <p>
 * 传入的ID可以是引擎的流程实例ID，也可以是流程实例（ibps_bpm_inst 或历史）的ID。
 */
@Service
public class ActExecution {

	/** 删除原因：由本服务的结束、删除流程实例发起（流程结束监听据此不再归档） */
	public static final String DELETE_REASON = "ibpsDelete";

	private RuntimeService runtimeService;
	private BpmInstRepository bpmInstRepository;
	private BpmInstHisRepository bpmInstHisRepository;

	@Autowired
	public void setRuntimeService(RuntimeService runtimeService) {
		this.runtimeService = runtimeService;
	}

	@Autowired
	public void setBpmInstRepository(BpmInstRepository bpmInstRepository) {
		this.bpmInstRepository = bpmInstRepository;
	}

	@Autowired
	public void setBpmInstHisRepository(BpmInstHisRepository bpmInstHisRepository) {
		this.bpmInstHisRepository = bpmInstHisRepository;
	}

	/**
	 * 删除引擎中的流程实例（已不存在时忽略）
	 */
	public void delete(String id) {
		// When StringValidator.isZeroEmpty holds for the ID, nothing is queried.
		if (StringValidator.isZeroEmpty(id)) {
			return;
		}
		String bpmnInstId = id;
		// The ID is tried as an engine instance ID first, and records are consulted only when no
		// such engine instance exists.
		if (!exists(id)) {
			IBpmProcInst inst = bpmInstRepository.get(id);
			if (inst == null) {
				inst = bpmInstHisRepository.get(id);
			}
			bpmnInstId = inst == null ? null : inst.getBpmnInstId();
			// A missing record, an empty engine ID or an engine instance that no longer exists all
			// end quietly.
			if (StringValidator.isZeroEmpty(bpmnInstId) || !exists(bpmnInstId)) {
				return;
			}
		}
		// This reason makes ProcessEndListener return early instead of archiving the instance.
		runtimeService.deleteProcessInstance(bpmnInstId, DELETE_REASON);
	}

	/**
	 * 删除这些引擎中的流程实例
	 */
	public void delByInstList(List<String> ids) {
		if (BeanUtils.isNotEmpty(ids)) {
			// Each ID is resolved and deleted on its own.
			ids.forEach(this::delete);
		}
	}

	private boolean exists(String bpmnInstId) {
		return runtimeService.createProcessInstanceQuery().processInstanceId(bpmnInstId).count() > 0;
	}
}
