package com.lc.ibps.bpmn.service;

import static org.junit.jupiter.api.Assertions.*;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.bpmn.api.constant.ProcInstStatus;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.service.impl.BpmTaskManagerServiceImpl;

import org.activiti.engine.RuntimeService;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.util.AopTestUtils;
import org.springframework.test.util.ReflectionTestUtils;

public class BpmTaskManagerServiceTest extends TaskTestSupport {

	@Autowired
	private BpmTaskManagerServiceImpl service;
	@Autowired
	private RuntimeService runtimeService;

	private int rows(String table, String instId) {
		return jdbc.queryForObject("SELECT COUNT(*) FROM ibps_bpm_" + table + " WHERE PROC_INST_ID_ = ?", Integer.class, instId);
	}

	private void assertManualEnd(IBpmProcInst inst) {
		assertEquals(ProcInstStatus.STATUS_MANUAL_END.getKey(), jdbc.queryForObject("SELECT STATUS_ FROM ibps_bpm_inst_his WHERE ID_ = ?", String.class, inst.getId()));
		assertEquals(0, rows("task", inst.getId()) + rows("task_assign", inst.getId()) + rows("approve", inst.getId()));
		assertEquals(0, runtimeService.createProcessInstanceQuery().processInstanceId(inst.getBpmnInstId()).count());
	}

	@Test
	public void endByTaskIdsEndsEachInstanceAndMergesCountersignTasks() throws Exception {
		String key = deploy("two-step").getDefKey();
		IBpmProcInst a = start(key, USER), b = start(key, USER);
		service.endProcessByTaskIds(task(a) + "," + task(b), null, "stop", USER, false, false, null);
		assertManualEnd(a);
		assertManualEnd(b);

		IBpmProcInst sign = start(deploy("sign").getDefKey(), USER);
		String ids = tasks(sign.getId()).get(0).getId() + "," + tasks(sign.getId()).get(1).getId();
		fails(StateEnum.ERROR_BPMN_TASK_END_PROCESS_BY_TASK_ID_EXECUTOR, () -> service.endProcessByTaskIds(ids, null, "stop", USER, true, false, null));
		Object target = AopTestUtils.getTargetObject(service);
		ReflectionTestUtils.setField(target, "batchType", "merge");
		try {
			service.endProcessByTaskIds(ids, null, "stop", USER, true, false, null);
		} finally {
			ReflectionTestUtils.setField(target, "batchType", "tip");
		}
		assertManualEnd(sign);
	}

	@Test
	public void endForeachEndsAndRefusesUserWithoutPermission() throws Exception {
		String key = deploy("two-step").getDefKey();
		IBpmProcInst a = start(key, USER), b = start(key, USER);
		fails(StateEnum.ERROR_BPMN_TASK_NO_PERMISSION, () -> service.endProcessForeachByTaskIds(task(a), null, "stop", uid("x"), false));
		service.endProcessForeachByTaskIds(task(a) + "," + task(b), null, "stop", USER, false);
		assertManualEnd(a);
		assertManualEnd(b);
	}

	@Test
	public void suspendAndRecoverByTask() throws Exception {
		IBpmProcInst inst = start(deploy("two-step").getDefKey(), USER);
		String taskId = task(inst);
		service.suspendProcess(taskId);
		assertEquals(ProcInstStatus.STATUS_SUSPEND.getKey(), bpmProcInstService.getProcInst(inst.getId()).getStatus());
		assertTrue(runtimeService.createProcessInstanceQuery().processInstanceId(inst.getBpmnInstId()).singleResult().isSuspended());
		fails(StateEnum.ERROR_BPMN_INSTANCE_IN_SUSPENDED_STATE_CANNOT_FINISH, () -> service.endProcessForeachByTaskIds(taskId, null, "stop", USER, false));
		service.recoverProcess(taskId);
		assertEquals(ProcInstStatus.STATUS_RUNNING.getKey(), bpmProcInstService.getProcInst(inst.getId()).getStatus());
		assertFalse(runtimeService.createProcessInstanceQuery().processInstanceId(inst.getBpmnInstId()).singleResult().isSuspended());
		fails(StateEnum.ERROR_BPMN_NOT_FOUND_TASK, () -> service.suspendProcess(uid("none")));
		fails(StateEnum.ERROR_BPMN_NOT_FOUND_TASK, () -> service.recoverProcess(uid("none")));
	}

	@Test
	public void lockAndUnlock() throws Exception {
		String holder = uid("h"), other = uid("o");
		user(holder, "Holder " + holder);
		String taskId = task(start(deploy("two-step").getDefKey(), USER));
		service.lock(holder, taskId);
		assertEquals(holder, bpmTaskRepository.isLock(taskId));
		assertEquals("", bpmTaskRepository.isLockByUserId(taskId, holder));
		assertEquals(holder, bpmTaskRepository.isLockByUserId(taskId, other));
		BaseException e = assertThrows(BaseException.class, () -> service.lock(other, taskId));
		assertEquals(StateEnum.ERROR_BPMN_UNLOCK_TASK.getCode(), e.getState());
		assertTrue(e.getMessage().contains("Holder " + holder), e.getMessage());
		fails(StateEnum.ERROR_BPMN_LOCK_TASK, () -> service.unlock(other, false, taskId));
		service.unlock(holder, false, taskId);
		assertEquals("", bpmTaskRepository.isLock(taskId));
		service.lock(holder, taskId);
		service.unlock(other, true, taskId);
		assertEquals("", bpmTaskRepository.isLock(taskId));
	}
}
