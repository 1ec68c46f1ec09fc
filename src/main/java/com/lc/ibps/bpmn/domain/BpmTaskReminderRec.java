/*
 * Domain object for reminder records, with no logic of its own. Create, update and query come from
 * AbstractDomain, which works through the write and query DAOs returned below; both must be
 * injected before use.
 */
package com.lc.ibps.bpmn.domain;

import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskReminderRecDao;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskReminderRecQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskReminderRecPo;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 催办记录 领域对象
 */
@Service
public class BpmTaskReminderRec extends AbstractDomain<String, BpmTaskReminderRecPo> {

	private static final long serialVersionUID = 1L;

	private BpmTaskReminderRecDao bpmTaskReminderRecDao;
	private BpmTaskReminderRecQueryDao bpmTaskReminderRecQueryDao;

	@Autowired
	public void setBpmTaskReminderRecDao(BpmTaskReminderRecDao bpmTaskReminderRecDao) {
		this.bpmTaskReminderRecDao = bpmTaskReminderRecDao;
	}

	@Autowired
	public void setBpmTaskReminderRecQueryDao(BpmTaskReminderRecQueryDao bpmTaskReminderRecQueryDao) {
		this.bpmTaskReminderRecQueryDao = bpmTaskReminderRecQueryDao;
	}

	/**
	 * No setup is needed after injection.
	 */
	@Override
	protected void init() {
	}

	@Override
	public Class<BpmTaskReminderRecPo> getPoClass() {
		return BpmTaskReminderRecPo.class;
	}

	/**
	 * These getters are how the inherited operations reach the database for reminder records.
	 */
	@Override
	protected IDao<String, BpmTaskReminderRecPo> getInternalDao() {
		return bpmTaskReminderRecDao;
	}

	@Override
	protected IQueryDao<String, BpmTaskReminderRecPo> getInternalQueryDao() {
		return bpmTaskReminderRecQueryDao;
	}
}
