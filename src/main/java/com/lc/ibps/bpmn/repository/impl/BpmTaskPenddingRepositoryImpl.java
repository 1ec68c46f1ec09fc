/*
 * Repository for pending-task data rows that offers the generic base operations plus one lookup of
 * the pending rows.
 */
package com.lc.ibps.bpmn.repository.impl;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.domain.BpmTaskPendding;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskPenddingQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPenddingPo;
import com.lc.ibps.bpmn.repository.BpmTaskPenddingRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * 待办数据 仓库实现
 */
@Repository
public class BpmTaskPenddingRepositoryImpl extends AbstractRepository<String, BpmTaskPenddingPo, BpmTaskPendding> implements BpmTaskPenddingRepository {

	private BpmTaskPenddingQueryDao bpmTaskPenddingQueryDao;

	@Autowired
	public void setBpmTaskPenddingQueryDao(BpmTaskPenddingQueryDao bpmTaskPenddingQueryDao) {
		this.bpmTaskPenddingQueryDao = bpmTaskPenddingQueryDao;
	}

	@Override
	public Class<BpmTaskPenddingPo> getPoClass() {
		return BpmTaskPenddingPo.class;
	}

	@Override
	protected IQueryDao<String, BpmTaskPenddingPo> getQueryDao() {
		return bpmTaskPenddingQueryDao;
	}

	@Override
	public List<BpmTaskPenddingPo> findTaskPendding() {
		// The statement takes no parameters, so null is passed, and the same key is used for both
		// statement keys.
		return findByKey("findTaskPendding", "findTaskPendding", null);
	}
}
