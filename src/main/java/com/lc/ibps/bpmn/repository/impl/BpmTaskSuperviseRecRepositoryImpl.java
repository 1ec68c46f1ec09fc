/*
 * Repository for supervision records with no queries of its own. It names the PO class and the
 * query DAO, and all reads come from the generic base repository over that DAO.
 */
package com.lc.ibps.bpmn.repository.impl;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.domain.BpmTaskSuperviseRec;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskSuperviseRecQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSuperviseRecPo;
import com.lc.ibps.bpmn.repository.BpmTaskSuperviseRecRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * 督办记录 仓库实现
 */
@Repository
public class BpmTaskSuperviseRecRepositoryImpl extends AbstractRepository<String, BpmTaskSuperviseRecPo, BpmTaskSuperviseRec> implements BpmTaskSuperviseRecRepository {

	/**
	 * The base class reads supervision records only through this DAO, returned by getQueryDao.
	 */
	private BpmTaskSuperviseRecQueryDao bpmTaskSuperviseRecQueryDao;

	@Autowired
	public void setBpmTaskSuperviseRecQueryDao(BpmTaskSuperviseRecQueryDao bpmTaskSuperviseRecQueryDao) {
		this.bpmTaskSuperviseRecQueryDao = bpmTaskSuperviseRecQueryDao;
	}

	@Override
	public Class<BpmTaskSuperviseRecPo> getPoClass() {
		return BpmTaskSuperviseRecPo.class;
	}

	@Override
	protected IQueryDao<String, BpmTaskSuperviseRecPo> getQueryDao() {
		return bpmTaskSuperviseRecQueryDao;
	}
}
