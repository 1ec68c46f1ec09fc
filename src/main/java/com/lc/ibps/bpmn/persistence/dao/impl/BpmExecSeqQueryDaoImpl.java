/*
 * Implements the execution-sequence finders on the MyBatis query base: each method passes a
 * statement key equal to its own name, plus its argument, to the inherited findByKey and returns
 * that list unchanged.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmExecSeqQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmExecSeqPo;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * <pre> 
 * 描述：执行序列查询 Dao实现
 * </pre>
 */
@Repository
public class BpmExecSeqQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmExecSeqPo> implements BpmExecSeqQueryDao {
	private static final long serialVersionUID = 1467993388540131021L;

	@Override
	public String getNamespace() {
		return BpmExecSeqPo.class.getName();
	}

	@Override
	public List<BpmExecSeqPo> findByTargetExecId(String targetExecId) {
		// The single id goes through the b().a(...).p() chain under the name targetExecId, the
		// same pattern the list form uses.
		return findByKey("findByTargetExecId", b().a("targetExecId", targetExecId).p());
	}

	@Override
	public List<BpmExecSeqPo> findByTargetExecIds(List<String> targetExecIds) {
		return findByKey("findByTargetExecIds", b().a("targetExecIds", targetExecIds).p());
	}

	@Override
	public List<BpmExecSeqPo> findBySrcExecId(String srcExecId) {
		// Unlike the target finders, the source id goes to findByKey as a bare string rather than
		// through the chain.
		return findByKey("findBySrcExecId", srcExecId);
	}

	@Override
	public List<BpmExecSeqPo> findBySrcExecIds(List<String> execIds) {
		// The list is named execIds here, not srcExecIds; an empty or null list is not checked
		// before the call.
		return findByKey("findBySrcExecIds", b().a("execIds", execIds).p());
	}

	@Override
	public List<BpmExecSeqPo> findBySrcProcExecId(String srcProcExecId) {
		// Like findBySrcExecId, the id is passed as a bare string.
		return findByKey("findBySrcProcExecId", srcProcExecId);
	}
	
}
