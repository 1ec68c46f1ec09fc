package com.lc.ibps.bpmn.domain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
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
	private JdbcTemplate jdbcTemplate;
	@Autowired
	private RepositoryService repositoryService;
	@Autowired
	private BpmTaskReminderRepository bpmTaskReminderRepository;
	@Autowired
	private BpmFormRightsRepository bpmFormRightsRepository;

	private String setting(String defId, String big) {
		return "{\"global\":{\"attributes\":[{\"name\":\"subjectRule\",\"value\":\"rule-" + defId + "\"}]},\"nodes\":["
				+ "{\"id\":\"task1\",\"nodeType\":\"userTask\",\"reminders\":[{\"name\":\"r\",\"procDefId\":\"" + defId
				+ "\",\"nodeId\":\"task1\",\"dueTime\":60}],\"formRights\":[{\"rightsType\":\"edit\",\"permission\":\"{}\"}]},"
				+ "{\"id\":\"gw\",\"nodeType\":\"exclusiveGateway\",\"conditions\":{\"flowBig\":\"${" + big
				+ "}\",\"flowSmall\":\"${" + !big.equals("true") + "}\"}}]}";
	}

	private String deployed(BpmDefinePo def) throws Exception {
		return StreamUtils.copyToString(repositoryService.getResourceAsStream(def.getBpmnDeployId(), "process.bpmn20.xml"), StandardCharsets.UTF_8);
	}

	@Test
	public void saveSettingOnDeployedAndDraft() throws Exception {
		BpmDefinePo def = deploy("gateway");
		bpmDefine.saveSetting(def.getDefId(), setting(def.getDefId(), "true"), "icon", "#fff");
		assertTrue(deployed(def).contains("rule-" + def.getDefId()));
		IBpmProcInst inst = start(def.getDefKey(), "u1");
		act(tasks(inst.getId()).get(0).getId(), "u1", "agree");
		assertEquals("taskBig", tasks(inst.getId()).get(0).getNodeId());
		assertEquals(1, bpmTaskReminderRepository.findByDefIdAndNodeId(def.getDefId(), "task1").size());
		assertEquals(1, bpmFormRightsRepository.findByDefIdAndNodeId(def.getDefId(), "task1").size());

		BpmDefinePo draft = new BpmDefinePo();
		draft.setDefKey(uid("k"));
		draft.setName("draft");
		draft.setDefXml(design("gateway", draft.getDefKey()));
		bpmDefineService.saveDraft(draft);
		bpmDefine.saveSetting(draft.getDefId(), setting(draft.getDefId(), "false"), null, null);
		assertTrue(bpmDefineRepository.getByDefId(draft.getDefId(), true).getBpmnXml().contains("rule-" + draft.getDefId()));
	}

	@Test
	public void savePropertiesDeploysDraft() throws Exception {
		BpmDefinePo draft = new BpmDefinePo();
		draft.setDefKey(uid("k"));
		draft.setName("draft");
		draft.setDefXml(design("two-step", draft.getDefKey()));
		bpmDefineService.saveDraft(draft);
		BpmDefineAttributes attrs = new BpmDefineAttributes();
		attrs.setStatus("deploy");
		attrs.setTestStatus("test");
		BpmDefinePo data = bpmDefineRepository.getByDefId(draft.getDefId(), true);
		data.setStatus("deploy");
		bpmDefine.saveProperties(data, draft.getDefId(), attrs);
		BpmDefinePo main = bpmDefineRepository.getByDefKey(draft.getDefKey(), false);
		assertEquals("deploy", main.getStatus());
		assertEquals(1, tasks(start(draft.getDefKey(), "u1").getId()).size());
	}

	@Test
	public void copyToNewKeyAndRefuseExistingKey() throws Exception {
		BpmDefinePo def = deploy("two-step");
		bpmDefine.saveSetting(def.getDefId(), setting(def.getDefId(), "true").replace("gw", "task2"), null, null);
		String newKey = uid("k");
		bpmDefine.copy(def.getDefId(), newKey, "copy", "u1", null, null);
		BpmDefinePo copy = bpmDefineRepository.getByDefKey(newKey, false);
		assertEquals(1, bpmFormRightsRepository.findByDefIdAndNodeId(copy.getDefId(), "task1").size());
		assertEquals(newKey, start(newKey, "u1").getProcDefKey());
		assertThrows(RuntimeException.class, () -> bpmDefine.copy(def.getDefId(), newKey, "again", "u1", null, null));
	}

	@Test
	public void importFolder() throws Exception {
		String key = uid("k"), clearKey = uid("k");
		Path dir = Files.createTempDirectory("imp");
		Files.write(dir.resolve("def.xml"), design("two-step", key).getBytes(StandardCharsets.UTF_8));
		bpmDefine.importBpm(dir.toString(), "u1");
		assertEquals(1, tasks(start(key, "u1").getId()).size());
		Files.write(dir.resolve("def.xml"), design("gateway", clearKey).getBytes(StandardCharsets.UTF_8));
		bpmDefine.importBpm(dir.toString(), "u1", true, "type1");
		BpmDefinePo cleared = bpmDefineRepository.getByDefKey(clearKey, true);
		assertEquals("type1", cleared.getTypeId());
		assertFalse(cleared.getBpmnXml().contains("conditionExpression") || cleared.getBpmnXml().contains("users"));
		int count = jdbcTemplate.queryForObject("select count(*) from ibps_bpm_define", Integer.class);
		bpmDefine.importBpm(Files.createTempDirectory("imp").toString(), "u1", true, null);
		assertEquals(count, jdbcTemplate.queryForObject("select count(*) from ibps_bpm_define", Integer.class));
	}
}
