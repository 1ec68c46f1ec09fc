/*
 * Repository for task reminder records with no queries of its own. It names the PO class and the
 * query DAO, and every read comes from the generic base repository over that DAO.
 */
package com.lc.ibps.bpmn.repository.impl;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.domain.BpmTaskReminderRec;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskReminderRecQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskReminderRecPo;
import com.lc.ibps.bpmn.repository.BpmTaskReminderRecRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * 催办记录 仓库实现
 */
@Repository
public class BpmTaskReminderRecRepositoryImpl extends AbstractRepository<String, BpmTaskReminderRecPo, BpmTaskReminderRec> implements BpmTaskReminderRecRepository {

	/**
	 * The base class reads reminder records only through this DAO, returned by getQueryDao.
	 */
	private BpmTaskReminderRecQueryDao bpmTaskReminderRecQueryDao;

	@Autowired
	public void setBpmTaskReminderRecQueryDao(BpmTaskReminderRecQueryDao bpmTaskReminderRecQueryDao) {
		this.bpmTaskReminderRecQueryDao = bpmTaskReminderRecQueryDao;
	}

	@Override
	public Class<BpmTaskReminderRecPo> getPoClass() {
		return BpmTaskReminderRecPo.class;
	}

	@Override
	protected IQueryDao<String, BpmTaskReminderRecPo> getQueryDao() {
		return bpmTaskReminderRecQueryDao;
	}
}
