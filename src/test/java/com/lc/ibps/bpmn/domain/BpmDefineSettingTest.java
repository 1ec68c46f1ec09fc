/*
 * Drives BpmDefine against a live engine and database from BaseTest. It saves node settings on
 * deployed and draft definitions, deploys a draft through its properties, copies a definition to a
 * new key, and imports definitions from a folder. Each test then checks the effect by starting
 * instances, reading the stored or deployed BPMN, or reading the reminder and form-rights
 * repositories. setting() builds the settings JSON used by the save and copy cases. draft()
 * creates definitions that are saved but not deployed.
 */
package com.lc.ibps.bpmn.domain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lc.ibps.bpmn.BaseTest;
import com.lc.ibps.bpmn.api.model.define.BpmDefineAttributes;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;
import com.lc.ibps.bpmn.repository.BpmFormRightsRepository;
import com.lc.ibps.bpmn.repository.BpmTaskReminderRepository;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.activiti.engine.RepositoryService;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.util.StreamUtils;

public class BpmDefineSettingTest extends BaseTest {

	@Autowired
	private BpmDefine bpmDefine;
	@Autowired
	private JdbcTemplate jdbc;
	@Autowired
	private RepositoryService repositoryService;
	@Autowired
	private BpmTaskReminderRepository reminders;
	@Autowired
	private BpmFormRightsRepository rights;

	/**
	 * The JSON holds a global subjectRule of "rule-<defId>", which lets the tests find the setting
	 * inside the XML. Node task1 gets one reminder and one "edit" form right with permission "{}".
	 * Gateway gw gets complementary conditions: big "true" gives flowBig ${true} and flowSmall
	 * ${false}, and any other value flips them.
	 */
	private String setting(String defId, String big) {
		return "{\"global\":{\"attributes\":[{\"name\":\"subjectRule\",\"value\":\"rule-" + defId + "\"}]},\"nodes\":["
				+ "{\"id\":\"task1\",\"reminders\":[{\"name\":\"r\",\"procDefId\":\"" + defId + "\",\"nodeId\":\"task1\"}],"
				+ "\"formRights\":[{\"rightsType\":\"edit\",\"permission\":\"{}\"}]},{\"id\":\"gw\",\"nodeType\":\"exclusiveGateway\","
				+ "\"conditions\":{\"flowBig\":\"${" + big + "}\",\"flowSmall\":\"${" + !big.equals("true") + "}\"}}]}";
	}

	/**
	 * Callers read getDefId() from the returned object afterwards, so they rely on saveDraft
	 * assigning the id to it.
	 */
	private BpmDefinePo draft(String name) throws Exception {
		BpmDefinePo draft = new BpmDefinePo();
		draft.setDefKey(uid("k"));
		draft.setName(name);
		draft.setDefXml(design(name, draft.getDefKey()));
		bpmDefineService.saveDraft(draft);
		return draft;
	}

	@Test
	public void saveSettingOnDeployedAndDraft() throws Exception {
		BpmDefinePo def = deploy("gateway");
		String id = def.getDefId();
		// For a deployed definition the subject rule is expected inside the engine deployment's
		// process.bpmn20.xml resource, not just in the database row.
		bpmDefine.saveSetting(id, setting(id, "true"), "icon", "#fff");
		assertTrue(StreamUtils.copyToString(repositoryService.getResourceAsStream(def.getBpmnDeployId(), "process.bpmn20.xml"),
				StandardCharsets.UTF_8).contains("rule-" + id));
		IBpmProcInst inst = start(def.getDefKey(), "u1");
		// Completing task1 passes through gw, and with flowBig set to ${true} the instance must
		// land on taskBig.
		act(tasks(inst.getId()).get(0).getId(), "u1", "agree");
		assertEquals("taskBig", tasks(inst.getId()).get(0).getNodeId());
		assertEquals(1, reminders.findByDefIdAndNodeId(id, "task1").size());
		assertEquals(1, rights.findByDefIdAndNodeIdAndRightsType(id, "task1", "edit").size());
		assertEquals("{}", rights.getByDefIdAndNodeIdAndRightsType(id, "task1", "edit").getPermission());
		// Only task1 received form rights, so the gateway has none, and an unknown definition id
		// yields an empty list.
		assertNull(rights.getByDefIdAndNodeIdAndRightsType(id, "gw", "edit"));
		assertTrue(rights.findByDefId(uid("def")).isEmpty());

		BpmDefinePo draft = draft("gateway");
		// A draft accepts null icon and color. Its rule is expected in the stored bpmnXml, because
		// a draft has no engine deployment.
		bpmDefine.saveSetting(draft.getDefId(), setting(draft.getDefId(), "false"), null, null);
		assertTrue(bpmDefineRepository.getByDefId(draft.getDefId(), true).getBpmnXml().contains("rule-" + draft.getDefId()));
	}

	@Test
	public void savePropertiesDeploysDraft() throws Exception {
		BpmDefinePo data = bpmDefineRepository.getByDefId(draft("two-step").getDefId(), true);
		BpmDefineAttributes attrs = new BpmDefineAttributes();
		// The status is set on both the attributes and the record, and saveProperties is then
		// expected to deploy the draft so that it can start with one open task.
		attrs.setStatus("deploy");
		data.setStatus("deploy");
		bpmDefine.saveProperties(data, data.getDefId(), attrs);
		assertEquals("deploy", bpmDefineRepository.getByDefKey(data.getDefKey(), false).getStatus());
		assertEquals(1, tasks(start(data.getDefKey(), "u1").getId()).size());
	}

	@Test
	public void copyToNewKeyAndRefuseExistingKey() throws Exception {
		BpmDefinePo def = deploy("two-step");
		// Renaming gw to task2 points the gateway entry at a node that exists in the two-step
		// model, while the task1 rights stay as they are.
		bpmDefine.saveSetting(def.getDefId(), setting(def.getDefId(), "true").replace("gw", "task2"), null, null);
		String newKey = uid("k");
		// The copy must carry the task1 form rights over to the new definition and be startable
		// under the new key.
		bpmDefine.copy(def.getDefId(), newKey, "copy", "u1", null, null);
		assertEquals(1, rights.findByDefIdAndNodeId(bpmDefineRepository.getByDefKey(newKey, false).getDefId(), "task1").size());
		assertEquals(newKey, start(newKey, "u1").getProcDefKey());
		// The second copy targets a key that now exists, so it must fail.
		assertThrows(RuntimeException.class, () -> bpmDefine.copy(def.getDefId(), newKey, "again", "u1", null, null));
	}

	@Test
	public void importFolder() throws Exception {
		String key = uid("k"), clearKey = uid("k");
		Path dir = Files.createTempDirectory("imp");
		// Each importBpm call reads every XML file in the folder, and the first, plain import
		// deploys the design under the given key.
		Files.write(dir.resolve("def.xml"), design("two-step", key).getBytes(StandardCharsets.UTF_8));
		bpmDefine.importBpm(dir.toString(), "u1");
		assertEquals(1, tasks(start(key, "u1").getId()).size());
		Files.write(dir.resolve("def.xml"), design("gateway", clearKey).getBytes(StandardCharsets.UTF_8));
		// With the flag set to true and type "type1", the imported XML is expected to lose its
		// condition expressions and user assignments and to be filed under that type.
		bpmDefine.importBpm(dir.toString(), "u1", true, "type1");
		BpmDefinePo cleared = bpmDefineRepository.getByDefKey(clearKey, true);
		assertEquals("type1", cleared.getTypeId());
		assertFalse(cleared.getBpmnXml().contains("conditionExpression") || cleared.getBpmnXml().contains("users"));
		String count = "select count(*) from ibps_bpm_define";
		int before = jdbc.queryForObject(count, Integer.class);
		// Importing an empty folder must leave the definition row count unchanged.
		bpmDefine.importBpm(Files.createTempDirectory("imp").toString(), "u1", true, null);
		assertEquals(before, jdbc.queryForObject(count, Integer.class));
	}
}
