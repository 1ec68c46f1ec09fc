/*
 * Domain object for transfer receivers. BpmTaskChange creates rows through it after setting each
 * receiver's taskChangeId, and all create and query behaviour comes from AbstractDomain working
 * through the two DAOs returned here.
 */
package com.lc.ibps.bpmn.domain;

import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskChangeAssignDao;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskChangeAssignQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskChangeAssignPo;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 任务转办接收人
 */
@Service
public class BpmTaskChangeAssign extends AbstractDomain<String, BpmTaskChangeAssignPo> {

	private static final long serialVersionUID = 1L;

	private BpmTaskChangeAssignDao bpmTaskChangeAssignDao;
	private BpmTaskChangeAssignQueryDao bpmTaskChangeAssignQueryDao;

	@Autowired
	public void setBpmTaskChangeAssignDao(BpmTaskChangeAssignDao bpmTaskChangeAssignDao) {
		this.bpmTaskChangeAssignDao = bpmTaskChangeAssignDao;
	}

	@Autowired
	public void setBpmTaskChangeAssignQueryDao(BpmTaskChangeAssignQueryDao bpmTaskChangeAssignQueryDao) {
		this.bpmTaskChangeAssignQueryDao = bpmTaskChangeAssignQueryDao;
	}

	/**
	 * No setup is needed after injection.
	 */
	@Override
	protected void init() {
	}

	@Override
	public Class<BpmTaskChangeAssignPo> getPoClass() {
		return BpmTaskChangeAssignPo.class;
	}

	/**
	 * The write DAO used by the inherited create, which BpmTaskChange calls for each receiver.
	 */
	@Override
	protected IDao<String, BpmTaskChangeAssignPo> getInternalDao() {
		return bpmTaskChangeAssignDao;
	}

	@Override
	protected IQueryDao<String, BpmTaskChangeAssignPo> getInternalQueryDao() {
		return bpmTaskChangeAssignQueryDao;
	}
}
