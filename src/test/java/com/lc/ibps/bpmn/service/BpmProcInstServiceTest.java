/*
 * Integration tests for the process-instance service implementation, covering starts (single,
 * batch, async, from draft), suspend and recover, end and delete, revocation, and user-scoped
 * queries. Assertions compare three layers: instance and history rows through repositories, engine
 * runtime state through RuntimeService, and task rows through the inherited tasks helper.
 * Asynchronous calls are awaited with Future.get or by polling before any assertion. Where a test
 * switches the service's private batchType field to merge by reflection, it restores "tip" in a
 * finally block.
 */
package com.lc.ibps.bpmn.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Lists;
import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.api.base.page.Page;
import com.lc.ibps.api.base.query.QueryOP;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.exception.NotRequiredI18nException;
import com.lc.ibps.base.db.model.DefaultQueryFilter;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.bpmn.BaseTest;
import com.lc.ibps.bpmn.api.cmd.ProcInstCmd;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;
import com.lc.ibps.bpmn.api.service.BpmBoService;
import com.lc.ibps.bpmn.cmd.IbpsProcInstCmd;
import com.lc.ibps.bpmn.domain.BpmInst;
import com.lc.ibps.bpmn.model.DefaultBpmIdentity;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.repository.BpmInstHisRepository;
import com.lc.ibps.bpmn.repository.BpmInstRepository;
import com.lc.ibps.bpmn.repository.BpmTaskAssignRepository;
import com.lc.ibps.bpmn.service.impl.BpmProcInstServiceImpl;
import com.lc.ibps.bpmn.utils.BpmCmdVariableUtil;
import com.lc.ibps.bpmn.utils.BpmInstUtil;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.activiti.engine.RuntimeService;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.util.ReflectionTestUtils;

public class BpmProcInstServiceTest extends BaseTest {

	/**
	 * Injected as the concrete class, whose private batchType field is changed by reflection in
	 * the batch test.
	 */
	@Autowired
	private BpmProcInstServiceImpl svc;
	@Autowired
	private BpmInstRepository instRepo;
	@Autowired
	private BpmInstHisRepository hisRepo;
	@Autowired
	private BpmTaskAssignRepository assignRepo;
	@Autowired
	private RuntimeService runtime;
	@Autowired
	private JdbcTemplate jdbc;
	@Autowired
	private BpmBoService bpmBoService;
	@Autowired
	private BpmInst bpmInst;

	private static int code(Executable call) {
		// Fails if no BaseException is thrown; otherwise returns its state code.
		return assertThrows(BaseException.class, call).getState();
	}

	private long engineCount(IBpmProcInst inst) {
		// Yields 1 while the engine instance runs and 0 once it has been ended or deleted.
		return runtime.createProcessInstanceQuery().processInstanceId(inst.getBpmnInstId()).count();
	}

	@Test
	public void startRecordsInstanceEngineAndFirstTask() throws Exception {
		BpmDefinePo def = deploy("two-step");
		IbpsProcInstCmd cmd = startCmd(def.getDefKey(), USER);
		// The returned instance is reloaded from the repository so that stored status, business
		// key and subject are checked.
		BpmInstPo inst = instRepo.get(svc.startProcInst(cmd).getId());
		assertEquals("running", inst.getStatus());
		assertEquals(cmd.getBusinessKey(), inst.getBizKey());
		// The subject joins the definition name with "-User u1".
		assertEquals(def.getName() + "-User u1", inst.getSubject());
		assertEquals(1, engineCount(inst));
		BpmTaskPo task = tasks(inst.getId()).get(0);
		assertEquals("task1", task.getNodeId());
		assertEquals("u1", assignRepo.getByTask(task.getId()).get(0).getExecutor());

		// With a null key, the start resolves the definition through bpmnDefId alone and records
		// the same defId.
		IbpsProcInstCmd byBpmn = startCmd(null, USER);
		byBpmn.setBpmnDefId(def.getBpmnDefId());
		assertEquals(def.getDefId(), instRepo.get(svc.startProcInst(byBpmn).getId()).getProcDefId());

		IbpsProcInstCmd jump = startCmd(def.getDefKey(), USER);
		// A destination makes the new instance open at task2 instead of the design's first task.
		jump.setDestination("task2");
		assertEquals("task2", tasks(svc.startProcInst(jump).getId()).get(0).getNodeId());
		assertEquals(StateEnum.ERROR_BPMN_INSTANCE_COMMAND_OBJECT_EMPTY.getCode(), code(() -> svc.startProcInst(null)));

		// The deployed variant uses an inner global form bound to a table-saved business object.
		// The stub bo row is inserted next so the bo lookup can resolve.
		String bo = uid("bo"), boKey = deploy("two-step", uid("k"), x -> x.replace("<ibps:globalForm type=\"none\"/>",
				"<ibps:globalForm type=\"inner\" formValue=\"f\"/><ibps:boDefine key=\"" + bo + "\" version=\"1\" saveType=\"table\"/>")).getDefKey();
		jdbc.update("INSERT INTO IBPS_STUB_FORM_BO_DEF (ID_, CODE_, VERSION_) VALUES (?, ?, 1)", bo, bo);
		// With saving on, the posted JSON is stored and read back unchanged; with saving off,
		// nothing is stored and reading throws NotRequiredI18nException.
		for (boolean save : new boolean[] { true, false }) {
			IbpsProcInstCmd data = startCmd(boKey, USER);
			data.setBusData("{\"name\":\"" + save + "\"}");
			BpmCmdVariableUtil.setIsSaveBusinessData(data, save);
			BpmCmdVariableUtil.setSaveBusinessDataMode(data, "add");
			String instId = svc.startProcInst(data).getId();
			Supplier<String> read = () -> BpmInstUtil.getDataObject(bpmBoService, instRepo, instId, null).getData();
			if (save) {
				assertEquals(data.getBusData(), read.get());
			} else {
				assertThrows(NotRequiredI18nException.class, read::get);
			}
		}
	}

	@Test
	public void batchStartGoesOnPastAFailingCommand() throws Exception {
		String key = deploy("two-step").getDefKey();
		List<ProcInstCmd> cmds = Lists.newArrayList(startCmd(key, USER), startCmd(key, USER));
		// The first two commands are started through the list API before the list grows.
		svc.startProcInsts(cmds);
		// Appends three commands; the middle one names an undeployed key, so it fails.
		cmds.addAll(List.of(startCmd(key, USER), startCmd(uid("none"), USER), startCmd(key, USER)));
		// subList(2, 5) holds the three new commands. Two results come back, so the failing
		// command is skipped and the one after it still starts.
		assertEquals(2, svc.startProcInstsExector(cmds.subList(2, 5), false).size());
		// Drops the failing command, leaving four whose business keys must each map to an
		// instance.
		cmds.remove(3);
		cmds.forEach(c -> assertNotNull(svc.getByDefKeyBizKey(key, c.getBusinessKey())));
		// Six fresh commands, all of which must come back started.
		List<ProcInstCmd> twoBatches = Stream.generate(() -> (ProcInstCmd) startCmd(key, USER)).limit(6).collect(Collectors.toList());
		assertEquals(6, svc.startProcInstsExector(twoBatches, false).size());
	}

	@Test
	public void asyncStartsReturnTheInstanceAndStartOnePerBoData() throws Exception {
		String key = deploy("two-step", uid("k"), x -> x.replace("\"none\"", "\"url_load\" formValue=\"/form\"")).getDefKey();
		// The async start returns a Future; get() blocks until the instance exists.
		IBpmProcInst inst = svc.startProcInstAsync(ContextUtil.getContextVo(), startCmd(key, USER), false).get();
		assertEquals("running", instRepo.get(inst.getId()).getStatus());

		BoDefPo bo = new BoDefPo();
		bo.setCode(uid("bo"));
		bo.setVersion(1);
		jdbc.update("INSERT INTO IBPS_STUB_FORM_BO_DEF (ID_, CODE_, VERSION_) VALUES (?, ?, 1)", bo.getCode(), bo.getCode());
		String[] ids = { uid("d"), uid("d") };
		for (String id : ids) {
			jdbc.update("INSERT INTO IBPS_STUB_FORM_BO_INST (BO_CODE_, ID_, DATA_) VALUES (?, ?, '{}')", bo.getCode(), id);
		}
		// Starts one instance per bo data id, using that id as the business key. Nothing is
		// returned to wait on, so the loop below polls up to 100 times at 100 ms (about 10 s) per
		// id.
		svc.startProcInstsAsync(ContextUtil.getContextVo(), null, bo, ids, "table", key, false);
		for (String id : ids) {
			for (int i = 0; i < 100 && svc.getByDefKeyBizKey(key, id) == null; i++) {
				Thread.sleep(100);
			}
			assertNotNull(svc.getByDefKeyBizKey(key, id));
		}
	}

	@Test
	public void draftIsStoredThenStartedInPlace() throws Exception {
		String key = deploy("two-step").getDefKey();
		String id = svc.saveDraft(startCmd(key, USER)).getId();
		assertEquals("draft", instRepo.get(id).getStatus());
		// A draft gets no engine instance; its bpmnInstId is stored as "0".
		assertEquals("0", instRepo.get(id).getBpmnInstId());
		IbpsProcInstCmd cmd = startCmd(key, USER);
		// Reusing the draft's id makes the start turn that same row into a running instance
		// instead of creating a new one.
		cmd.setInstId(id);
		svc.startProcInst(cmd);
		assertEquals("running", instRepo.get(id).getStatus());
		assertEquals("task1", tasks(id).get(0).getNodeId());
	}

	@Test
	public void suspendAndRecoverByTaskAndByEngineInstance() throws Exception {
		IBpmProcInst inst = start(deploy("two-step").getDefKey(), USER);
		String taskId = tasks(inst.getId()).get(0).getId();
		String bpmnId = inst.getBpmnInstId();
		// Suspends through a task id; a second suspend fails with its own code, as does a second
		// recover.
		svc.suspendProcInstInner(taskId);
		assertSuspended(inst, true);
		assertEquals(StateEnum.ERROR_BPMN_INSTANCE_SUSPEND_FAILED_SECOND.getCode(), code(() -> svc.suspendProcInstInner(taskId)));
		svc.recoverProcInstInner(taskId);
		assertSuspended(inst, false);
		assertEquals(StateEnum.ERROR_BPMN_INSTANCE_RECOVERY_FAILED_SECOND.getCode(), code(() -> svc.recoverProcInstInner(taskId)));
		// Same round trip through the variant that takes both the task id and the engine instance
		// id.
		svc.suspendProcInst(taskId, bpmnId);
		assertSuspended(inst, true);
		svc.recoverProcInst(taskId, bpmnId);
		assertSuspended(inst, false);
		svc.suspendProcInstAsync("", ContextUtil.getContextVo(), taskId, bpmnId, false).get();
		assertSuspended(inst, true);
		svc.recoverProcInstAsync("", ContextUtil.getContextVo(), taskId, bpmnId, false).get();
		assertSuspended(inst, false);
		// Updating status with a reason writes an operation-log row of type suspend whose content
		// contains the reason.
		bpmInst.updateStatusByInstanceId(inst.getId(), "suspend", USER, "why");
		assertEquals(List.of("suspend"), jdbc.queryForList("SELECT OPER_TYPE_ FROM ibps_bpm_oper_log WHERE PROC_INST_ID_ = ? AND CONTENT_ LIKE '%why%'",
				String.class, inst.getId()));
	}

	@Test
	public void batchSuspendAndRecover() throws Exception {
		String key = deploy("two-step").getDefKey();
		IBpmProcInst a = start(key, USER), b = start(key, USER);
		// The batch methods take comma-separated task ids, one per instance here.
		String ids = tasks(a.getId()).get(0).getId() + "," + tasks(b.getId()).get(0).getId();
		svc.batchSuspendProcInst(ids, false, "");
		assertSuspended(a, true);
		assertSuspended(b, true);
		// In the default "tip" mode, suspending already-suspended tasks again fails with the
		// executor code.
		assertEquals(StateEnum.ERROR_BPMN_INST_SUSPEND_PROC_EXECUTOR.getCode(), code(() -> svc.batchSuspendProcInst(ids, false, "")));
		svc.batchRecoverProcInst(ids, false, "");
		assertSuspended(a, false);
		assertSuspended(b, false);
		svc.batchSuspendProcInstAsync("", ContextUtil.getContextVo(), ids, false).get();
		assertSuspended(b, true);
		svc.batchRecoverProcInstAsync("", ContextUtil.getContextVo(), ids, false).get();
		assertSuspended(b, false);

		// 合并处理会签的各任务：第一个挂起（恢复）了实例，其余的失败，不留执行中的记录
		List<String> sign = tasks(start(deploy("sign").getDefKey(), USER).getId()).stream().map(BpmTaskPo::getId).collect(Collectors.toList());
		// The task ids are embedded as a quoted IN list; the single parameter left is the action
		// type.
		String signIds = String.join(",", sign), sql = "SELECT STATUS_ FROM ibps_bpm_exec_err WHERE TASK_ID_ IN ('" + String.join("','", sign)
				+ "') AND ACTION_TYPE_ = ?";
		ReflectionTestUtils.setField(svc, "batchType", "merge");
		try {
			// Only checks that a BaseException is thrown; the outcome is then read from the
			// exec_err rows.
			code(() -> svc.batchSuspendProcInst(signIds, false, ""));
			assertEquals(List.of("failure", "failure"), jdbc.queryForList(sql, String.class, "suspend"));
			code(() -> svc.batchRecoverProcInst(signIds, false, ""));
			assertEquals(List.of("failure", "failure"), jdbc.queryForList(sql, String.class, "recover"));
		} finally {
			// Restores "tip" even when an assertion fails, so later tests do not run in merge
			// mode.
			ReflectionTestUtils.setField(svc, "batchType", "tip");
		}
	}

	private void assertSuspended(IBpmProcInst inst, boolean suspended) {
		// Suspension must agree in three places: the service flag, the first task's suspend state
		// (1 or 0), and the engine instance.
		assertEquals(suspended, svc.isSuspendByInst(inst.getId()));
		assertEquals(suspended ? 1 : 0, tasks(inst.getId()).get(0).getSuspendState().intValue());
		assertEquals(suspended, runtime.createProcessInstanceQuery().processInstanceId(inst.getBpmnInstId()).singleResult().isSuspended());
	}

	@Test
	public void endArchivesAndDeleteRemovesRunningEndedAndDraft() throws Exception {
		String key = deploy("two-step").getDefKey();
		IBpmProcInst ended = start(key, USER);
		// Ending moves the instance to history with status end, removes the engine instance and
		// tasks, and leaves one approval history row.
		svc.endProcInst(ended.getId());
		assertNull(instRepo.get(ended.getId()));
		assertEquals("end", hisRepo.get(ended.getId()).getStatus());
		assertEquals(0, engineCount(ended));
		assertTrue(tasks(ended.getId()).isEmpty());
		String approvals = "SELECT COUNT(*) FROM ibps_bpm_approve_his WHERE PROC_INST_ID_ = ?";
		assertEquals(1, jdbc.queryForObject(approvals, Integer.class, ended.getId()));
		// Deleting an ended instance removes its history row and its approval history as well.
		assertTrue(svc.delProcInst(ended.getId()));
		assertNull(hisRepo.get(ended.getId()));
		assertEquals(0, jdbc.queryForObject(approvals, Integer.class, ended.getId()));

		IBpmProcInst running = start(key, USER);
		// Deleting a running instance removes the row, the engine instance and the tasks; a draft
		// is deleted the same way.
		svc.delProcInst(running.getId());
		assertNull(instRepo.get(running.getId()));
		assertEquals(0, engineCount(running));
		assertTrue(tasks(running.getId()).isEmpty());
		String draft = svc.saveDraft(startCmd(key, USER)).getId();
		svc.delProcInst(draft);
		assertNull(instRepo.get(draft));
	}

	@Test
	public void delTestInstByDefKeyKeepsFormalInstances() throws Exception {
		String key = deploy("two-step").getDefKey();
		IBpmProcInst test = start(key, USER), formal = start(key, USER);
		// Marks one instance formal directly in the table; delTestInstByDefKey then deletes only
		// the other one.
		jdbc.update("UPDATE ibps_bpm_inst SET IS_FORMMAL_ = 'Y' WHERE ID_ = ?", formal.getId());
		svc.delTestInstByDefKey(key);
		assertNull(instRepo.get(test.getId()));
		assertNotNull(instRepo.get(formal.getId()));
	}

	@Test
	public void revokeTakesBackTheUsersApprovedTask() throws Exception {
		IBpmProcInst inst = start(deploy("two-step").getDefKey(), USER);
		// u1 approves task1, so the instance moves on to task2.
		act(tasks(inst.getId()).get(0).getId(), "u1", "agree");
		// A user who did not approve cannot revoke; this comes back as an unsuccessful result, not
		// an exception.
		assertFalse(svc.revokeInst(inst.getId(), "inner", "", uid("u")).isSuccess());
		login("u1");
		String task2 = tasks(inst.getId()).get(0).getId(), cause = uid("wrong");
		// The approver revokes: task2 disappears, task1 returns, and task2's approval row records
		// status revoke, the auditor and the cause.
		assertTrue(svc.revokeInst(inst.getId(), "inner", cause, "u1").isSuccess());
		assertEquals(1, tasks(inst.getId()).size());
		assertEquals("task1", tasks(inst.getId()).get(0).getNodeId());
		assertEquals("revoke/u1/" + cause, jdbc.queryForObject("SELECT CONCAT(STATUS_, '/', AUDITOR_, '/', OPINION_) FROM ibps_bpm_approve WHERE TASK_ID_ = ?", String.class, task2));
		// The cause also goes out as one inner message, which goes to u2.
		assertEquals(List.of("inner[u2]"), taken(cause).stream().map(m -> m.get("type") + "" + m.get("receivers")).collect(Collectors.toList()));
		assertEquals(StateEnum.ERROR_BPMN_INST_ID.getCode(), code(() -> svc.revokeInst("", "inner", "", "u1")));
	}

	private IBpmProcInst startAs(String key, String user) {
		IbpsProcInstCmd cmd = startCmd(key, user);
		// Assigns task1 to the given user as an employee identity, so that user holds the first
		// task.
		cmd.addBpmIdentity("task1", Collections.singletonList(new DefaultBpmIdentity(user, user, "employee")));
		return svc.startProcInst(cmd);
	}

	@SuppressWarnings("unchecked")
	private static Set<String> ids(Object result) throws Exception {
		Set<String> ids = new TreeSet<String>();
		if (result instanceof String) {
			new ObjectMapper().readTree((String) result).forEach(n -> ids.add(n.get("id").asText()));
		} else {
			((List<IBpmProcInst>) result).forEach(i -> ids.add(i.getId()));
		}
		return ids;
	}

	private static DefaultQueryFilter f() {
		// A new filter per call, so queries never share conditions.
		return new DefaultQueryFilter();
	}

	@Test
	public void queriesReturnTheUsersInstancesAndNothingForOthers() throws Exception {
		String key = deploy("two-step").getDefKey();
		String user = uid("u"), nobody = uid("u");
		login(user);
		// pending keeps task1 open; handled has task1 approved by the user and waits at task2;
		// ended has both tasks approved, the second by u2.
		IBpmProcInst pending = startAs(key, user), handled = startAs(key, user), ended = startAs(key, user);
		act(tasks(handled.getId()).get(0).getId(), user, "agree");
		act(tasks(ended.getId()).get(0).getId(), user, "agree");
		act(tasks(ended.getId()).get(0).getId(), "u2", "agree");
		login(user);
		String draft = svc.saveDraft(startCmd(key, user)).getId();

		assertEquals(pending.getId(), svc.getProcInst(pending.getId()).getId());
		assertEquals(pending.getId(), svc.getProcInstByBpmnInst(pending.getBpmnInstId()).getId());
		// Lookups by engine id and by business key also find the ended instance.
		assertEquals(ended.getId(), svc.getProcInstByBpmnInst(ended.getBpmnInstId()).getId());
		assertEquals(pending.getId(), svc.getTopBpmProcInst(pending.getId()).getId());
		assertEquals(pending.getId(), svc.getInfoByBizKey(pending.getBizKey()).getId());
		assertEquals(ended.getId(), svc.getInfoByBizKey(ended.getBizKey()).getId());
		assertEquals(handled.getId(), svc.getByDefKeyBizKey(key, handled.getBizKey()).getId());
		assertNull(svc.getByDefKeyBizKey(key, uid("biz")));
		assertTrue(svc.findApprovalNodes(pending.getId()).isEmpty());
		assertEquals(List.of("task1"), svc.findApprovalNodes(handled.getId()).stream().map(IBpmNodeDefine::getNodeId).toList());

		// The expected sets are: started, the user's running instances; attended, the running
		// instances the user acted on; drafts; and done, the ended one.
		Set<String> started = Set.of(pending.getId(), handled.getId()), attended = Set.of(handled.getId());
		Set<String> drafts = Set.of(draft), done = Set.of(ended.getId());
		// The eleven queries pair by index with the expected sets. Each runs for the user and for
		// a user who owns nothing and must get an empty set; the message names the index.
		List<Function<String, Object>> queries = List.of(svc::getProcInstByUser, u -> svc.getProcInstByUser(u, new Page(1, 10)),
				u -> svc.getProcInstByUser(u, f()), u -> svc.queryRequest(u, f()), u -> svc.getAttendProcInstByUser(u, f()),
				u -> svc.queryHandled(u, f()), u -> svc.getByTaskUser(u, List.of(uid("g"))), u -> svc.getDraftByUser(u, f()),
				u -> svc.queryDrafts(u, f()), u -> svc.queryCompleted(u, f()), u -> svc.queryEndHandled(u, f()));
		List<Set<String>> expected = List.of(started, started, started, started, attended, attended, Set.of(pending.getId()),
				drafts, drafts, done, done);
		for (int i = 0; i < queries.size(); i++) {
			assertEquals(expected.get(i), ids(queries.get(i).apply(user)), "query " + i);
			assertEquals(Set.of(), ids(queries.get(i).apply(nobody)), "query " + i);
		}
		DefaultQueryFilter byKey = f();
		byKey.addFilterWithRealValue("PROC_DEF_KEY_", key, key, QueryOP.EQUAL);
		// getAll filtered by key returns the running and draft instances but not the ended one.
		assertEquals(Set.of(pending.getId(), handled.getId(), draft), ids(svc.getAll(byKey)));
	}
}
