/*
 * Exercises background jobs and notices against the database: auto-start bindings, the
 * pending-task and revokable-task tables, reminder settings, message placeholder filling, and
 * per-kind message dispatch. The helpers create users in the stub organisation table. They also
 * deploy a two-step model whose first step goes to chosen executors. Other helpers build reminder
 * records and render them as sorted strings, so that whole settings compare in one assertion. Sent
 * messages are read back per subject with taken().
 */
package com.lc.ibps.bpmn.job;

import static java.util.stream.Collectors.joining;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lc.ibps.base.core.exception.NotRequiredI18nException;
import com.lc.ibps.base.core.util.time.DateFormatUtil;
import com.lc.ibps.bpmn.BaseTest;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.domain.BpmAutoStart;
import com.lc.ibps.bpmn.domain.BpmTaskPendding;
import com.lc.ibps.bpmn.domain.BpmTaskReminder;
import com.lc.ibps.bpmn.domain.BpmTaskRevokable;
import com.lc.ibps.bpmn.model.setting.BpmDefineGlobal;
import com.lc.ibps.bpmn.model.setting.BpmDefineNode;
import com.lc.ibps.bpmn.persistence.entity.*;
import com.lc.ibps.bpmn.repository.BpmTaskReminderRepository;
import com.lc.ibps.bpmn.repository.BpmTaskRevokableRepository;
import com.lc.ibps.bpmn.utils.BpmSystemMgsUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 后台作业与通知：自动启动、待办表、可撤回表、催办设置、消息
 */
public class BackgroundJobsTest extends BaseTest {

	@Autowired private JdbcTemplate jdbc;
	@Autowired private AutoStartDomain autoStartDomain;
	@Autowired private BpmAutoStart bpmAutoStart;
	@Autowired private BpmTaskPendding bpmTaskPendding;
	@Autowired private BpmTaskRevokable bpmTaskRevokable;
	@Autowired private BpmTaskRevokableRepository bpmTaskRevokableRepository;
	@Autowired private BpmTaskReminder bpmTaskReminder;
	@Autowired private BpmTaskReminderRepository bpmTaskReminderRepository;

	@Test
	public void autoStartStartsEachBoundDefinitionAsItsStarter() throws Exception {
		BpmDefinePo def = deploy("two-step");
		String group = uid("G"), starter = user("", "", "", "");
		// This binding has no starter and a process key that matches no definition. It is created
		// directly in the same group, so it fails when the job runs.
		BpmAutoStartPo broken = binding(group, null);
		broken.setProcDefKey(uid("none"));
		bpmAutoStart.create(broken);
		BpmDefineGlobal global = new BpmDefineGlobal();
		global.getAutoStarts().add(binding(group, starter));
		// save attaches the valid binding, whose starter is the new user, to the deployed
		// definition.
		bpmAutoStart.save(def.getDefId(), global);
		// No user is logged in when the job runs, so the creator asserted later must come from the
		// binding's starter.
		logout();
		// Trigger "other" matches neither binding, whose trigger is "T", so nothing starts and no
		// exception is raised.
		autoStartDomain.execute(group, "J", "other", null);
		String sql = "SELECT CONCAT(CREATE_BY_, '|', SUBJECT_) FROM ibps_bpm_inst WHERE PROC_DEF_ID_ = ?";
		assertTrue(jdbc.queryForList(sql, String.class, def.getDefId()).isEmpty());
		// 先绑定的流程启动失败，其后的仍启动，最后一并抛出
		assertThrows(NotRequiredI18nException.class, () -> autoStartDomain.execute(group, "J", "T", null));
		// The subject is the definition name followed by "-Name <id>", the full name that user()
		// stores for the starter.
		assertEquals(List.of(starter + "|" + def.getName() + "-Name " + starter), jdbc.queryForList(sql, String.class, def.getDefId()));
	}

	@Test
	public void syncTaskPenddingKeepsOneRowPerOpenTaskAndExecutor() throws Exception {
		// The first step goes to u1 and u3 instead of the model's single u1.
		BpmDefinePo def = deployFor("u1", "u3");
		IBpmProcInst inst = start(def.getDefKey(), USER);
		String t1 = tasks(inst.getId()).get(0).getId();
		String t2 = tasks(start(def.getDefKey(), USER).getId()).get(0).getId();
		// Each open task gets one row per executor, so both first-step tasks show [u1, u3].
		bpmTaskPendding.syncTaskPendding();
		assertEquals("[u1, u3]", executors(t1));
		assertEquals("[u1, u3]", executors(t2));
		act(t1, "u1", "agree");
		// After t1 is completed its rows disappear, and the new second-step task gets a row for
		// u2, while the other instance's t2 is left untouched.
		bpmTaskPendding.syncTaskPendding();
		String next = tasks(inst.getId()).get(0).getId();
		assertEquals("[]", executors(t1));
		assertEquals("[u1, u3]", executors(t2));
		assertEquals("[u2]", executors(next));
		// removeByTaskId removes only that task's rows, and removeByProcDefId then clears the rest
		// for the definition.
		bpmTaskPendding.removeByTaskId(t2);
		assertEquals("[]", executors(t2));
		assertEquals("[u2]", executors(next));
		bpmTaskPendding.removeByProcDefId(def.getDefId());
		assertEquals("[]", executors(next));
	}

	@Test
	public void syncTaskRevokableFillsAndEmptiesTheTable() throws Exception {
		BpmDefinePo def = deploy("two-step");
		IBpmProcInst inst = start(def.getDefKey(), USER);
		act(tasks(inst.getId()).get(0).getId(), "u1", "agree");
		String next = tasks(inst.getId()).get(0).getId();
		// After u1 completed the first step, the current task is expected to be revokable by u1.
		// The row records the instance, the executor, and the node names of the completed and
		// current steps.
		bpmTaskRevokable.syncTaskRevokable();
		List<BpmTaskRevokablePo> rows = bpmTaskRevokableRepository.findByTaskId(next);
		assertEquals(1, rows.size());
		assertEquals(inst.getId() + "|u1|任务一|任务二", rows.get(0).getProcInstId() + "|" + rows.get(0).getExerId() + "|"
				+ rows.get(0).getMyNode() + "|" + rows.get(0).getCurNode());
		act(next, "u2", "agree");
		// Completing the current task leaves nothing to revoke, so the next sync drops its row.
		bpmTaskRevokable.syncTaskRevokable();
		assertTrue(bpmTaskRevokableRepository.findByTaskId(next).isEmpty());
	}

	@Test
	public void reminderSettingsSaveCopyImportRemove() {
		String def = uid("d"), def2 = uid("d"), def3 = uid("d"), def4 = uid("d"), user = user("", "", "", "");
		// Arguments are definition, node, reminder name, relative node and supervising party.
		// reminders() renders each record as name:node>relative:party.
		BpmTaskReminderPo a1 = reminder(def, "A", "a1", "A", "pa1");
		bpmTaskReminder.save(def, List.of(node("A", a1), node("B", reminder(def, "B", "b1", "A", "pb1"))));
		assertEquals("a1:A>A:pa1,b1:B>A:pb1", reminders(def));
		// Saving only node A replaces A's reminder a1 with a2 and keeps B's b1. The supervise rows
		// that belonged to a1 must be gone.
		bpmTaskReminder.save(def, List.of(node("A", reminder(def, "A", "a2", "B", "pa2"))));
		assertEquals("a2:A>B:pa2,b1:B>A:pb1", reminders(def));
		assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM ibps_bpm_task_supervise WHERE REMINDER_ID_ = ?", Integer.class, a1.getId()));
		// Copying leaves the source's reminders as they were.
		bpmTaskReminder.copyReminder(def, def2);
		assertEquals("a2:A>B:pa2,b1:B>A:pb1", reminders(def2));
		assertEquals("a2:A>B:pa2,b1:B>A:pb1", reminders(def));
		// Of def's a2 and b1, only a2 is expected to reach def4, and unchanged.
		bpmTaskReminder.removeReminders(def4, def, Set.of("A", "B"), Set.of("A"));
		assertEquals("a2:A>B:pa2", reminders(def4));
		BpmDefinePo exported = new BpmDefinePo();
		BpmTaskReminderPo c1 = reminder("old", "A", "c1", "A", "x");
		// The exported supervisor is given by alias. On import the party id is expected to resolve
		// to the user's id.
		c1.getSupervise().getBpmTaskSuperviseUserList().get(0).setPartyAlias(user);
		exported.setReminders(List.of(c1));
		bpmTaskReminder.importReminder(exported, def3);
		assertEquals("c1:A>A:" + user, reminders(def3));
		// On def2 itself, b1 is expected to be dropped, and a2's relative node B, which is absent
		// from {A, C}, to become A.
		bpmTaskReminder.removeReminders(def2, null, Set.of("A", "C"), Set.of("A"));
		assertEquals("a2:A>A:pa2", reminders(def2));
	}

	@Test
	public void replaceContentFillsTitleTimeAndAssignees() throws Exception {
		// Two new users become the executors of the first step, in this order.
		String a = user("", "", "", ""), b = user("", "", "", "");
		IBpmProcInst inst = start(deployFor(a, b).getDefKey(), USER);
		BpmTaskPo task = tasks(inst.getId()).get(0);
		// {title} becomes the task subject and {time} the formatted creation time. {assign}
		// becomes the executors' full names joined by commas, in the order assigned.
		assertEquals(task.getSubject() + "@" + DateFormatUtil.formatDateTime(task.getCreateTime()) + "@Name " + a + ",Name " + b,
				BpmSystemMgsUtil.replaceContent(task, "{title}@{time}@{assign}"));
	}

	@Test
	public void eachNoticeGoesToTheQueueOnlyForItsKind() {
		// The user has a mobile, mail, wechat and dingtalk contact, each formed as prefix plus id.
		String id = user("m", "mail", "wc", "dd");
		String[] kinds = { "inner", "sms", "mail", "wechat", "dingtalk" };
		// The expected receiver for each kind: the internal kind uses the user id, and the others
		// use the matching prefixed contact.
		String[] to = { id, "m" + id, "mail" + id, "wc" + id, "dd" + id };
		for (int i = 0; i < kinds.length; i++) {
			String subject = uid("s");
			// All five senders are called with a single kind, so exactly one message must be
			// queued, by that kind's sender.
			sendAll(subject, List.of(id), kinds[i]);
			List<Map<String, Object>> sent = taken(subject);
			assertEquals(1, sent.size(), kinds[i]);
			assertEquals(kinds[i], sent.get(0).get("type"));
			assertEquals(List.of(to[i]), sent.get(0).get("receivers"));
			// Only the mail message (index 2) is expected to fill the recipient placeholder with
			// the user's full name; the others keep the raw template.
			assertEquals(i == 2 ? "Hi Name " + id : "Hi ${收件人}", sent.get(0).get("content"));
		}
		String subject = uid("s");
		// An empty receiver list with every kind, and a receiver with an empty kind list, must
		// both queue nothing.
		sendAll(subject, new ArrayList<>(), String.join(",", kinds));
		sendAll(subject, List.of(id), "");
		assertTrue(taken(subject).isEmpty());
	}

	/**
	 * Job name "J" and trigger "T" are what the successful execute call passes.
	 */
	private static BpmAutoStartPo binding(String group, String starter) {
		BpmAutoStartPo po = new BpmAutoStartPo();
		po.setJobGroup(group);
		po.setJobName("J");
		po.setTrigName("T");
		po.setStarter(starter);
		return po;
	}

	/** 组织服务中的新用户，姓名为 "Name id"，各联系方式为前缀加 id（前缀为空时不设） */
	private String user(String mobile, String mail, String wechat, String dingTalk) {
		String id = uid("p");
		jdbc.update("INSERT INTO IBPS_STUB_PARTY_USER (ID_, ACCOUNT_, FULLNAME_, MOBILE_, EMAIL_, WC_ACCOUNT_, DD_ACCOUNT_) VALUES (?,?,?,?,?,?,?)",
				id, id, "Name " + id, contact(mobile, id), contact(mail, id), contact(wechat, id), contact(dingTalk, id));
		return id;
	}

	private static String contact(String prefix, String id) {
		// An empty prefix means that contact is stored as null. For example, ("mail", "p1") gives
		// "mailp1".
		return prefix.isEmpty() ? null : prefix + id;
	}

	/** 两步流程，第一步的执行人换成 users */
	private BpmDefinePo deployFor(String... users) throws Exception {
		StringBuilder xml = new StringBuilder();
		for (String u : users) {
			xml.append("<ibps:user type=\"employee\" id=\"").append(u).append("\"/>");
		}
		// The model's single u1 employee entry is replaced by one entry per user. A fresh key
		// keeps each deployment separate from the others.
		return deploy("two-step", uid("k"), x -> x.replace("<ibps:user type=\"employee\" id=\"u1\"/>", xml));
	}

	private String executors(String taskId) {
		// Executors are sorted and rendered with List.toString, for example "[u1, u3]", or "[]"
		// when the task has no rows.
		return jdbc.queryForList("SELECT EXECUTOR_ FROM ibps_bpm_task_pendding WHERE TASK_ID_ = ? ORDER BY EXECUTOR_", String.class, taskId).toString();
	}

	private static BpmTaskReminderPo reminder(String defId, String nodeId, String name, String relNodeId, String partyId) {
		// Each reminder carries exactly one supervising party, of type employee.
		BpmTaskReminderPo po = new BpmTaskReminderPo();
		po.setProcDefId(defId);
		po.setNodeId(nodeId);
		po.setName(name);
		po.setRelNodeId(relNodeId);
		BpmTaskSuperviseUserPo user = new BpmTaskSuperviseUserPo();
		user.setPartyType("employee");
		user.setPartyId(partyId);
		po.setSupervise(new BpmTaskSupervisePo());
		po.getSupervise().getBpmTaskSuperviseUserList().add(user);
		return po;
	}

	private static BpmDefineNode node(String id, BpmTaskReminderPo reminder) {
		BpmDefineNode node = new BpmDefineNode();
		node.setId(id);
		// The single reminder is wrapped in an ArrayList so the node's list is mutable.
		node.setReminders(new ArrayList<>(List.of(reminder)));
		return node;
	}

	/** 流程定义的催办：名称:节点>相对节点:督办人，按名称排序 */
	private String reminders(String defId) {
		// All supervising party ids are joined with no separator, and the entries are sorted so
		// that the output does not depend on repository order.
		return bpmTaskReminderRepository.findByDefId(defId).stream().map(r -> r.getName() + ":" + r.getNodeId() + ">" + r.getRelNodeId() + ":"
				+ r.getSupervise().getBpmTaskSuperviseUserList().stream().map(BpmTaskSuperviseUserPo::getPartyId).collect(joining()))
				.sorted().collect(joining(","));
	}

	private static void sendAll(String subject, List<String> receivers, String types) {
		// The same subject, template and receivers go to every sender, and the types string alone
		// decides which of them queue a message.
		BpmSystemMgsUtil.send2JMS(subject, "Hi ${收件人}", receivers, types);
		BpmSystemMgsUtil.send2SMS(subject, "Hi ${收件人}", receivers, types);
		BpmSystemMgsUtil.send2Mail(subject, "Hi ${收件人}", receivers, types);
		BpmSystemMgsUtil.send2Wechat(subject, "Hi ${收件人}", receivers, types);
		BpmSystemMgsUtil.send2DingTalk(subject, "Hi ${收件人}", receivers, types);
	}
}
