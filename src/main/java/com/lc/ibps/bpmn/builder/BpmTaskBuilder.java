/*
 * Builds the request for translating task candidates. For each non-null task it loads that task's
 * assignments from the repository and records each executor and its type under the task ID.
 */
package com.lc.ibps.bpmn.builder;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskAssignPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.repository.BpmTaskAssignRepository;
import com.lc.ibps.org.vo.PartyEntityTransVo;
import com.lc.ibps.org.vo.PartyVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 流程任务构建器
 */
public class BpmTaskBuilder {

	/**
	 * 组织服务翻译请求：每个任务（按任务ID）及其候选人（人员或组）
	 */
	public static PartyEntityTransVo buildTrans(List<BpmTaskPo> list, String userId) {
		PartyEntityTransVo trans = new PartyEntityTransVo(userId);
		// Looked up from the application context once per call, because a static method has no
		// injected fields.
		BpmTaskAssignRepository bpmTaskAssignRepository = AppUtil.getBean(BpmTaskAssignRepository.class);
		for (BpmTaskPo task : list) {
			if (task == null) {
				continue;
			}
			List<PartyVo> executors = new ArrayList<PartyVo>();
			for (BpmTaskAssignPo assign : bpmTaskAssignRepository.getByTask(task.getId())) {
				executors.add(new PartyVo(assign.getExecutor(), assign.getType()));
			}
			trans.addTransVo(task.getId(), executors);
		}
		return trans;
	}
}
