/*
 * Checks BpmExecRepository's lookups of following nodes, tasks and executions on real instances.
 * One test uses a two-step model, including after a revoke. The other uses a gateway model turned
 * parallel, where two branch tasks are open at once.
 */
package com.lc.ibps.bpmn.repository;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lc.ibps.bpmn.BaseTest;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class BpmExecRepositoryTest extends BaseTest {

	@Autowired
	private BpmExecRepository execRepo;

	@Test
	public void followingNodesTasksAndExecutions() throws Exception {
		IBpmProcInst inst = start(deploy("two-step").getDefKey(), USER);
		String t1 = tasks(inst.getId()).get(0).getId();
		act(t1, "u1", "agree");
		String t2 = tasks(inst.getId()).get(0).getId();
		// The results start with t1's own node and task, followed by what came after it. Looking
		// up by instance and node instead of task id gives the same tasks.
		assertEquals(List.of("task1", "task2"), execRepo.findBehandNodeIds(t1, true));
		assertEquals(List.of(t1, t2), execRepo.findBehandTaskIds(t1, true));
		assertEquals(List.of(t1, t2), execRepo.findBehandTaskIds(null, inst.getId(), "task1", true));
		// 撤回到 task1 后节点成环：task1 -> task2 -> task1
		act(t2, "u1", "revoke");
		// Revoking adds a third execution after task1: task1, task2, then task1 again.
		assertEquals(3, execRepo.findBehandExecIds(inst.getId(), "task1", true).size());
	}

	@Test
	public void followingExecutionOfTheGivenTask() throws Exception {
		// The gateway becomes parallel and its conditions are stripped, so completing task1 opens
		// both branches.
		String key = deploy("gateway", uid("k"), x -> x.replace("exclusiveGateway", "parallelGateway").replaceAll("<conditionExpression>[^<]*</conditionExpression>", ""))
				.getDefKey();
		IBpmProcInst inst = start(key, USER);
		act(tasks(inst.getId()).get(0).getId(), "u1", "agree");
		List<BpmTaskPo> next = tasks(inst.getId());
		assertEquals(2, next.size());
		for (BpmTaskPo task : next) {
			// With two executions following task1, passing the task id must select the execution
			// of that exact task.
			assertEquals(task.getId(), execRepo.getByInstNodeStatus(inst.getId(), "task1", null, task.getId()).getTaskId());
		}
	}
}
