/*
 * Saves execution parameters through BpmExecParams and reads them back by execution id through the
 * repository. An unknown execution id must yield null.
 */
package com.lc.ibps.bpmn.repository;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.lc.ibps.bpmn.BaseTest;
import com.lc.ibps.bpmn.domain.BpmExecParams;
import com.lc.ibps.bpmn.persistence.entity.BpmExecParamsPo;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class BpmExecParamsRepositoryTest extends BaseTest {

	@Autowired
	private BpmExecParams bpmExecParams;

	@Autowired
	private BpmExecParamsRepository bpmExecParamsRepository;

	@Test
	public void paramsAreReadBackByMainId() {
		String execId = uid("exec");
		BpmExecParamsPo po = new BpmExecParamsPo();
		po.setExecId(execId);
		po.setParams("{\"curUser\":\"u1\"}");
		po.setBusiData("{\"a\":1}");
		// The later id comparison relies on create assigning the id to the passed record.
		bpmExecParams.create(po);

		BpmExecParamsPo read = bpmExecParamsRepository.getByMainId(execId);
		assertEquals(po.getId(), read.getId());
		assertEquals("{\"curUser\":\"u1\"}", read.getParams());
		assertNull(bpmExecParamsRepository.getByMainId(uid("none")));
	}
}
