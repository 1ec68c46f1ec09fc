/*
 * Stores revokable-task records (BpmTaskRevokablePo) through AbstractRepository and its
 * BpmTaskRevokableQueryDao. It shares the "ibps.bpm.running" internal cache name with the task
 * repository. Lookup by task goes through the inherited findByKey, and counting runs whatever SQL
 * key the caller names.
 */
package com.lc.ibps.bpmn.repository.impl;

import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.domain.BpmTaskRevokable;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskRevokableQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskRevokablePo;
import com.lc.ibps.bpmn.repository.BpmTaskRevokableRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class BpmTaskRevokableRepositoryImpl extends AbstractRepository<String, BpmTaskRevokablePo, BpmTaskRevokable> implements BpmTaskRevokableRepository {
	
	private BpmTaskRevokableQueryDao bpmTaskRevokableQueryDao;

	@Autowired
	public void setBpmTaskRevokableQueryDao(BpmTaskRevokableQueryDao bpmTaskRevokableQueryDao) {
		this.bpmTaskRevokableQueryDao = bpmTaskRevokableQueryDao;
	}

	@Override
	public Class<BpmTaskRevokablePo> getPoClass() {
		return BpmTaskRevokablePo.class;
	}

	@Override
	protected IQueryDao<String, BpmTaskRevokablePo> getQueryDao() {
		return bpmTaskRevokableQueryDao;
	}
	
	@Override
	public String getInternalCacheName() {
		return "ibps.bpm.running";
	}

	@Override
	public List<BpmTaskRevokablePo> findByTaskId(String taskId) {
		// Passes "findByTaskId" as both the row key and the id key.
		return findByKey("findByTaskId", "findByTaskId", b().a("taskId", taskId).p());
	}

	/**
	 * Runs the caller-chosen sqlKey on the DAO with the whole QueryFilter, not only its params.
	 */
	@Override
	public Integer countByQueryFilter(String sqlKey, QueryFilter queryFilter) {
		return bpmTaskRevokableQueryDao.countByQueryFilter(sqlKey, queryFilter);
	}

}
