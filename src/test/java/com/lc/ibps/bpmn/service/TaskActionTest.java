/*
 * Drives task actions end to end against deployed process definitions: approving, refused actions,
 * revoking, suspending, countersign voting, and finishing tasks on worker threads through
 * TaskRunner and TasksRunner. Each test deploys a definition and starts its own instances, so
 * tests share no instance state. Results are checked in three places: the platform's repositories,
 * the Activiti runtime and task services, and the exec error table read through raw SQL. Helpers
 * resolve the single current task of an instance, its identities, or one countersign task by user.
 */
package com.lc.ibps.bpmn.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.api.base.entity.ContextBaseModelVo;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.bpmn.BaseTest;
import com.lc.ibps.bpmn.api.constant.ProcInstStatus;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.async.AsyncConfig;
import com.lc.ibps.bpmn.async.AsyncRedissonManager;
import com.lc.ibps.bpmn.cmd.IbpsTaskFinishCmd;
import com.lc.ibps.bpmn.persistence.entity.BpmExecPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.repository.BpmApproveRepository;
import com.lc.ibps.bpmn.repository.BpmExecRepository;
import com.lc.ibps.bpmn.repository.BpmInstHisRepository;
import com.lc.ibps.bpmn.repository.BpmInstRepository;
import com.lc.ibps.bpmn.service.runner.TaskRunner;
import com.lc.ibps.bpmn.service.runner.TasksRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import org.activiti.engine.RuntimeService;
import org.activiti.engine.TaskService;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

public class TaskActionTest extends BaseTest {

	@Autowired
	private BpmApproveRepository bpmApproveRepository;
	@Autowired
	private BpmExecRepository bpmExecRepository;
	@Autowired
	private BpmInstRepository bpmInstRepository;
	@Autowired
	private BpmInstHisRepository bpmInstHisRepository;
	@Autowired
	private RuntimeService runtimeService;
	@Autowired
	private TaskService taskService;
	@Autowired
	private AsyncRedissonManager asyncRedissonManager;
	@Autowired
	private AsyncConfig asyncConfig;
	@Autowired
	private JdbcTemplate jdbc;

	/**
	 * Maps the identities the repository holds for the task to their ids; the tests compare these
	 * with exact lists such as ["u2"], so any extra identity fails them.
	 */
	private List<String> users(BpmTaskPo task) {
		return bpmTaskRepository.findIdentitysByTask(task.getId()).stream().map(i -> i.getId()).collect(Collectors.toList());
	}

	/**
	 * Asserts that the instance has exactly one platform task, sitting at nodeId, and that the
	 * engine's single task for the same BPMN instance has the same id. Activiti's singleResult
	 * throws when the engine holds more than one, so both sides must agree on one task.
	 */
	private BpmTaskPo only(String instId, String nodeId) {
		List<BpmTaskPo> tasks = tasks(instId);
		assertEquals(1, tasks.size());
		assertEquals(nodeId, tasks.get(0).getNodeId());
		assertEquals(tasks.get(0).getId(), taskService.createTaskQuery().processInstanceId(tasks.get(0).getBpmnInstId()).singleResult().getId());
		return tasks.get(0);
	}

	@Test
	public void approveRecordsAndMovesOnThenEndsToHistory() throws Exception {
		IBpmProcInst inst = start(deploy("two-step").getDefKey(), USER);
		BpmTaskPo task1 = only(inst.getId(), "task1");
		// manualEnd by u1 on the first task must throw a BaseException, and the task stays open
		// for the agree below.
		assertThrows(BaseException.class, () -> act(task1.getId(), "u1", "manualEnd"));
		act(task1.getId(), "u1", "agree");
		assertEquals("agree", bpmApproveRepository.getByTaskId(task1.getId(), null).getStatus());
		assertEquals(BpmExecPo.EXEC_STATUS_COMPLETE, bpmExecRepository.getByTaskId(task1.getId()).getExecStatus());
		assertEquals(Arrays.asList("u2"), users(only(inst.getId(), "task2")));
		act(only(inst.getId(), "task2").getId(), "u2", "agree");
		assertTrue(tasks(inst.getId()).isEmpty());
		// After the last agree the instance is gone from the running repository and present in
		// history.
		assertNull(bpmInstRepository.get(inst.getId()));
		assertNotNull(bpmInstHisRepository.get(inst.getId()));
	}

	@Test
	public void revokeGoesBackToPreviousNodeOrIsRefused() throws Exception {
		IBpmProcInst inst = start(deploy("two-step").getDefKey(), USER);
		BpmTaskPo task1 = only(inst.getId(), "task1");
		// Revoking from task1 back to task1 is refused with the state code checked below; only
		// after task1 is approved does a revoke from task2 succeed.
		IbpsTaskFinishCmd cmd = cmd("revoke");
		cmd.setDestination("task1");
		BaseException e = assertThrows(BaseException.class, () -> bpmTaskActionService.finishTaskInner(cmd, task1.getId()));
		assertEquals(StateEnum.ERROR_BPMN_REJECT_FIRST_NODE_OR_THE_NODE_NOT_APPROVE.getCode(), e.getState());
		act(only(inst.getId(), "task1").getId(), "u1", "agree");
		BpmTaskPo task2 = only(inst.getId(), "task2");
		// Revoking task2 reopens task1 for u1 alone and marks task2's execution record as revoked.
		act(task2.getId(), "u1", "revoke");
		assertEquals(Arrays.asList("u1"), users(only(inst.getId(), "task1")));
		assertEquals(BpmExecPo.EXEC_STATUS_REVOKE, bpmExecRepository.getByTaskId(task2.getId()).getExecStatus());
	}

	@Test
	public void suspendActionSuspendsWithoutCompleting() throws Exception {
		IBpmProcInst inst = start(deploy("two-step").getDefKey(), USER);
		BpmTaskPo task1 = only(inst.getId(), "task1");
		// Suspend changes the instance status and suspends the engine instance, yet the same task
		// id remains, so the task was not completed.
		act(task1.getId(), "u1", "suspend");
		assertEquals(ProcInstStatus.STATUS_SUSPEND.getKey(), bpmInstRepository.get(inst.getId()).getStatus());
		assertTrue(runtimeService.createProcessInstanceQuery().processInstanceId(task1.getBpmnInstId()).singleResult().isSuspended());
		assertEquals(task1.getId(), only(inst.getId(), "task1").getId());
	}

	/**
	 * Picks the first task whose identities include user; get() throws NoSuchElementException when
	 * no task has that user.
	 */
	private BpmTaskPo signTask(String instId, String user) {
		return tasks(instId).stream().filter(t -> users(t).contains(user)).findFirst().get();
	}

	@Test
	public void countersignVotesDecideTheNode() throws Exception {
		String defKey = deploy("sign").getDefKey();
		IBpmProcInst oppose = start(defKey, USER);
		// Three parallel countersign tasks at first; one agree leaves two. After u2 opposes, only
		// task2 remains, with the node's result stored as "oppose".
		assertEquals(3, tasks(oppose.getId()).size());
		act(signTask(oppose.getId(), "u1").getId(), "u1", "agree");
		assertEquals(2, tasks(oppose.getId()).size());
		act(signTask(oppose.getId(), "u2").getId(), "u2", "oppose");
		BpmTaskPo next = only(oppose.getId(), "task2");
		assertEquals("oppose", runtimeService.getVariable(next.getBpmnInstId(), "signResult_signTask"));

		IBpmProcInst agree = start(defKey, USER);
		for (String user : Arrays.asList("u1", "u2", "u3")) {
			act(signTask(agree.getId(), user).getId(), user, "agree");
		}
		next = only(agree.getId(), "task2");
		assertEquals("agree", runtimeService.getVariable(next.getBpmnInstId(), "signResult_signTask"));
		// Revoking task2 reopens the countersign, and u1's single agree is enough to reach task2
		// again.
		act(next.getId(), "u1", "revoke");
		act(signTask(agree.getId(), "u1").getId(), "u1", "agree");
		only(agree.getId(), "task2");
	}

	/**
	 * Runs the runner on a new single-thread executor and waits; it returns the runner's
	 * exception, or null on success. Future.get wraps anything the runner throws in an
	 * ExecutionException.
	 */
	private Exception run(Callable<Exception> runner) throws Exception {
		return Executors.newSingleThreadExecutor().submit(runner).get();
	}

	/**
	 * The command always names u1 as the current user.
	 */
	private IbpsTaskFinishCmd cmd(String actionName) {
		IbpsTaskFinishCmd cmd = new IbpsTaskFinishCmd();
		cmd.setActionName(actionName);
		cmd.setCurUser("u1");
		return cmd;
	}

	@Test
	public void runnersFinishTasksInWorkersAndRecordFailures() throws Exception {
		String defKey = deploy("two-step").getDefKey();
		String a = start(defKey, USER).getId(), b = start(defKey, USER).getId(), c = start(defKey, USER).getId();
		// The test logs in as u9, while the runners act as u1 through vo; the error rows below
		// record u1, not u9.
		login("u9");
		ContextBaseModelVo vo = new ContextBaseModelVo("u1", "u1", "User u1");
		assertNull(run(new TaskRunner(bpmTaskActionService, vo, cmd("agree"), only(a, "task1").getId(), asyncRedissonManager, asyncConfig, true, false, false)));
		only(a, "task2");
		List<String> ids = Arrays.asList(only(b, "task1").getId(), only(c, "task1").getId());
		assertNull(run(new TasksRunner(bpmTaskActionService, vo, cmd("agree"), ids, asyncRedissonManager, asyncConfig, true, false, false)));
		only(b, "task2");
		only(c, "task2");

		String taskId = only(a, "task2").getId();
		// The reject fails: the runner, built here with false as its first flag, returns a
		// BaseException and leaves exactly one error row, "failure/u1".
		assertInstanceOf(BaseException.class, run(new TaskRunner(bpmTaskActionService, vo, cmd("reject"), taskId, asyncRedissonManager, asyncConfig, false, false, false)));
		assertEquals(Arrays.asList("failure/u1"), errors(taskId));
		ids = Arrays.asList(only(b, "task2").getId());
		assertNotNull(run(new TasksRunner(bpmTaskActionService, vo, cmd("reject"), ids, asyncRedissonManager, asyncConfig, false, false, false)));
		assertEquals(Arrays.asList("failure/u1"), errors(ids.get(0)));
		// After the failed reject, b still has its single task at task2.
		only(b, "task2");
	}

	private List<String> errors(String taskId) {
		// Each error row as STATUS_ and UPDATE_BY_ joined by a slash, for example "failure/u1".
		return jdbc.queryForList("SELECT CONCAT(STATUS_, '/', UPDATE_BY_) FROM ibps_bpm_exec_err WHERE TASK_ID_ = ?", String.class, taskId);
	}
}
