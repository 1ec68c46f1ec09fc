package com.lc.ibps.bpmn.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lc.ibps.bpmn.BaseTest;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;

import java.util.List;

import org.junit.jupiter.api.Test;

public class SmokeTest extends BaseTest {

	@Test
	public void deployStartApproveToEnd() throws Exception {
		BpmDefinePo def = deploy("two-step");
		IBpmProcInst inst = start(def.getDefKey(), USER);
		List<BpmTaskPo> tasks = tasks(inst.getId());
		assertEquals(1, tasks.size());
		assertEquals("task1", tasks.get(0).getNodeId());
		act(tasks.get(0).getId(), "u1", "agree");
		tasks = tasks(inst.getId());
		assertEquals("task2", tasks.get(0).getNodeId());
		act(tasks.get(0).getId(), "u2", "agree");
		assertEquals(0, tasks(inst.getId()).size());
	}
}
