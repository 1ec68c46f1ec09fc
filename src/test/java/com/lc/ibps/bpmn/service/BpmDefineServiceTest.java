/*
 * Integration tests that drive the process-definition service against a live workflow engine and
 * database. Each test builds or loads BPMN designs through inherited helpers, then checks that
 * three things agree: the stored definition row, the engine's repository and runtime state, and
 * the service's own query results. Small private helpers build unsaved entities, deploy them and
 * reload the persisted copy, count engine definitions by key, render suspend state as one compact
 * string, and extract the state code from a thrown BaseException.
 */
package com.lc.ibps.bpmn.service;

import static org.junit.jupiter.api.Assertions.*;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.api.base.page.Page;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.api.base.query.QueryOP;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.optional.Pair;
import com.lc.ibps.base.db.model.DefaultQueryFilter;
import com.lc.ibps.bpmn.BaseTest;
import com.lc.ibps.bpmn.api.constant.NodeType;
import com.lc.ibps.bpmn.api.exception.ProcessDefException;
import com.lc.ibps.bpmn.api.model.define.IBpmDefine;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.api.model.node.CallActivityNodeDefine;
import com.lc.ibps.bpmn.api.model.node.ProcBoDefine;
import com.lc.ibps.bpmn.api.model.node.SubProcNodeDefine;
import com.lc.ibps.bpmn.model.define.BpmProcDefine;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;
import com.lc.ibps.bpmn.repository.*;

import java.util.List;

import org.activiti.engine.RepositoryService;
import org.activiti.engine.RuntimeService;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

public class BpmDefineServiceTest extends BaseTest {

	@Autowired
	private RepositoryService repositoryService;
	@Autowired
	private RuntimeService runtimeService;
	@Autowired
	private BpmInstRepository bpmInstRepository;
	@Autowired
	private BpmDefineXmlRepository bpmDefineXmlRepository;
	@Autowired
	private JdbcTemplate jdbc;

	/**
	 * Builds an unsaved definition whose name and key are both defKey; id, version, status and
	 * engine ids are left for the service to fill in.
	 */
	private BpmDefinePo po(String defKey, String xml) {
		BpmDefinePo def = new BpmDefinePo();
		def.setName(defKey);
		def.setDefKey(defKey);
		def.setDefXml(xml);
		return def;
	}

	/**
	 * Asserts the deploy reported success, then reloads by the id returned as the pair's second
	 * element, so callers get the persisted version, engine ids and XML instead of the input
	 * object.
	 */
	private BpmDefinePo deployNew(BpmDefinePo def) {
		Pair<Boolean, String> r = bpmDefineService.deployNew(def);
		assertTrue(r.getFirst());
		return bpmDefineRepository.get(r.getSecond());
	}

	/** two-step 加业务对象（key 同流程，版本 3）、流程变量 amount、task2 的变量 note */
	private String boDesign(String key) throws Exception {
		// Both replacements need exact substrings of the two-step design. If either substring is
		// missing, replace silently changes nothing, and the failure only shows later in the bo,
		// amount or note assertions.
		return design("two-step", key).replace("<ibps:globalForm type=\"none\"/>", "<ibps:boDefine key=\"" + key + "\" version=\"3\"/>"
				+ "<ibps:variables><ibps:variable key=\"amount\" dataType=\"number\"/></ibps:variables>")
				.replace("id=\"u2\"/></ibps:users>", "id=\"u2\"/></ibps:users><ibps:variables><ibps:variable key=\"note\"/></ibps:variables>");
	}

	/**
	 * Counts engine definitions for the key across all versions, so each deployment of the key
	 * adds one; 0 means nothing reached the engine.
	 */
	private long engineDefs(String key) {
		return repositoryService.createProcessDefinitionQuery().processDefinitionKey(key).count();
	}

	/** 引擎中定义[与实例]是否挂起，及定义的状态 */
	private String state(BpmDefinePo def, IBpmProcInst inst) {
		// Produces for example "true true suspend" when inst is given, or "true suspend" when inst
		// is null: definition flag, instance flag with a trailing space, then the stored status.
		return repositoryService.getProcessDefinition(def.getBpmnDefId()).isSuspended() + " " + (inst == null ? ""
				: runtimeService.createProcessInstanceQuery().processInstanceId(inst.getBpmnInstId()).singleResult().isSuspended() + " ") + status(def.getDefId());
	}

	private String status(String defId) {
		// Reads the row again on every call, so it shows status changes made after the caller's
		// entity was loaded.
		return bpmDefineRepository.get(defId).getStatus();
	}

	private String only(List<IBpmDefine> list) {
		// Fails on an empty list or on more than one element before indexing.
		assertEquals(1, list.size());
		return list.get(0).getDefId();
	}

	private int code(Executable call) {
		// assertThrows fails the test if the call returns normally or throws another type;
		// otherwise the exception's state code is returned for comparison with StateEnum codes.
		return assertThrows(BaseException.class, call).getState();
	}

	@Test
	public void draftIsVersionZeroOutsideEngineUntilDeployed() throws Exception {
		String key = uid("d");
		assertTrue(bpmDefineService.saveDraft(po(key, design("two-step", key))));
		// The true flag is how this test fetches the draft row; after deploy, the same id is found
		// with false.
		BpmDefinePo draft = bpmDefineRepository.getByDefKey(key, true);
		assertEquals("draft", draft.getStatus());
		assertEquals(0, draft.getVersion());
		assertTrue(draft.getDefXml().contains("任务二"));
		assertEquals(0, engineDefs(key));
		// A draft has no engine definition (count 0 above), and suspending it is refused with this
		// specific code.
		assertEquals(StateEnum.ERROR_BPMN_DEFINITION_DRAFT_DOES_NOT_OPERATE.getCode(),
				code(() -> bpmDefineService.suspendProcDefById(draft.getDefId(), false, null)));
		// Deploying the draft keeps its defId and raises its version from 0 to 1, creating the
		// first engine definition.
		assertTrue(bpmDefineService.deploy(draft));
		BpmDefinePo def = bpmDefineRepository.getByDefKey(key, false);
		assertEquals(draft.getDefId(), def.getDefId());
		assertEquals(1, def.getVersion());
		assertEquals(1, engineDefs(key));
	}

	@Test
	public void deployMakesMainVersionsSwitchableAndRefusesBadDesigns() throws Exception {
		String key = uid("k");
		BpmDefinePo v1 = deployNew(po(key, design("two-step", key)));
		String v1Id = v1.getDefId();
		assertEquals(1, v1.getVersion());
		assertEquals(v1.getBpmnDefId(), repositoryService.createProcessDefinitionQuery().deploymentId(v1.getBpmnDeployId()).singleResult().getId());
		// Edits the reloaded v1 entity and deploys it again; the result is a second row, version
		// 2, which becomes the main version while v1 is listed as history.
		v1.setDefXml(v1.getDefXml().replace("任务二", "任务二改"));
		BpmDefinePo v2 = deployNew(v1);
		assertEquals(v2.getDefId(), bpmDefineRepository.getByDefKey(key, false).getDefId());
		assertEquals(2, v2.getVersion());
		assertEquals(2, engineDefs(key));
		assertEquals(2, bpmDefineService.getAllVersions(v2.getDefId()).size());
		assertEquals(v1Id, only(bpmDefineService.getAllHistoryVersions(v2.getDefId())));
		// Switching makes getByDefKey(key, false) return v1, and the history list then holds v2
		// instead.
		bpmDefineService.switchMainVersion(v1Id);
		assertEquals(v1Id, bpmDefineRepository.getByDefKey(key, false).getDefId());
		assertEquals(v2.getDefId(), only(bpmDefineService.getAllHistoryVersions(v1Id)));
		// Null XML, non-XML text and a bare definitions root each make deployNew return (false,
		// null) instead of throwing.
		for (String xml : new String[] { null, "not xml", "<definitions/>" }) {
			Pair<Boolean, String> r = bpmDefineService.deployNew(po(uid("b"), xml));
			assertFalse(r.getFirst());
			assertNull(r.getSecond());
		}
	}

	@Test
	public void callActivityDeploysSubFlowAndRemoveClearsAll() throws Exception {
		BpmDefinePo child = deploy("call-child");
		String key = uid("p"), subKey = key + "_callSub";
		// The placeholder callChild in the parent design is replaced by the deployed child's key,
		// so the call activity resolves to a real definition.
		BpmDefinePo parent = deployNew(po(key, design("call-parent", key).replace("callChild", child.getDefKey())));
		// Deploying the parent also registers a generated definition keyed parentKey + "_callSub",
		// whose parentDefId points back; the parent's BPMN calls that key.
		assertEquals(parent.getDefId(), bpmDefineRepository.getByDefKey(subKey, false).getParentDefId());
		assertEquals(1, engineDefs(subKey));
		assertTrue(parent.getBpmnXml().contains("calledElement=\"" + subKey + "\""));
		assertTrue(bpmDefineService.hasExternalSubprocess(parent.getDefId()));
		assertFalse(bpmDefineService.hasExternalSubprocess(child.getDefId()));
		// A running instance is started so that removal must also clear instance and task rows,
		// not just definitions.
		IBpmProcInst inst = start(key, USER);
		assertTrue(bpmDefineService.removeBpmDefinition(parent.getDefId()));
		// After removal, the definition row, its XML row, the generated sub-definition, the
		// instance, its tasks, the engine deployment and engine definitions for both keys must all
		// be gone.
		assertNull(bpmDefineRepository.get(parent.getDefId()));
		assertNull(bpmDefineXmlRepository.get(parent.getDefId()));
		assertNull(bpmDefineRepository.getByDefKey(subKey, false));
		assertNull(bpmInstRepository.get(inst.getId()));
		assertTrue(tasks(inst.getId()).isEmpty());
		assertEquals(0, repositoryService.createDeploymentQuery().deploymentId(parent.getBpmnDeployId()).count());
		assertEquals(0, engineDefs(key) + engineDefs(subKey));
	}

	@Test
	public void updateRewritesDeployedBpmnThatTheEngineRuns() throws Exception {
		BpmDefinePo def = deploy("two-step");
		String xml = def.getDefXml();
		start(def.getDefKey(), USER);
		// Deletes task1 and its outgoing flow2 and points start at task2. The update is rejected,
		// and a new start still lands on task1, so the engine kept the old graph.
		def.setDefXml(xml.replaceAll("(?s)<userTask id=\"task1\".*?</userTask>\\s*<sequenceFlow id=\"flow2\"[^>]*/>", "")
				.replace("targetRef=\"task1\"", "targetRef=\"task2\""));
		assertThrows(ProcessDefException.class, () -> bpmDefineService.updateBpmDefinition(def));
		assertEquals("task1", tasks(start(def.getDefKey(), USER).getId()).get(0).getNodeId());
		// Only redirects the start flow and keeps task1. This update is accepted without a new
		// bpmnDefId, and new instances begin at task2.
		def.setDefXml(xml.replace("sourceRef=\"start\" targetRef=\"task1\"", "sourceRef=\"start\" targetRef=\"task2\""));
		assertTrue(bpmDefineService.updateBpmDefinition(def));
		assertEquals(def.getBpmnDefId(), bpmDefineRepository.get(def.getDefId()).getBpmnDefId());
		assertTrue(bpmDefineService.getBpmnXmlByDeployId(def.getBpmnDeployId()).contains("sourceRef=\"start\" targetRef=\"task2\""));
		assertEquals("task2", tasks(start(def.getDefKey(), USER).getId()).get(0).getNodeId());
	}

	@Test
	public void readsDefinitionNodesVariablesBoAndFiles() throws Exception {
		String key = uid("r");
		BpmDefinePo def = deployNew(po(key, boDesign(key)));
		String id = def.getDefId(), bpmnDefId = def.getBpmnDefId();
		assertEquals(key, bpmDefineService.getBpmDefinitionByDefId(id).getDefKey());
		// The key-only lookup leaves the design XML out; the overload with true includes it, and
		// it matches getDesignFile.
		assertNull(bpmDefineService.getBpmDefinitionByDefKey(key).getDefXml());
		assertEquals(bpmDefineService.getDesignFile(id), bpmDefineService.getBpmDefinitionByDefKey(key, true).getDefXml());
		assertEquals(id, bpmDefineService.getByBpmnDefId(bpmnDefId).getDefId());
		assertEquals("start", bpmDefineService.getStartBpmNodeDef(id).getNodeId());
		assertEquals("[end]", bpmDefineService.getEndNode(id).stream().map(n -> n.getNodeId()).toList().toString());
		// The two-step design yields four node definitions, one of which is the single end node
		// checked above.
		assertEquals(4, bpmDefineService.getBpmProcessDef(bpmnDefId).getBpmNodeDefineList().size());
		assertEquals("任务二", bpmDefineService.getBpmNodeDef(bpmnDefId, "task2").getName());
		assertEquals(NodeType.USERTASK, bpmDefineService.getBpmNodeDefByDefIdNodeId(id, "task1").getType());
		// The process-level variable amount comes from boDesign; the node-level note is returned
		// only by the overload that takes a node id.
		assertEquals("amount", bpmDefineService.getVariableDefs(id).get(0).getKey());
		assertEquals("note", bpmDefineService.getVariableDefs(id, "task2").get(0).getKey());
		ProcBoDefine bo = bpmDefineService.getProcBoDefineByDefId(id);
		assertEquals(key, bo.getKey());
		// Key and version 3 are the values boDesign put into the boDefine element.
		assertEquals(3, bo.getVersion());
		// The engine BPMN uses the definition key as its process id; both lookups, by defId and by
		// bpmnDefId, return the same text.
		assertTrue(bpmDefineService.getBpmnFile(id).contains("<process id=\"" + key + "\""));
		assertEquals(bpmDefineService.getBpmnFile(id), bpmDefineService.getBpmnXmlByBpmnDefId(bpmnDefId));
		assertTrue(bpmDefineService.isDefCodeExist(key));
		assertFalse(bpmDefineService.isDefCodeExist(uid("none")));
	}

	@Test
	public void callActivitiesOfNestedSubProcesses() {
		// Pure in-memory model with no engine: top contains outerNode, whose child contains
		// innerNode, whose child holds the call activity two levels down.
		CallActivityNodeDefine call = new CallActivityNodeDefine("call", "call", "k");
		BpmProcDefine top = new BpmProcDefine(), outer = new BpmProcDefine(), inner = new BpmProcDefine();
		inner.setBpmNodeDefineList(List.of(call));
		SubProcNodeDefine innerNode = new SubProcNodeDefine("inner", "inner"), outerNode = new SubProcNodeDefine("outer", "outer");
		innerNode.setBpmChildProcDefine(inner);
		outer.setBpmNodeDefineList(List.of(innerNode));
		outerNode.setBpmChildProcDefine(outer);
		top.setBpmNodeDefineList(List.of(outerNode));
		assertEquals(List.of(call), top.getCallActivitysInSubProccess());
	}

	@Test
	public void listsByTypeUserFilterAndBo() throws Exception {
		String user = uid("u"), key = uid("l"), type = uid("t");
		// The user is logged in before deploying, and getProcessDefinitionByUserId(user) below is
		// expected to return this definition.
		login(user);
		BpmDefinePo def = deployNew(po(key, boDesign(key)));
		assertTrue(bpmDefineService.updateTreeType(def.getDefId(), type));
		assertEquals(def.getDefId(), only(bpmDefineService.getByType(type, new Page(1, 10))));
		assertEquals(def.getDefId(), only(bpmDefineService.getProcessDefinitionByUserId(user)));
		QueryFilter filter = new DefaultQueryFilter();
		// An equality filter on the DEF_KEY_ column narrows getAll and query to this single
		// definition.
		filter.addFilterWithRealValue("DEF_KEY_", key, key, QueryOP.EQUAL);
		assertEquals(def.getDefId(), only(bpmDefineService.getAll(filter)));
		assertNotNull(bpmDefineService.query(filter, user, false));
		// For an unknown user id, query returns null rather than an empty result.
		assertNull(bpmDefineService.query(filter, uid("x"), false));
		// Runs before the bo lookups; version 4 finds nothing because boDesign declares version 3.
		bpmDefineService.updateBoInfo();
		assertEquals(def.getDefId(), only(bpmDefineService.findByBoCodes(key)));
		assertEquals(def.getDefId(), only(bpmDefineService.findByBoCodeVersion(key, 3)));
		assertTrue(bpmDefineService.findByBoCodeVersion(key, 4).isEmpty());
	}

	@Test
	public void suspendRecoverDisableAndEnable() throws Exception {
		BpmDefinePo a = deploy("two-step"), b = deploy("two-step");
		String id = a.getDefId(), ids = id + "," + b.getDefId();
		IBpmProcInst inst = start(a.getDefKey(), USER);
		// With true, running instances are suspended too, so both engine flags read true and the
		// stored status becomes suspend.
		assertTrue(bpmDefineService.suspendProcDefById(id, true, null));
		assertEquals("true true suspend", state(a, inst));
		assertTrue(bpmDefineService.isSuspendByInstById(id));
		assertEquals(StateEnum.EXCEPTION_SPI_BPMN_HANG_CANNOT_REPEAT_OPERATION.getCode(), code(() -> bpmDefineService.suspendProcDefById(id, false, null)));
		// With true, recovery also resumes the instance and restores status deploy.
		assertTrue(bpmDefineService.recoverProcDefById(id, true, null));
		assertEquals("false false deploy", state(a, inst));
		assertEquals(StateEnum.EXCEPTION_SPI_BPMN_NOT_HANG_CANNOT_RESTORE.getCode(), code(() -> bpmDefineService.recoverProcDefById(id, false, null)));
		// The batch calls take comma-separated defIds. b has no instances, so its state is read
		// with a null instance.
		bpmDefineService.batchSuspendProcDefById(ids, false, null);
		assertEquals("true suspend", state(b, null));
		bpmDefineService.batchRecoverProcDefById(ids, false, null);
		assertEquals("false deploy", state(b, null));
		assertFalse(bpmDefineService.isSuspendByInstById(id));
		assertTrue(bpmDefineService.disabledBpmDefinition(b.getDefId()));
		assertEquals("forbidden", status(b.getDefId()));
		// Marks the definition forbidden_instance and sets isForbidden to 1 on its instance;
		// enabling restores deploy and sets it back to 0.
		assertTrue(bpmDefineService.disabledBpmDefinitionInst(id));
		assertEquals("forbidden_instance", status(id));
		assertEquals(1, bpmInstRepository.get(inst.getId()).getIsForbidden().intValue());
		assertTrue(bpmDefineService.enabledBpmDefinition(id));
		assertEquals("deploy", status(id));
		assertEquals(0, bpmInstRepository.get(inst.getId()).getIsForbidden().intValue());
	}

	@Test
	public void cleanDataClearsTestInstancesOnlyInTestStatus() throws Exception {
		BpmDefinePo def = deploy("two-step");
		IBpmProcInst inst = start(def.getDefKey(), USER);
		// Clears both the instance row and the engine instance under the TEST_STATUS_ value that
		// deploy leaves.
		bpmDefineService.cleanData(def.getDefId());
		assertNull(bpmInstRepository.get(inst.getId()));
		assertEquals(0, runtimeService.createProcessInstanceQuery().processInstanceId(inst.getBpmnInstId()).count());
		// Sets the test status directly in the table; with 'run', cleanData refuses and throws
		// ProcessDefException.
		jdbc.update("UPDATE ibps_bpm_define SET TEST_STATUS_ = 'run' WHERE ID_ = ?", def.getDefId());
		assertThrows(ProcessDefException.class, () -> bpmDefineService.cleanData(def.getDefId()));
	}
}
