/*
 * Repository for process execution error records that gives AbstractRepository its DAO and PO
 * class through getQueryDao and getPoClass, and adds one lookup running a named query with a
 * target status and a cutoff date.
 */
package com.lc.ibps.bpmn.repository.impl;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.constants.BpmnAsyncStatus;
import com.lc.ibps.bpmn.domain.BpmExecErr;
import com.lc.ibps.bpmn.persistence.dao.BpmExecErrQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmExecErrPo;
import com.lc.ibps.bpmn.repository.BpmExecErrRepository;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：流程执行错误 仓储接口实现类
 * </pre>
 */
@Repository
public class BpmExecErrRepositoryImpl extends AbstractRepository<String, BpmExecErrPo, BpmExecErr> implements BpmExecErrRepository {
	private BpmExecErrQueryDao bpmExecErrQueryDao;

	@Autowired
	public void setBpmExecErrQueryDao(BpmExecErrQueryDao bpmExecErrQueryDao) {
		this.bpmExecErrQueryDao = bpmExecErrQueryDao;
	}

	@Override
	public Class<BpmExecErrPo> getPoClass() {
		return BpmExecErrPo.class;
	}

	@Override
	protected IQueryDao<String, BpmExecErrPo> getQueryDao() {
		return bpmExecErrQueryDao;
	}

	@Override
	public String getInternalCacheName() {
		// Returns the same cache name as the execution-parameters repository, so both repositories
		// use one internal cache name.
		return "ibps.bpm.running";
	}

	@Override
	public List<BpmExecErrPo> findRecoverExecStatus(BpmnAsyncStatus targetStatus, Date last) {
		// Passes the date under the name last and the status's getValue() under targetStatus to
		// the named query findIdsByStayRunning; the key string must match the DAO's query name.
		return bpmExecErrQueryDao.findByKey("findIdsByStayRunning", b().a("last", last).a("targetStatus", targetStatus.getValue()).p());
	}
}
