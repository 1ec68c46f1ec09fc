/*
 * Read-only DAO for jump ranges of process definitions, a Spring repository over
 * BpmDefineJumpRangePo.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmDefineJumpRangeQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmDefineJumpRangePo;

import org.springframework.stereotype.Repository;

/**
 * 流程跳转范围 查询Dao实现
 */
@Repository
public class BpmDefineJumpRangeQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmDefineJumpRangePo> implements BpmDefineJumpRangeQueryDao {
	private static final long serialVersionUID = 1L;

	@Override
	public String getNamespace() {
		// Shares this namespace with BpmDefineJumpRangeDaoImpl.
		return BpmDefineJumpRangePo.class.getName();
	}
}
