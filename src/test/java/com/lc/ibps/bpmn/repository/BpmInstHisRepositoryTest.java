/*
 * Exercises instance history and statistics queries, favourites, flow images and path simulation,
 * top-instance lookup for sub-processes, and start commands built from business data. Statistics
 * cases grant one user instance rights on a definition key and compare that user with one who
 * holds none. Many queries filter on the key through by().
 */
package com.lc.ibps.bpmn.repository;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lc.ibps.api.base.query.QueryOP;
import com.lc.ibps.base.db.model.DefaultQueryFilter;
import com.lc.ibps.bpmn.BaseTest;
import com.lc.ibps.bpmn.api.define.IBpmDefineReader;
import com.lc.ibps.bpmn.api.model.def.BpmDefLayout;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.api.service.BpmFormService;
import com.lc.ibps.bpmn.api.service.DiagramService;
import com.lc.ibps.bpmn.cmd.IbpsProcInstCmd;
import com.lc.ibps.bpmn.domain.BpmInst;
import com.lc.ibps.bpmn.domain.BpmInstHis;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;
import com.lc.ibps.bpmn.utils.BpmInstUtil;
import com.lc.ibps.bpmn.vo.FlowPathSimulationVo;
import com.lc.ibps.form.api.IBoInstanceService;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

public class BpmInstHisRepositoryTest extends BaseTest {

	@Autowired
	private JdbcTemplate jdbc;
	@Autowired
	private BpmInstHisRepository his;
	@Autowired
	private BpmInstRepository inst;
	@Autowired
	private BpmInstHis bpmInstHis;
	@Autowired
	private BpmInst bpmInst;
	@Autowired
	private DiagramService diagram;
	@Autowired
	private BpmFavoritesRepository favorites;
	@Autowired
	private IBpmDefineReader reader;
	@Autowired
	private BpmFormService formService;
	@Autowired
	private IBoInstanceService boInsts;

	/**
	 * Builds a filter with one EQUAL condition, using the same value as both its display and real
	 * value.
	 */
	private DefaultQueryFilter by(String column, String value) {
		DefaultQueryFilter filter = new DefaultQueryFilter();
		filter.addFilterWithRealValue(column, value, value, QueryOP.EQUAL);
		return filter;
	}

	@Test
	public void historyAndStatistics() throws Exception {
		String user = uid("u"), other = uid("u");
		BpmDefinePo def = deploy("two-step");
		String key = def.getDefKey(), k = "PROC_DEF_KEY_";
		// Both instances pass their first step, but only ended completes the second, so one
		// instance is finished and one still runs.
		IBpmProcInst ended = start(key, user), running = start(key, user);
		act(tasks(ended.getId()).get(0).getId(), "u1", "agree");
		act(tasks(ended.getId()).get(0).getId(), "u2", "agree");
		act(tasks(running.getId()).get(0).getId(), "u1", "agree");
		// The user is registered as an employee with an "instance" right on the key. The other
		// user has no such grant, hence the empty results for that user.
		jdbc.update("insert into IBPS_STUB_PARTY_USER (ID_, ACCOUNT_) values (?, ?)", user, user);
		jdbc.update("insert into ibps_bpm_auth (ID_, OWNER_TYPE_, OWNER_ID_) values (?, 'employee', ?)", user, user);
		jdbc.update("insert into ibps_bpm_auth_def (ID_, AUTH_ID_, DEF_KEY_, RIGHTS_) values (?, ?, ?, 'instance')", user, user, key);

		assertEquals(1, his.queryCompleted(user, by(k, key)).size());
		assertEquals(0, his.queryCompletedCount(other, by(k, key)));
		// u2 completed the last step of the ended instance, so u2 counts exactly one
		// handled-and-ended instance.
		assertEquals(1, his.queryEndHandledCount("u2", by(k, key)));
		assertTrue(his.queryEndHandled(other, by(k, key)).isEmpty());
		assertEquals(1, his.query(by(k, key), user, false).size());
		assertTrue(his.query(by(k, key), other, false).isEmpty());
		assertEquals(1, his.queryEndStat(by(k, key), user, false).get(0).getCount());
		assertTrue(his.queryEndStat(by(k, key), other, false).isEmpty());
		assertEquals(1, his.queryByDurationStat(null, null, key).get(0).getCount());
		assertEquals(1, inst.queryRunningStat(by(k, key), user, false).get(0).getCount());
		assertTrue(inst.queryRunningStat(by(k, key), other, false).isEmpty());
		// Both instances were started by the user within the window, so the request count is 2,
		// while only one has completed.
		assertEquals("2", String.valueOf(inst.findRequestIn7Days(user).get(0).get("count")));
		assertEquals(1, inst.findCompletedIn7Days(user).size());
		assertTrue(inst.findRequestIn7Days(other).isEmpty());

		assertTrue(his.findMainNotClearDatas().stream().anyMatch(h -> h.getId().equals(ended.getId())));
		// After clear, the ended instance must no longer be listed among the main records not yet
		// cleared.
		bpmInstHis.clear();
		assertTrue(his.findMainNotClearDatas().stream().noneMatch(h -> h.getId().equals(ended.getId())));
	}

	@Test
	public void favourites() {
		String user = uid("u"), id = uid("f"), defId = uid("def");
		jdbc.update("insert into ibps_bpm_favorites (ID_, DEF_ID_, CREATE_BY_, CREATE_TIME_) values (?, ?, ?, now())", id, defId, user);
		assertEquals(id, favorites.getByDefIdCreateBy(user, defId).getId());
		assertEquals(id, favorites.getLastByCreateBy(user).getId());
		assertEquals(1, favorites.findByKey("getIdByDefIdCreateBy", Map.of("currentUserId", user, "defId", defId)).size());
		assertNull(favorites.getByDefIdCreateBy(user, uid("def")));
		assertNull(favorites.getLastByCreateBy(uid("u")));
	}

	@Test
	public void flowImageAndPaths() throws Exception {
		// The diagram has a single shape, for task1, at x=10 with width 100. The layout width is
		// therefore expected to be 10 + 100 = 110.
		String di = "<d:BPMNDiagram xmlns:d=\"http://www.omg.org/spec/BPMN/20100524/DI\"><d:BPMNPlane bpmnElement=\"x\"><d:BPMNShape "
				+ "bpmnElement=\"task1\"><c:Bounds xmlns:c=\"http://www.omg.org/spec/DD/20100524/DC\" x=\"10\" y=\"20\" width=\"100\" height=\"80\"/>"
				+ "</d:BPMNShape></d:BPMNPlane></d:BPMNDiagram></definitions>";
		IBpmProcInst running = start(deploy("two-step", uid("k"), x -> x.replace("</definitions>", di)).getDefKey(), "u1");
		Map<String, Object> image = BpmInstUtil.getFlowImage(inst, his, diagram, running.getId());
		assertEquals(running.getId(), ((IBpmProcInst) image.get("bpmProcInst")).getId());
		assertEquals(110f, ((BpmDefLayout) image.get("bpmDefLayout")).getWidth());
		assertTrue(!((List<?>) image.get("statusColorList")).isEmpty());
		// This call-child instance ends after u2's single action, so its image must still be found
		// through history.
		IBpmProcInst ended = start(deploy("call-child").getDefKey(), "u1");
		act(tasks(ended.getId()).get(0).getId(), "u2", "agree");
		assertEquals(ended.getId(), ((IBpmProcInst) BpmInstUtil.getFlowImage(inst, his, diagram, ended.getId()).get("bpmProcInst")).getId());

		FlowPathSimulationVo vo = new FlowPathSimulationVo();
		vo.setDefId(deploy("gateway").getDefId());
		// An amount of 50 must select the small branch, giving exactly one simulated path through
		// taskSmall.
		vo.setVariables(Map.of("amount", 50));
		assertEquals(List.of(List.of("start", "task1", "gw", "taskSmall", "end")),
				bpmInst.flowPaths(vo).stream().map(p -> p.getNodeIds()).toList());
	}

	@Test
	public void topOfAnEndedSubProcessWhoseParentStillRuns() throws Exception {
		String child = deploy("call-child").getDefKey();
		// The parent calls the freshly deployed child, and its flows into end are redirected to
		// task1, so the parent keeps running after the child finishes.
		IBpmProcInst parent = start(deploy("call-parent", uid("k"), x -> x.replace("callChild", child).replace("targetRef=\"end\"", "targetRef=\"task1\""))
				.getDefKey(), "u1");
		act(tasks(parent.getId()).get(0).getId(), "u1", "agree");
		String childId = inst.findByParentId(parent.getId()).get(0).getId();
		act(tasks(childId).get(0).getId(), "u2", "agree");
		assertEquals("task1", tasks(parent.getId()).get(0).getNodeId());
		// The child has ended while the parent runs on, and the child's own id is expected as the
		// top instance.
		assertEquals(childId, his.getTopBpmProcInst(childId).getId());
	}

	@Test
	public void startCmdFromBusinessData() throws Exception {
		// The start form is switched to a url_load form with value "/f".
		BpmDefinePo def = deploy("two-step", uid("k"), x -> x.replace("type=\"none\"", "type=\"url_load\" formValue=\"/f\""));
		String biz = uid("biz");
		IbpsProcInstCmd cmd = BpmInstUtil.getStartCmd(bpmDefineService, inst, reader, formService, boInsts, null, def.getDefKey(), "", null, "{\"a\":1}", biz);
		// The command built from the JSON data and business key is expected in "pair" data mode,
		// and starting it stores that business key.
		assertEquals("pair", cmd.getDataMode());
		assertEquals(biz, bpmProcInstService.startProcInst(cmd).getBizKey());
		// With this property set to false, a business key that is already used must be refused.
		// The finally block clears the property so that later tests are not affected.
		System.setProperty("bpm.instance.business-key.repeat", "false");
		try {
			assertThrows(RuntimeException.class, () -> BpmInstUtil.isStarted(inst, biz, def.getDefKey()));
			BpmInstUtil.isStarted(inst, uid("biz"), def.getDefKey());
		} finally {
			System.clearProperty("bpm.instance.business-key.repeat");
		}
	}
}
