/*
 * Domain service for process definition XML records keyed by String. Spring injects a write DAO
 * and a query DAO through the two setters, and the inherited base class reaches them only through
 * getInternalDao and getInternalQueryDao. Both getters return null until that injection has run.
 */
package com.lc.ibps.bpmn.domain;

import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.dao.BpmDefineXmlDao;
import com.lc.ibps.bpmn.persistence.dao.BpmDefineXmlQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmDefineXmlPo;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 流程定义XML 领域对象
 */
@Service
public class BpmDefineXml extends AbstractDomain<String, BpmDefineXmlPo> {

	private static final long serialVersionUID = 1L;

	private BpmDefineXmlDao bpmDefineXmlDao;
	private BpmDefineXmlQueryDao bpmDefineXmlQueryDao;

	@Autowired
	public void setBpmDefineXmlDao(BpmDefineXmlDao bpmDefineXmlDao) {
		this.bpmDefineXmlDao = bpmDefineXmlDao;
	}

	@Autowired
	public void setBpmDefineXmlQueryDao(BpmDefineXmlQueryDao bpmDefineXmlQueryDao) {
		this.bpmDefineXmlQueryDao = bpmDefineXmlQueryDao;
	}

	/**
	 * No setup is needed beyond the injected DAOs, so init leaves the object unchanged.
	 */
	@Override
	protected void init() {
	}

	/**
	 * Tells the base class which persistent class this domain object handles.
	 */
	@Override
	public Class<BpmDefineXmlPo> getPoClass() {
		return BpmDefineXmlPo.class;
	}

	@Override
	protected IDao<String, BpmDefineXmlPo> getInternalDao() {
		return bpmDefineXmlDao;
	}

	@Override
	protected IQueryDao<String, BpmDefineXmlPo> getInternalQueryDao() {
		return bpmDefineXmlQueryDao;
	}
}
