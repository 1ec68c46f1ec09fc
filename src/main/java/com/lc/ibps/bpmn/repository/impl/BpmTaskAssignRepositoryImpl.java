/*
 * Repository for task candidate records that adds one lookup listing the candidates of a task
 * through the base class's keyed finder.
 */
package com.lc.ibps.bpmn.repository.impl;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.domain.BpmTaskAssign;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskAssignQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskAssignPo;
import com.lc.ibps.bpmn.repository.BpmTaskAssignRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * 任务候选人 仓库实现
 */
@Repository
public class BpmTaskAssignRepositoryImpl extends AbstractRepository<String, BpmTaskAssignPo, BpmTaskAssign> implements BpmTaskAssignRepository {

	private BpmTaskAssignQueryDao bpmTaskAssignQueryDao;

	@Autowired
	public void setBpmTaskAssignQueryDao(BpmTaskAssignQueryDao bpmTaskAssignQueryDao) {
		this.bpmTaskAssignQueryDao = bpmTaskAssignQueryDao;
	}

	@Override
	public Class<BpmTaskAssignPo> getPoClass() {
		return BpmTaskAssignPo.class;
	}

	@Override
	protected IQueryDao<String, BpmTaskAssignPo> getQueryDao() {
		return bpmTaskAssignQueryDao;
	}

	@Override
	public List<BpmTaskAssignPo> getByTask(String taskId) {
		// The task id is passed as a bare parameter rather than wrapped in a map, with getByTask
		// and getIdsByTask as the two statement keys the base finder receives.
		return findByKey("getByTask", "getIdsByTask", taskId);
	}
}
