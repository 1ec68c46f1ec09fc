/*
 * Integration tests for asynchronous workflow runs and their error records: failed async starts
 * must be recorded with their command, the BpmExecErr builders must fill definition, instance and
 * task fields, stale RUNNING records must be moved to a given status with a message to their
 * creator, and DefaultWorker must retry records until success or a repeat limit. Tests that change
 * AsyncConfig, businessAsync or the shared Redis running count restore them in finally blocks.
 */
package com.lc.ibps.bpmn.async;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jd.platform.async.wrapper.WorkerWrapper;
import com.lc.ibps.api.base.query.QueryOP;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.db.model.DefaultQueryFilter;
import com.lc.ibps.base.saas.token.ITenantTokenService;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.bpmn.BaseTest;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.async.jd.AsyncEngine;
import com.lc.ibps.bpmn.async.jd.DefaultCallback;
import com.lc.ibps.bpmn.async.jd.DefaultEntity;
import com.lc.ibps.bpmn.async.jd.DefaultWorker;
import com.lc.ibps.bpmn.cmd.IbpsProcInstCmd;
import com.lc.ibps.bpmn.cmd.IbpsTaskFinishCmd;
import com.lc.ibps.bpmn.constants.BpmnAsyncStatus;
import com.lc.ibps.bpmn.domain.BpmExecErr;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;
import com.lc.ibps.bpmn.persistence.entity.BpmExecErrPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.repository.BpmExecErrRepository;
import com.lc.ibps.bpmn.repository.BpmExecParamsRepository;
import com.lc.ibps.bpmn.repository.BpmInstRepository;
import com.lc.ibps.bpmn.service.impl.BpmProcInstServiceImpl;
import com.lc.ibps.bpmn.utils.BpmAsyncUtil;
import com.lc.ibps.cloud.message.util.MessageQueueProductorUtil;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.UnaryOperator;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.redisson.api.RAtomicLong;
import org.redisson.api.RedissonClient;
import org.redisson.client.codec.StringCodec;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.util.AopTestUtils;
import org.springframework.test.util.ReflectionTestUtils;

public class BpmAsyncTest extends BaseTest {

	@Autowired
	private BpmProcInstServiceImpl impl;
	@Autowired
	private BpmExecErr bpmExecErr;
	@Autowired
	private BpmExecErrRepository errRepository;
	@Autowired
	private BpmExecParamsRepository paramsRepository;
	@Autowired
	private BpmInstRepository bpmInstRepository;
	@Autowired
	private ITenantTokenService tokenService;
	@Autowired
	private AsyncConfig asyncConfig;
	@Autowired
	private RedissonClient redisson;
	@Autowired
	private JdbcTemplate jdbc;

	/**
	 * Finds the first error record whose given column equals value, or null if none match.
	 */
	private BpmExecErrPo record(String column, String value) {
		DefaultQueryFilter filter = new DefaultQueryFilter();
		filter.addFilterWithRealValue(column, value, value, QueryOP.EQUAL);
		List<BpmExecErrPo> list = errRepository.query(filter);
		return list.isEmpty() ? null : list.get(0);
	}

	private BpmExecErrPo failedStart(String defKey) throws Exception {
		IbpsProcInstCmd cmd = startCmd(defKey, USER);
		// The future yields null when the start fails; the record is then looked up by the
		// business key that startCmd generated.
		assertNull(impl.startProcInstAsync(ContextUtil.getContextVo(), cmd, false).get());
		return record("BUSI_DATA_ID_", cmd.getBusinessKey());
	}

	@Test
	public void failedAsyncStartIsRecordedWithItsCommand() throws Exception {
		// A key that is never deployed, so the start must fail.
		String defKey = uid("none");
		BpmExecErrPo po = failedStart(defKey);
		assertEquals(BpmnAsyncStatus.FAILURE.getValue(), po.getStatus());
		assertEquals("start", po.getActionType());
		assertEquals(defKey, po.getFlowKey());
		assertTrue(po.getRetMsg().startsWith("原因："), po.getRetMsg());
		// The failed command is kept as JSON in a params row linked by the record id.
		assertEquals(USER, JacksonUtil.toMap(paramsRepository.getByMainId(po.getId()).getParams()).get("curUser"));
	}

	@Test
	public void buildersRecordInstanceAndTaskCommands() throws Exception {
		BpmDefinePo def = deploy("two-step");
		IBpmProcInst inst = start(def.getDefKey(), USER);
		// Two instances of one definition give two tasks, so per-task fields can be checked by
		// list position.
		BpmTaskPo task = tasks(inst.getId()).get(0), other = tasks(start(def.getDefKey(), USER).getId()).get(0);
		IbpsProcInstCmd cmd = startCmd(def.getDefKey(), USER);
		BpmExecErrPo po = bpmExecErr.buildBpmInstExecErrPo("bpmInst", cmd, new IllegalStateException("boom"), BpmnAsyncStatus.FAILURE, "start");
		assertEquals(def.getDefId(), po.getProcDefId());
		assertEquals(def.getName(), po.getFlowName());
		assertNotNull(po.getSubject());
		assertTrue(po.getRetMsg().contains("boom"));
		assertTrue(po.getBpmExecParamsPo().getParams().contains(cmd.getCurUser()));

		IbpsTaskFinishCmd taskCmd = new IbpsTaskFinishCmd();
		taskCmd.setActionName("agree");
		// A comma-separated id list yields one record per id in the same order, hence list.get(1)
		// matches other.
		taskCmd.setTaskIds(task.getId() + "," + other.getId());
		List<BpmExecErrPo> list = bpmExecErr.buildBpmTaskExecErrPo("task", taskCmd, null, BpmnAsyncStatus.WAITING);
		assertEquals(2, list.size());
		assertEquals(other.getSubject(), list.get(1).getSubject());
		assertEquals("agree", list.get(0).getActionType());
		taskCmd.setTaskIds(null);
		taskCmd.setTaskId(task.getId());
		// Single-task form: one task id with the task kept under bpmTask_ must still yield its
		// definition id.
		taskCmd.addKeepVars("bpmTask_", task);
		assertEquals(task.getProcDefId(), bpmExecErr.buildBpmTaskExecErrPo("task", taskCmd, null, BpmnAsyncStatus.WAITING).get(0).getProcDefId());

		po = bpmExecErr.buildBpmExecErrPoByTaskId("task", "suspend", task.getId(), null, BpmnAsyncStatus.RUNNING, false, null);
		assertEquals(task.getSubject(), po.getSubject());
		assertEquals(def.getDefId(), po.getProcDefId());
		assertEquals(inst.getId(), po.getProInstId());
		list = bpmExecErr.buildBpmExecErrPoByTaskIds("task", "suspend", task.getId() + "," + other.getId(), null, BpmnAsyncStatus.WAITING, "why",
				false, null);
		assertEquals(other.getId(), list.get(1).getTaskId());
		assertEquals(other.getSubject(), list.get(1).getSubject());
		assertEquals("why", list.get(0).getOpinion());
	}

	@Test
	public void recoverMovesStaleRunningRecordsAndNotifiesTheCreator() {
		BpmExecErrPo stale = new BpmExecErrPo(), fresh = new BpmExecErrPo();
		for (BpmExecErrPo po : Arrays.asList(stale, fresh)) {
			po.setSubject(uid("subject"));
			po.setStatus(BpmnAsyncStatus.RUNNING.getValue());
			po.setRepeatTimes(0);
			bpmExecErr.create(po);
		}
		// Only the stale record is back-dated an hour and passed to retry; the fresh one keeps its
		// creation time.
		stale.setUpdateTime(new Date(System.currentTimeMillis() - 3600000L));
		bpmExecErr.retry(Arrays.asList(stale));
		// The cutoff is one minute ago: the stale record, updated an hour ago, falls before it and
		// the fresh one after it, so only the stale one becomes FAILURE with this message and its
		// creator is notified.
		bpmExecErr.recoverExecStatus(new Date(System.currentTimeMillis() - 60000L), BpmnAsyncStatus.FAILURE, "stopped");
		assertEquals(BpmnAsyncStatus.FAILURE.getValue(), errRepository.get(stale.getId()).getStatus());
		assertEquals("stopped", errRepository.get(stale.getId()).getRetMsg());
		assertEquals(BpmnAsyncStatus.RUNNING.getValue(), errRepository.get(fresh.getId()).getStatus());
		List<String> messages = redisson.<String>getQueue(MessageQueueProductorUtil.QUEUE_NAME, StringCodec.INSTANCE).readAll();
		// The creator is USER, logged in when the records were created, and appears quoted in the
		// message JSON.
		assertTrue(messages.stream().anyMatch(m -> m.contains(stale.getSubject()) && m.contains("\"" + USER + "\"")));
		assertTrue(messages.stream().noneMatch(m -> m.contains(fresh.getSubject())));
	}

	/**
	 * Runs one DefaultWorker over the given records through AsyncEngine with a 60000 timeout;
	 * delete chooses whether a successful record is removed or kept.
	 */
	private void work(boolean delete, int maxRepeatTimes, BpmExecErrPo... pos) throws Exception {
		DefaultWorker<List<BpmExecErrPo>, Void> worker = new DefaultWorker<List<BpmExecErrPo>, Void>(tokenService, errRepository, paramsRepository,
				bpmProcInstService, bpmTaskActionService, bpmInstRepository, bpmTaskRepository, delete, maxRepeatTimes);
		AsyncEngine.execute(60000, new WorkerWrapper.Builder<DefaultEntity<List<BpmExecErrPo>, Void>, Void>().worker(worker)
				.callback(new DefaultCallback<List<BpmExecErrPo>, Void>()).param(new DefaultEntity<List<BpmExecErrPo>, Void>(Arrays.asList(pos))).build());
	}

	@Test
	public void retriedStartsRunAgainUpToTheMaximum() throws Exception {
		String kept = uid("k"), deleted = uid("k");
		// All three starts fail because none of the keys is deployed yet; two keys are deployed
		// next, so retries of a and b can succeed while c's never can.
		BpmExecErrPo a = failedStart(kept), b = failedStart(deleted), c = failedStart(uid("none"));
		for (String key : Arrays.asList(kept, deleted)) {
			deploy("two-step", key, UnaryOperator.identity());
		}
		for (BpmExecErrPo po : Arrays.asList(a, b, c)) {
			po.setStatus(BpmnAsyncStatus.WAITING.getValue());
		}
		bpmExecErr.retry(Arrays.asList(a, b, c));
		assertEquals(BpmnAsyncStatus.WAITING.getValue(), errRepository.get(c.getId()).getStatus());

		work(false, 3, a);
		work(true, 3, b);
		assertNotNull(impl.getByDefKeyBizKey(kept, a.getBusiDataId()));
		assertNotNull(impl.getByDefKeyBizKey(deleted, b.getBusiDataId()));
		assertEquals(BpmnAsyncStatus.SUCCESS.getValue(), errRepository.get(a.getId()).getStatus());
		assertNull(errRepository.get(b.getId()));
		// Three runs against a limit of two: the repeat count stops at 2 and the record ends as
		// FAILURE.
		for (int i = 0; i < 3; i++) {
			work(false, 2, c);
		}
		assertEquals(2, errRepository.get(c.getId()).getRepeatTimes());
		assertEquals(BpmnAsyncStatus.FAILURE.getValue(), errRepository.get(c.getId()).getStatus());

		BpmTaskPo task = tasks(start(kept, USER).getId()).get(0);
		// Stores an endProcess failure for a live task and then retries it, so the worker must end
		// the instance.
		BpmAsyncUtil.publishBpmTaskErrorByTaskId("task", "endProcess", task.getId(), new IllegalStateException("boom"), BpmnAsyncStatus.FAILURE, true, null,
				false, false);
		BpmExecErrPo end = record("TASK_ID_", task.getId());
		end.setStatus(BpmnAsyncStatus.WAITING.getValue());
		bpmExecErr.retry(Arrays.asList(end));
		work(false, 3, end);
		assertNull(bpmInstRepository.get(task.getProcInstId()));
		assertEquals(BpmnAsyncStatus.SUCCESS.getValue(), errRepository.get(end.getId()).getStatus());
	}

	/**
	 * With paused, the caller has set concurrency to 0 and queueing on, so the call only leaves a
	 * WAITING record and the instance stays running until concurrency is raised to 20.
	 */
	private void suspendAsync(boolean paused) throws Exception {
		BpmTaskPo task = tasks(start(deploy("two-step").getDefKey(), USER).getId()).get(0);
		impl.suspendProcInstAsync("127.0.0.1", ContextUtil.getContextVo(), task.getId(), task.getBpmnInstId(), false).get();
		if (paused) {
			assertEquals(BpmnAsyncStatus.WAITING.getValue(), record("TASK_ID_", task.getId()).getStatus());
			assertEquals("running", bpmInstRepository.get(task.getProcInstId()).getStatus());
			asyncConfig.setConcurrentSize(20);
		}
		// Polls up to 100 times 200 ms, about 20 s, while queueing is on; with it off the suspend
		// has already run and the loop ends at once.
		for (int i = 0; i < 100 && asyncConfig.getQueue() && !"suspend".equals(bpmInstRepository.get(task.getProcInstId()).getStatus()); i++) {
			Thread.sleep(200);
		}
		assertEquals("suspend", bpmInstRepository.get(task.getProcInstId()).getStatus());
		// A successful run deletes its record.
		assertNull(record("TASK_ID_", task.getId()));
	}

	/** 另有一个执行中（计数为 1）时调用，返回调用之后的计数 */
	private long counted(boolean queue, Executable call) throws Throwable {
		RAtomicLong size = AppUtil.getBean(AsyncRedissonManager.class).getSize(BpmAsyncUtil.appName());
		int concurrent = asyncConfig.getConcurrentSize();
		// businessAsync is forced on and the count set to 1 with concurrency 0, so the call sees
		// one job already running and no free slot.
		ReflectionTestUtils.setField(impl, "businessAsync", true);
		asyncConfig.setConcurrentSize(0);
		asyncConfig.setQueue(queue);
		size.set(1);
		try {
			call.execute();
			return size.get();
		} finally {
			// Reset in finally so a failing call cannot leave the counter or the config changed
			// for later tests.
			size.set(0);
			asyncConfig.setQueue(false);
			asyncConfig.setConcurrentSize(concurrent);
			ReflectionTestUtils.setField(impl, "businessAsync", false);
		}
	}

	@Test
	public void asyncCallsLeaveTheRunningCountAsTheyFoundIt() throws Throwable {
		// The quoted none value is replaced by url_load with a /form formValue before deploying.
		String key = deploy("two-step", uid("k"), x -> x.replace("\"none\"", "\"url_load\" formValue=\"/form\"")).getDefKey();
		BpmTaskPo task = tasks(start(key, USER).getId()).get(0);
		// 取到了业务数据，流程 key 却不存在：取启动命令时就失败
		BoDefPo bo = new BoDefPo();
		bo.setCode(uid("bo"));
		bo.setVersion(1);
		String id = uid("d");
		// Stub BO definition and instance rows let the business data for id be found.
		jdbc.update("INSERT INTO IBPS_STUB_FORM_BO_DEF (ID_, CODE_, VERSION_) VALUES (?, ?, 1)", bo.getCode(), bo.getCode());
		jdbc.update("INSERT INTO IBPS_STUB_FORM_BO_INST (BO_CODE_, ID_, DATA_) VALUES (?, ?, '{}')", bo.getCode(), id);
		// Unwrapped from the Spring proxy so startProcInstsAsync is called on the object itself.
		BpmProcInstServiceImpl target = AopTestUtils.getTargetObject(impl);
		// The call fails for the missing key; the count must still be 1 afterwards.
		assertEquals(1, counted(false, () -> assertThrows(BaseException.class,
				() -> target.startProcInstsAsync(ContextUtil.getContextVo(), null, bo, new String[] { id }, "table", uid("none"), false))));
		login(USER);
		// Queued path: the count stays 1 and the suspend still takes effect.
		assertEquals(1, counted(true, () -> impl.suspendProcInstAsync("", ContextUtil.getContextVo(), task.getId(), task.getBpmnInstId(), true).get()));
		assertEquals("suspend", bpmInstRepository.get(task.getProcInstId()).getStatus());
	}

	@Test
	public void suspendAsyncRunsThroughTheQueueOrAtOnce() throws Exception {
		int size = asyncConfig.getConcurrentSize();
		asyncConfig.setConcurrentSize(0);
		asyncConfig.setQueue(true);
		try {
			// Queued path first, with defaults restored in finally; the second call runs with
			// queueing off.
			suspendAsync(true);
		} finally {
			asyncConfig.setQueue(false);
			asyncConfig.setConcurrentSize(size);
		}
		suspendAsync(false);
	}
}
