/*
 * Registers platform instance records when the engine starts a process. A start with a super
 * execution (a call activity) creates a child record of the calling instance. A top-level start
 * looks up the action command stored under the instanceId_ variable and passes the new engine
 * instance ID to the creation callback carried on that command. The child path copies its
 * definition fields from the called definition and its subject, business key, formal flag and
 * creator from the parent record. It then writes the variables that SignUserResolver and other
 * code read by name.
 */
package com.lc.ibps.bpmn.core.engine.listener;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.bpmn.api.cmd.ActionCmd;
import com.lc.ibps.bpmn.api.constant.ProcInstStatus;
import com.lc.ibps.bpmn.api.context.BpmnContextUtil;
import com.lc.ibps.bpmn.api.nat.inst.CreateInstanceService;
import com.lc.ibps.bpmn.core.engine.inst.DefaultNatProInstService;
import com.lc.ibps.bpmn.domain.BpmInst;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import com.lc.ibps.bpmn.repository.BpmDefineRepository;
import com.lc.ibps.bpmn.repository.BpmInstRepository;

import org.activiti.engine.delegate.DelegateExecution;
import org.activiti.engine.delegate.ExecutionListener;
import org.activiti.engine.impl.persistence.entity.ExecutionEntity;

/**
 * 流程启动：调用启动命令携带的实例创建回调，在启动调用中写入流程实例（带引擎实例ID）；
 * 外部子流程（callActivity）启动的实例登记为父实例的子实例
 */
public class ProcessStartListener implements ExecutionListener {

	private static final long serialVersionUID = 1L;

	@Override
	public void notify(DelegateExecution execution) {
		ExecutionEntity entity = (ExecutionEntity) execution;
		// A non-null super execution ID marks a call-activity start, which returns here so no
		// command callback fires for the child.
		if (entity.getSuperExecutionId() != null) {
			createSubInst(entity);
			return;
		}
		String instId = (String) execution.getVariable("instanceId_");
		// With no instanceId_ variable there is no command to look up, and the start ends without
		// a callback.
		ActionCmd cmd = instId == null ? null : BpmnContextUtil.getActionCmd(instId);
		// The callback runs only if the command belongs to this very instance and its function
		// variable really is a CreateInstanceService. Otherwise nothing is written.
		if (cmd != null && instId.equals(cmd.getInstId())
				&& cmd.getVariable(DefaultNatProInstService.PROCESS_INSTANCE_FUNCTION) instanceof CreateInstanceService) {
			((CreateInstanceService) cmd.getVariable(DefaultNatProInstService.PROCESS_INSTANCE_FUNCTION)).create(execution.getProcessInstanceId());
		}
	}

	/**
	 * 子实例：流程定义取自被调用的流程，标题、业务主键、发起人等取自父实例；并设置实例的流程变量
	 */
	private void createSubInst(ExecutionEntity execution) {
		BpmInstPo parent = AppUtil.getBean(BpmInstRepository.class).getByInstId(execution.getSuperExecution().getProcessInstanceId());
		BpmDefinePo def = AppUtil.getBean(BpmDefineRepository.class).getByBpmnDefId(execution.getProcessDefinitionId());
		// If either the parent record or the platform definition is missing, no child record and
		// no variables are created.
		if (parent == null || def == null) {
			return;
		}
		BpmInstPo inst = new BpmInstPo();
		inst.setProcDefId(def.getDefId());
		inst.setProcDefKey(def.getDefKey());
		inst.setProcDefName(def.getName());
		inst.setBpmnDefId(def.getBpmnDefId());
		inst.setBpmnInstId(execution.getProcessInstanceId());
		inst.setTypeId(def.getTypeId());
		inst.setSubject(parent.getSubject());
		inst.setBizKey(parent.getBizKey());
		inst.setStatus(ProcInstStatus.STATUS_RUNNING.getKey());
		inst.setParentInstId(parent.getId());
		inst.setIsFormmal(parent.getIsFormmal());
		inst.setIsForbidden((short) 0);
		inst.setCreateBy(parent.getCreateBy());
		// The record must be created before the variables are set, because the instance ID written
		// to instanceId_ is read back from it afterwards.
		AppUtil.getBean(BpmInst.class).create(inst);
		// These names match the variables that SignUserResolver and TaskCreateListener read to
		// find the instance, definition and starter.
		execution.setVariable("instanceId_", inst.getId());
		execution.setVariable("processDefId_", inst.getProcDefId());
		execution.setVariable("flowKey_", inst.getProcDefKey());
		execution.setVariable("subject_", inst.getSubject());
		execution.setVariable("businessKey_", inst.getBizKey());
		execution.setVariable("ibpsStartUser", inst.getCreateBy());
	}
}
