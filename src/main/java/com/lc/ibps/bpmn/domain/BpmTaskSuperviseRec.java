/*
 * Spring service for supervision records with no behaviour of its own: the framework's domain base
 * class does all persistence through the DAO and query DAO this class supplies.
 */
package com.lc.ibps.bpmn.domain;

import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskSuperviseRecDao;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskSuperviseRecQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSuperviseRecPo;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 督办记录 领域对象
 */
@Service
public class BpmTaskSuperviseRec extends AbstractDomain<String, BpmTaskSuperviseRecPo> {

	private static final long serialVersionUID = 1L;

	/**
	 * Write DAO handed to the base class by getInternalDao; it is set by setter injection, so it
	 * stays null until Spring wires the bean.
	 */
	private BpmTaskSuperviseRecDao bpmTaskSuperviseRecDao;
	private BpmTaskSuperviseRecQueryDao bpmTaskSuperviseRecQueryDao;

	@Autowired
	public void setBpmTaskSuperviseRecDao(BpmTaskSuperviseRecDao bpmTaskSuperviseRecDao) {
		this.bpmTaskSuperviseRecDao = bpmTaskSuperviseRecDao;
	}

	@Autowired
	public void setBpmTaskSuperviseRecQueryDao(BpmTaskSuperviseRecQueryDao bpmTaskSuperviseRecQueryDao) {
		this.bpmTaskSuperviseRecQueryDao = bpmTaskSuperviseRecQueryDao;
	}

	/**
	 * The base class's initialisation hook; no extra set-up is needed here.
	 */
	@Override
	protected void init() {
	}

	@Override
	public Class<BpmTaskSuperviseRecPo> getPoClass() {
		return BpmTaskSuperviseRecPo.class;
	}

	@Override
	protected IDao<String, BpmTaskSuperviseRecPo> getInternalDao() {
		return bpmTaskSuperviseRecDao;
	}

	@Override
	protected IQueryDao<String, BpmTaskSuperviseRecPo> getInternalQueryDao() {
		// All queries made through the base class go through this query DAO.
		return bpmTaskSuperviseRecQueryDao;
	}
}
