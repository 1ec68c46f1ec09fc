/*
 * Creates two revokable-task rows that share a task id and an executor. It then checks lookup by
 * task id and the count query filtered by executor. Fresh ids are used for the negative cases, so
 * those must find nothing.
 */
package com.lc.ibps.bpmn.repository;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lc.ibps.api.base.query.QueryOP;
import com.lc.ibps.base.db.model.DefaultQueryFilter;
import com.lc.ibps.bpmn.BaseTest;
import com.lc.ibps.bpmn.domain.BpmTaskRevokable;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskRevokablePo;

import java.util.Date;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class BpmTaskRevokableRepositoryTest extends BaseTest {

	@Autowired
	private BpmTaskRevokable bpmTaskRevokable;

	@Autowired
	private BpmTaskRevokableRepository bpmTaskRevokableRepository;

	@Test
	public void findByTaskIdAndCountByFilter() {
		String taskId = uid("task");
		String user = uid("user");
		for (int i = 0; i < 2; i++) {
			BpmTaskRevokablePo po = new BpmTaskRevokablePo();
			// Each id gets its own fresh instance part, so the two rows differ while sharing the
			// same task id.
			po.setId(uid("inst") + ".0." + taskId);
			po.setTaskId(taskId);
			po.setExerId(user);
			po.setSubject("subject " + i);
			po.setTaskEndTime(new Date());
			bpmTaskRevokable.create(po);
		}
		assertEquals(2, bpmTaskRevokableRepository.findByTaskId(taskId).size());
		assertTrue(bpmTaskRevokableRepository.findByTaskId(uid("task")).isEmpty());

		DefaultQueryFilter filter = new DefaultQueryFilter();
		filter.addFilterWithRealValue("EXER_ID_", user, user, QueryOP.EQUAL);
		// "countByQueryFilter" names the query the repository runs, and the EXER_ID_ filter must
		// match both rows.
		assertEquals(2, bpmTaskRevokableRepository.countByQueryFilter("countByQueryFilter", filter));
		DefaultQueryFilter none = new DefaultQueryFilter();
		// A freshly generated executor id matches no row, so the count is 0.
		none.addFilterWithRealValue("EXER_ID_", uid("user"), uid("user"), QueryOP.EQUAL);
		assertEquals(0, bpmTaskRevokableRepository.countByQueryFilter("countByQueryFilter", none));
	}
}
