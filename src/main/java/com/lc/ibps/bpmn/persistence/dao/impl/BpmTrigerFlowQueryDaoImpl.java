/*
 * Read-only DAO for trigger-flow settings, registered as a Spring repository over BpmTrigerFlowPo.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmTrigerFlowQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTrigerFlowPo;

import org.springframework.stereotype.Repository;

/**
 * 触发流程 查询Dao实现
 */
@Repository
public class BpmTrigerFlowQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmTrigerFlowPo> implements BpmTrigerFlowQueryDao {
	private static final long serialVersionUID = 1L;

	@Override
	public String getNamespace() {
		// Shares its namespace with the write DAO for trigger flows.
		return BpmTrigerFlowPo.class.getName();
	}
}
