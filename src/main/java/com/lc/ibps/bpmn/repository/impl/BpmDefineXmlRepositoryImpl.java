/*
 * Repository for stored process definition XML records that adds no queries of its own. It only
 * names the PO class and the query DAO that the generic base repository uses for its inherited
 * reads.
 */
package com.lc.ibps.bpmn.repository.impl;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.domain.BpmDefineXml;
import com.lc.ibps.bpmn.persistence.dao.BpmDefineXmlQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmDefineXmlPo;
import com.lc.ibps.bpmn.repository.BpmDefineXmlRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * 流程定义XML 仓库实现
 */
@Repository
public class BpmDefineXmlRepositoryImpl extends AbstractRepository<String, BpmDefineXmlPo, BpmDefineXml> implements BpmDefineXmlRepository {

	/**
	 * Every inherited lookup of this repository runs through this DAO once it is injected.
	 */
	private BpmDefineXmlQueryDao bpmDefineXmlQueryDao;

	@Autowired
	public void setBpmDefineXmlQueryDao(BpmDefineXmlQueryDao bpmDefineXmlQueryDao) {
		this.bpmDefineXmlQueryDao = bpmDefineXmlQueryDao;
	}

	@Override
	public Class<BpmDefineXmlPo> getPoClass() {
		return BpmDefineXmlPo.class;
	}

	@Override
	protected IQueryDao<String, BpmDefineXmlPo> getQueryDao() {
		return bpmDefineXmlQueryDao;
	}
}
