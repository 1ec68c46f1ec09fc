/*
 * Archives a process instance record when the engine ends the process on its own, and skips any
 * end caused by a deletion. It marks the record ended and records its end time and duration. It
 * then copies the approval opinions to history and deletes them, creates the instance history and
 * deletes the live record. Last, it pushes the ended status to the task data of that instance.
 */
package com.lc.ibps.bpmn.core.engine.listener;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.bpmn.api.constant.ProcInstStatus;
import com.lc.ibps.bpmn.api.service.BpmActionService;
import com.lc.ibps.bpmn.domain.BpmApprove;
import com.lc.ibps.bpmn.domain.BpmInst;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import com.lc.ibps.bpmn.repository.BpmInstRepository;

import java.util.Collections;
import java.util.Date;

import org.activiti.engine.delegate.DelegateExecution;
import org.activiti.engine.delegate.ExecutionListener;
import org.activiti.engine.impl.persistence.entity.ExecutionEntity;

/**
 * 流程结束：自行结束的实例归档到历史；本服务结束、删除实例时引擎的删除（已归档或已删除）不处理
 */
public class ProcessEndListener implements ExecutionListener {

	private static final long serialVersionUID = 1L;

	@Override
	public void notify(DelegateExecution execution) {
		// 删除时结束事件可能在子执行（如会签）上触发，删除标记在流程实例上
		ExecutionEntity entity = ((ExecutionEntity) execution).getProcessInstance();
		// Any deletion, whether the instance is a delete root or has a reason such as
		// ActExecution.DELETE_REASON, returns before anything is written.
		if (entity.isDeleteRoot() || entity.getDeleteReason() != null) {
			return;
		}
		BpmInstPo inst = AppUtil.getBean(BpmInstRepository.class).getByInstId(execution.getProcessInstanceId());
		// Engine instances that have no platform record are left alone.
		if (inst == null) {
			return;
		}
		String instId = inst.getId();
		Date now = new Date();
		inst.setStatus(ProcInstStatus.STATUS_END.getKey());
		inst.setResultType(ProcInstStatus.STATUS_END.getKey());
		inst.setEndTime(now);
		// The duration is in milliseconds: created at 1,000 and ended at 61,000 gives 60,000. This
		// step needs a non-null create time.
		inst.setDuration(now.getTime() - inst.getCreateTime().getTime());
		BpmInst bpmInst = AppUtil.getBean(BpmInst.class);
		bpmInst.update(inst);
		BpmApprove bpmApprove = AppUtil.getBean(BpmApprove.class);
		// Each copy to history runs before the matching delete, because the live rows are what
		// gets copied.
		bpmApprove.archiveHistory(instId);
		bpmApprove.delByInstId(instId);
		bpmInst.createHistory(instId);
		bpmInst.delete(instId);
		AppUtil.getBean(BpmActionService.class).updateTaskDataOfInstStatus(Collections.singletonList(instId), ProcInstStatus.STATUS_END.getKey());
	}
}
