/*
 * Repository for process execution parameter records that supplies BpmExecParamsQueryDao and the
 * PO class to AbstractRepository, and adds a single lookup by main id through a named query.
 */
package com.lc.ibps.bpmn.repository.impl;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.domain.BpmExecParams;
import com.lc.ibps.bpmn.persistence.dao.BpmExecParamsQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmExecParamsPo;
import com.lc.ibps.bpmn.repository.BpmExecParamsRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：流程执行参数 仓储接口实现类
 * </pre>
 */
@Repository
public class BpmExecParamsRepositoryImpl extends AbstractRepository<String, BpmExecParamsPo, BpmExecParams> implements BpmExecParamsRepository {
	private BpmExecParamsQueryDao bpmExecParamsQueryDao;

	/**
	 * Spring injects the DAO through this setter; getQueryDao returns this field, so it must be
	 * set before any inherited query runs.
	 */
	@Autowired
	public void setBpmExecParamsQueryDao(BpmExecParamsQueryDao bpmExecParamsQueryDao) {
		this.bpmExecParamsQueryDao = bpmExecParamsQueryDao;
	}

	@Override
	public Class<BpmExecParamsPo> getPoClass() {
		return BpmExecParamsPo.class;
	}

	@Override
	protected IQueryDao<String, BpmExecParamsPo> getQueryDao() {
		return bpmExecParamsQueryDao;
	}

	@Override
	public String getInternalCacheName() {
		return "ibps.bpm.running";
	}

	@Override
	public BpmExecParamsPo getByMainId(String mainId) {
		// Returns one record from getByKey for the named query getByMainId, with mainId as its
		// only parameter.
		return bpmExecParamsQueryDao.getByKey("getByMainId", mainId);
	}
}
