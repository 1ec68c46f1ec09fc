/*
 * Write DAO for trigger-flow settings, registered as a Spring repository with String keys.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmTrigerFlowDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTrigerFlowPo;

import org.springframework.stereotype.Repository;

/**
 * 触发流程 Dao实现
 */
@Repository
public class BpmTrigerFlowDaoImpl extends MyBatisDaoImpl<String, BpmTrigerFlowPo> implements BpmTrigerFlowDao {
	private static final long serialVersionUID = 1L;

	@Override
	public String getNamespace() {
		// Returns the same namespace as BpmTrigerFlowQueryDaoImpl.
		return BpmTrigerFlowPo.class.getName();
	}
}
