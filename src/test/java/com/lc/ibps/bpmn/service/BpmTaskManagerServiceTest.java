/*
 * Integration tests for the task-manager service and the task repository and utility classes it
 * relies on: ending processes by task ids, suspend and recover, locking, group-based candidate
 * queries, task-shift records, and party runners run on a thread pool. Org users come from stub
 * tables filled by JDBC, both before each test and by the party helper. assertManualEnd checks
 * history status, emptiness of task, assignment and approval rows, and absence of the engine
 * instance together. Where batchType is switched to merge by reflection, "tip" is restored in
 * finally.
 */
package com.lc.ibps.bpmn.service;

import static com.lc.ibps.api.base.constants.StateEnum.*;
import static org.junit.jupiter.api.Assertions.*;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.api.base.page.Page;
import com.lc.ibps.api.base.query.QueryOP;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.db.model.DefaultQueryFilter;
import com.lc.ibps.base.framework.executor.MultiTaskExecutor;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.bpmn.BaseTest;
import com.lc.ibps.bpmn.api.constant.ProcInstStatus;
import com.lc.ibps.bpmn.api.context.BpmnContextUtil;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.cmd.IbpsProcInstCmd;
import com.lc.ibps.bpmn.domain.BpmTaskChange;
import com.lc.ibps.bpmn.model.DefaultBpmIdentity;
import com.lc.ibps.bpmn.persistence.entity.*;
import com.lc.ibps.bpmn.repository.BpmTaskChangeRepository;
import com.lc.ibps.bpmn.service.impl.BpmTaskManagerServiceImpl;
import com.lc.ibps.bpmn.service.runner.*;
import com.lc.ibps.bpmn.utils.*;
import com.lc.ibps.org.api.*;
import com.lc.ibps.org.party.persistence.entity.*;
import com.lc.ibps.org.vo.*;

import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.activiti.engine.RuntimeService;
import org.activiti.engine.runtime.ProcessInstance;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.mockito.Mockito;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.util.ReflectionTestUtils;

public class BpmTaskManagerServiceTest extends BaseTest {

	@Autowired
	private BpmTaskManagerServiceImpl service;
	@Autowired
	private JdbcTemplate jdbc;
	@Autowired
	private RuntimeService runtimeService;
	@Autowired
	private BpmTaskChange bpmTaskChangeDomain;
	@Autowired
	private IPartyUserService partyUserService;

	@BeforeEach
	public void orgUsers() {
		// INSERT IGNORE tolerates rows already left by earlier tests. The full names "User uN" are
		// what the owner-name assertions expect.
		for (String id : new String[] { "u1", "u2", "u3" }) {
			jdbc.update("INSERT IGNORE INTO IBPS_STUB_PARTY_USER (ID_, ACCOUNT_, FULLNAME_) VALUES (?, ?, ?)", id, id, "User " + id);
		}
	}

	private void party(String userId, String groupId, String type) {
		// Creates a user named "Name <id>" and a group of the given type named "Group", with the
		// user as its manager. These are plain inserts, so callers pass uid values.
		jdbc.update("INSERT INTO IBPS_STUB_PARTY_USER (ID_, ACCOUNT_, FULLNAME_) VALUES (?, ?, ?)", userId, userId, "Name " + userId);
		jdbc.update("INSERT INTO IBPS_STUB_PARTY_GROUP (ID_, TYPE_, NAME_) VALUES (?, ?, 'Group')", groupId, type);
		jdbc.update("INSERT INTO IBPS_STUB_PARTY_GROUP_USER (GROUP_ID_, USER_ID_, IS_MANAGER_) VALUES (?, ?, 'Y')", groupId, userId);
	}

	private String task(IBpmProcInst inst) {
		return tasks(inst.getId()).get(0).getId();
	}

	private static List<String> ids(List<BpmTaskPo> tasks) {
		return tasks.stream().map(BpmTaskPo::getId).collect(Collectors.toList());
	}

	private static void fails(StateEnum state, Executable call) {
		assertEquals(state.getCode(), assertThrows(BaseException.class, call).getState());
	}

	private int rows(String table, String instId) {
		// The table name is appended to the ibps_bpm_ prefix; callers pass only fixed literals.
		return jdbc.queryForObject("SELECT COUNT(*) FROM ibps_bpm_" + table + " WHERE PROC_INST_ID_ = ?", Integer.class, instId);
	}

	private void assertManualEnd(IBpmProcInst inst) {
		assertEquals(ProcInstStatus.STATUS_MANUAL_END.getKey(), jdbc.queryForObject("SELECT STATUS_ FROM ibps_bpm_inst_his WHERE ID_ = ?", String.class, inst.getId()));
		// Counts cannot be negative, so a zero sum means all three tables are empty for the
		// instance.
		assertEquals(0, rows("task", inst.getId()) + rows("task_assign", inst.getId()) + rows("approve", inst.getId()));
		assertNull(engineInst(inst));
	}

	private ProcessInstance engineInst(IBpmProcInst inst) {
		// Returns null once the engine instance is gone.
		return runtimeService.createProcessInstanceQuery().processInstanceId(inst.getBpmnInstId()).singleResult();
	}

	private static DefaultQueryFilter filter(String defKey, String assignee, Map<String, String> groups) {
		// Key equality plus the assignee and groupMap parameters; callers pass null for whichever
		// a query ignores.
		DefaultQueryFilter f = new DefaultQueryFilter();
		f.addFilterWithRealValue("PROC_DEF_KEY_", defKey, defKey, QueryOP.EQUAL);
		f.addParamsFilter("assignee", assignee);
		f.addParamsFilter("groupMap", groups);
		return f;
	}

	/**
	 * Persists one shift of the task from owner to executor, with parentId chaining records.
	 * createTime is a fixed base plus `second` seconds, so records sort by that argument.
	 */
	private BpmTaskChangePo change(String taskId, String owner, String parentId, String executor, String status, int second) {
		BpmTaskChangePo po = new BpmTaskChangePo();
		po.setTaskId(taskId);
		po.setOwnerId(owner);
		po.setParentId(parentId);
		po.setStatus(status);
		po.setCreateTime(new Date(1700000000000L + second * 1000L));
		po.setCancelTime(new Date(1700000000000L));
		BpmTaskChangeAssignPo assign = new BpmTaskChangeAssignPo();
		assign.setType("employee");
		assign.setExecutor(executor);
		po.getBpmTaskChangeAssignPoList().add(assign);
		bpmTaskChangeDomain.create(po);
		return po;
	}

	@Test
	public void endByTaskIdsEndsEachInstanceAndMergesCountersignTasks() throws Exception {
		String key = deploy("two-step").getDefKey();
		IBpmProcInst a = start(key, USER), b = start(key, USER);
		String ab = task(a) + "," + task(b);
		// Two tasks from different instances end both, and leave no exec_err rows for those tasks.
		service.endProcessByTaskIds(ab, null, "stop", USER, false, false, null);
		assertManualEnd(a);
		assertManualEnd(b);
		assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM ibps_bpm_exec_err WHERE FIND_IN_SET(TASK_ID_, ?)", Integer.class, ab));

		IBpmProcInst sign = start(deploy("sign").getDefKey(), USER);
		// The first two tasks of one countersign instance. In default mode ending by both fails;
		// in merge mode it succeeds and the instance ends.
		String ids = String.join(",", ids(tasks(sign.getId())).subList(0, 2));
		fails(ERROR_BPMN_TASK_END_PROCESS_BY_TASK_ID_EXECUTOR, () -> service.endProcessByTaskIds(ids, null, "stop", USER, true, false, null));
		ReflectionTestUtils.setField(service, "batchType", "merge");
		try {
			service.endProcessByTaskIds(ids, null, "stop", USER, true, false, null);
		} finally {
			ReflectionTestUtils.setField(service, "batchType", "tip");
		}
		assertManualEnd(sign);
	}

	@Test
	public void suspendRecoverAndEndOneByOne() throws Exception {
		IBpmProcInst inst = start(deploy("two-step").getDefKey(), USER);
		String taskId = task(inst);
		service.suspendProcess(taskId);
		assertEquals(ProcInstStatus.STATUS_SUSPEND.getKey(), bpmProcInstService.getProcInst(inst.getId()).getStatus());
		assertTrue(engineInst(inst).isSuspended());
		// A suspended instance cannot be ended, so recovery must come first.
		fails(ERROR_BPMN_INSTANCE_IN_SUSPENDED_STATE_CANNOT_FINISH, () -> service.endProcessForeachByTaskIds(taskId, null, "stop", USER, false));
		service.recoverProcess(taskId);
		assertEquals(ProcInstStatus.STATUS_RUNNING.getKey(), bpmProcInstService.getProcInst(inst.getId()).getStatus());
		assertFalse(engineInst(inst).isSuspended());
		fails(ERROR_BPMN_NOT_FOUND_TASK, () -> service.suspendProcess(uid("none")));
		fails(ERROR_BPMN_NOT_FOUND_TASK, () -> service.recoverProcess(uid("none")));
		// An operator who does not hold the task is refused.
		fails(ERROR_BPMN_TASK_NO_PERMISSION, () -> service.endProcessForeachByTaskIds(taskId, null, "stop", uid("x"), false));
		service.endProcessForeachByTaskIds(taskId, null, "stop", USER, false);
		assertManualEnd(inst);
	}

	@Test
	public void lockAndUnlock() throws Exception {
		String holder = uid("h"), other = uid("o"), taskId = task(start(deploy("two-step").getDefKey(), USER));
		party(holder, uid("g"), "org");
		// isLock returns the holder. isLockByUserId returns "" for the holder and the holder's id
		// for anyone else.
		service.lock(holder, taskId);
		assertEquals(List.of(holder, "", holder), List.of(bpmTaskRepository.isLock(taskId),
				bpmTaskRepository.isLockByUserId(taskId, holder), bpmTaskRepository.isLockByUserId(taskId, other)));
		// The refusal message includes the holder's full name from the party stub.
		BaseException e = assertThrows(BaseException.class, () -> service.lock(other, taskId));
		assertEquals(ERROR_BPMN_UNLOCK_TASK.getCode(), e.getState());
		assertTrue(e.getMessage().contains("Name " + holder));
		// Without the force flag, only the holder can unlock; with true, another user's unlock
		// also clears the lock.
		fails(ERROR_BPMN_LOCK_TASK, () -> service.unlock(other, false, taskId));
		service.unlock(holder, false, taskId);
		assertEquals("", bpmTaskRepository.isLock(taskId));
		service.lock(holder, taskId);
		service.unlock(other, true, taskId);
		assertEquals("", bpmTaskRepository.isLock(taskId));
	}

	@Test
	public void groupTasksCandidatesAndExecutorNames() throws Exception {
		String group = uid("g"), member = uid("m"), key = uid("k");
		party(member, group, "role");
		// Swaps the u1 assignment for a role group, so the member reaches the task only through
		// group membership.
		deploy("two-step", key, x -> x.replace("type=\"employee\" id=\"u1\"", "type=\"role\" id=\"" + group + "\""));
		String taskId = task(start(key, USER));
		Map<String, String> groups = Map.of("role", group);
		List<String> one = List.of(taskId);

		assertTrue(ids(bpmTaskRepository.findByUser(member, groups)).contains(taskId));
		assertEquals(one, ids(bpmTaskRepository.queryByUser(member, groups, new Page(1, 10))));
		assertEquals(one, ids(bpmTaskRepository.queryByUser(member, groups, filter(key, null, null))));
		assertEquals(1, bpmTaskRepository.queryByUserCount(member, groups, filter(key, null, null)));
		List<BpmTaskPo> byGroup = bpmTaskRepository.queryByGroup(filter(key, member, groups));
		// Owner name and party type name are filled from the group, not from a user.
		assertEquals(List.of(one, "Group", "角色"), List.of(ids(byGroup), byGroup.get(0).getOwnerName(), byGroup.get(0).getPartyTypeName()));
		assertEquals(1, bpmTaskRepository.queryPendingStat(member, groups, filter(key, null, null)).get(0).getCount());

		assertTrue(bpmTaskRepository.isCandidate(taskId, member));
		assertFalse(bpmTaskRepository.isCandidate(taskId, "u2"));
		assertEquals("role", bpmTaskRepository.findIdentitysByTask(taskId).get(0).getGroupType());
		List<BpmTaskPo> raw = bpmTaskRepository.findByUser(member, groups);
		// transferExecutor fills the owner name on raw results from the group stub.
		BpmTaskQueryUtil.transferExecutor(raw);
		assertEquals("Group", raw.get(0).getOwnerName());
	}

	@Test
	public void tasksByInstanceNodeUserAndDefinition() throws Exception {
		BpmDefinePo def = deploy("two-step");
		String instId = start(def.getDefKey(), USER).getId(), taskId = tasks(instId).get(0).getId();
		List<String> one = List.of(taskId), defIds = List.of(def.getDefId());
		// A reminder row for task1 of this definition makes findReminderTask include the task.
		jdbc.update("INSERT INTO ibps_bpm_task_reminder (ID_, PROC_DEF_ID_, NODE_ID_) VALUES (?, ?, 'task1')", uid("r"), def.getDefId());

		List<BpmTaskPo> byNode = bpmTaskRepository.findByInstAndNode(instId, "task1");
		assertEquals(List.of(one, "User u1"), List.of(ids(byNode), byNode.get(0).getOwnerName()));
		assertEquals(one, ids(bpmTaskRepository.findByInstUser(instId, USER)));
		assertEquals(one, ids(bpmTaskRepository.findByDefId(defIds)));
		assertEquals(one, ids(bpmTaskRepository.findByDefIdAndNodes(def.getDefId(), List.of("task1"))));
		assertEquals(one, ids(bpmTaskRepository.findByDefKey(List.of(def.getDefKey()))));
		assertTrue(ids(bpmTaskRepository.findReminderTask()).contains(taskId));
		assertEquals(one, ids(bpmTaskRepository.queryByUser(filter(def.getDefKey(), USER, null))));
		List<BpmTaskPo> raw = bpmTaskRepository.queryByUser(USER, null, filter(def.getDefKey(), null, null));
		// transferForeach fills the owner name and the employee type name for a query made without
		// groups.
		BpmTaskQueryUtil.transferForeach(raw);
		assertEquals(List.of("User u1", "员工"), List.of(raw.get(0).getOwnerName(), raw.get(0).getPartyTypeName()));
	}

	@Test
	public void shiftedTasksAndTransferRules() throws Exception {
		String key = deploy("two-step").getDefKey(), taskId = task(start(key, USER)), m = uid("m"), n = uid("n");
		// Chain: USER hands the task to m, then m hands it to n, with c2's parent being c1.
		BpmTaskChangePo c1 = change(taskId, USER, null, m, null, 0), c2 = change(taskId, m, c1.getId(), n, null, 1);
		assertEquals(List.of(taskId), ids(bpmTaskRepository.queryByShift(filter(key, n, null))));
		// Once USER has shifted the task away, it is excluded from USER's normal task query.
		assertTrue(BpmChangeUtil.getNotInTaskIdsByUser(USER).contains(taskId));
		assertTrue(bpmTaskRepository.queryByUser(filter(key, USER, null)).isEmpty());
		List<Map<String, String>> rs = new ArrayList<>();
		// The two-step chain collapses into one record holding the original owner USER and the
		// final receiver n.
		BpmChangeUtil.handleTaskChangeRecord(new ArrayList<>(List.of(c1, c2)), rs);
		assertEquals(List.of(1, USER, n), List.of(rs.size(), rs.get(0).get("oid"), rs.get(0).get("id")));

		BpmTaskChangePo shift = new BpmTaskChangePo();
		shift.setTaskId(taskId);
		shift.setBpmTaskChangeAssignPoList(c1.getBpmTaskChangeAssignPoList());
		// With c1's assignees, the owner USER and the user n pass, while u3 is refused. With c2's
		// assignees, USER is refused with the current-assignee code.
		BpmChangeUtil.isHaveShiftRights(shift, USER);
		BpmChangeUtil.isHaveShiftRights(shift, n);
		fails(ERROR_BPMN_SHIFT, () -> BpmChangeUtil.isHaveShiftRights(shift, "u3"));
		shift.setBpmTaskChangeAssignPoList(c2.getBpmTaskChangeAssignPoList());
		fails(ERROR_BPMN_SHIFT_TO_CURRENT_ASSIGN, () -> BpmChangeUtil.isHaveShiftRights(shift, USER));

		// A third shift, back to USER, removes the task from USER's excluded list.
		change(taskId, n, c2.getId(), USER, null, 2);
		assertFalse(BpmChangeUtil.getNotInTaskIdsByUser(USER).contains(taskId));

		// Two cancelled chains start at a (a to b to c, and a to d). The map keys each chain's
		// last record to the root owner a, and records with a null status do not appear.
		BpmTaskChangePo r1 = change(taskId, "a", null, "b", "cancel", 3), r2 = change(taskId, "b", r1.getId(), "c", "cancel", 4);
		BpmTaskChangePo r3 = change(taskId, "a", null, "d", "cancel", 5);
		DefaultQueryFilter byTask = new DefaultQueryFilter();
		byTask.addFilterWithRealValue("TASK_ID_", taskId, taskId, QueryOP.EQUAL);
		Map<String, String> shiftMap = new HashMap<>();
		BpmChangeUtil.unlimitedParseShift(AppUtil.getBean(BpmTaskChangeRepository.class).query(byTask), shiftMap);
		assertEquals(Map.of(r2.getId(), "a", r3.getId(), "a"), shiftMap);

		// 节点未配置人员，任务直接指派给 u3：u3 可以转办
		IbpsProcInstCmd assigned = startCmd(deploy("two-step", uid("k"), x -> x.replace("<ibps:user type=\"employee\" id=\"u1\"/>", "")).getDefKey(), USER);
		assigned.addBpmIdentity("task1", List.of(new DefaultBpmIdentity("u3", "User u3", "employee")));
		// Reuses the shift object with c2's assignees and only the task id changed.
		shift.setTaskId(task(bpmProcInstService.startProcInst(assigned)));
		BpmChangeUtil.isHaveShiftRights(shift, "u3");
	}

	@Test
	public void partyRunnersFillMapsInWorkerThreads() {
		String org = uid("g"), manager = uid("m");
		party(manager, org, "org");
		// Concurrent maps, because runners write into them from worker threads.
		Map<String, List<DefaultPartyUserPo>> parties = new ConcurrentHashMap<>(), managers = new ConcurrentHashMap<>();
		Map<String, PartyGroupPo> groups = new ConcurrentHashMap<>();
		List<PartyVo> partys = List.of(new PartyVo(manager, "employee"), new PartyVo(org, "org"));
		var ctx = ContextUtil.getContextVo();
		var local = BpmnContextUtil.getContextLocal();
		MultiTaskExecutor executor = new MultiTaskExecutor("party", MultiTaskExcutorUtil.getDefaultExcutorService(4));
		executor.addTask("party", new PartyRunner(ctx, local, parties, partyUserService, partys), null);
		executor.addTask("group", new GroupRunner(ctx, local, new IdKeyVo(List.of(org)), groups, AppUtil.getBean(IPartyGroupService.class)), null);
		executor.addTask("manager", new OrgManagerRunner(ctx, local, managers, partyUserService, List.of(org)), null);
		// A mock whose default answer throws on every call, so the "down" runner fails.
		executor.addTask("down", new PartyRunner(ctx, local, parties, Mockito.mock(IPartyUserService.class, call -> {
			throw new IllegalStateException("org down");
		}), partys), null);
		executor.start();
		// Blocks until all four tasks finish before the maps are read.
		executor.waitForTasks();
		Map<String, Exception> results = executor.getResults();
		// parties is keyed by party id: the employee id gives the user, and the org id gives its
		// members. groups and managers are keyed by the org id.
		assertEquals(List.of("Name " + manager, manager, "Group", manager), List.of(parties.get(manager).get(0).getFullname(),
				parties.get(org).get(0).getId(), groups.get(org).getName(), managers.get(org).get(0).getId()));
		// The failure is reported under the task's name as a BaseException that carries the
		// original message.
		assertTrue(results.get("down") instanceof BaseException && results.get("down").getMessage().contains("org down"));
	}
}
