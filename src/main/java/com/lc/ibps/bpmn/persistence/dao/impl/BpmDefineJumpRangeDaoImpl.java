/*
 * Write DAO for jump ranges of process definitions, a Spring repository with String keys.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmDefineJumpRangeDao;
import com.lc.ibps.bpmn.persistence.entity.BpmDefineJumpRangePo;

import org.springframework.stereotype.Repository;

/**
 * 流程跳转范围 Dao实现
 */
@Repository
public class BpmDefineJumpRangeDaoImpl extends MyBatisDaoImpl<String, BpmDefineJumpRangePo> implements BpmDefineJumpRangeDao {
	private static final long serialVersionUID = 1L;

	@Override
	public String getNamespace() {
		// Returns the BpmDefineJumpRangePo class name, the same value the query DAO returns.
		return BpmDefineJumpRangePo.class.getName();
	}
}
