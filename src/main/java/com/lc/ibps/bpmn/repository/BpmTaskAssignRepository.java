package com.lc.ibps.bpmn.repository;

import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.domain.BpmTaskAssign;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskAssignPo;

import java.util.List;

/**
 * 任务候选人 仓库接口
 */
public interface BpmTaskAssignRepository extends IRepository<String, BpmTaskAssignPo, BpmTaskAssign> {

	/** 任务的候选人 */
	List<BpmTaskAssignPo> getByTask(String taskId);
}
