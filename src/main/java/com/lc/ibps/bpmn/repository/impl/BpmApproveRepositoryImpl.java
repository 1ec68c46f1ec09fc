/*
 * Implements the approval-opinion repository on top of AbstractRepository. It supplies the PO
 * class and the query DAO that the base class uses. Two finder methods pass statement names and
 * criteria to that DAO. The DAO arrives through setter injection, so it is null until Spring calls
 * setBpmApproveQueryDao.
 */
package com.lc.ibps.bpmn.repository.impl;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.domain.BpmApprove;
import com.lc.ibps.bpmn.persistence.dao.BpmApproveQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmApprovePo;
import com.lc.ibps.bpmn.repository.BpmApproveRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * 流程审批意见 仓储实现
 */
@Repository
public class BpmApproveRepositoryImpl extends AbstractRepository<String, BpmApprovePo, BpmApprove> implements BpmApproveRepository {

	private BpmApproveQueryDao bpmApproveQueryDao;

	@Autowired
	public void setBpmApproveQueryDao(BpmApproveQueryDao bpmApproveQueryDao) {
		this.bpmApproveQueryDao = bpmApproveQueryDao;
	}

	@Override
	public Class<BpmApprovePo> getPoClass() {
		return BpmApprovePo.class;
	}

	@Override
	protected IQueryDao<String, BpmApprovePo> getQueryDao() {
		// The base class runs its generic reads through the DAO returned here.
		return bpmApproveQueryDao;
	}

	@Override
	public List<BpmApprovePo> getByInstId(String instId) {
		// Calls the inherited findByKey with two statement names, one that returns records and one
		// that returns ids, together with the instance id.
		return findByKey("getByInstId", "getIdsByInstId", instId);
	}

	@Override
	public BpmApprovePo getByTaskId(String taskId, String status) {
		// Returns one record from the getByTaskId statement, filtered by both the task id and the
		// status. The same task with a different status does not match.
		return bpmApproveQueryDao.getByKey("getByTaskId", b().a("taskId", taskId).a("status", status).p());
	}
}
