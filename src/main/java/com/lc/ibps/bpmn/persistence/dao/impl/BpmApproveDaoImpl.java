/*
 * Write DAO for approval opinions, registered as a Spring repository over BpmApprovePo with String
 * keys.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmApproveDao;
import com.lc.ibps.bpmn.persistence.entity.BpmApprovePo;

import org.springframework.stereotype.Repository;

/**
 * 流程审批意见 Dao实现
 */
@Repository
public class BpmApproveDaoImpl extends MyBatisDaoImpl<String, BpmApprovePo> implements BpmApproveDao {
	private static final long serialVersionUID = 1L;

	@Override
	public String getNamespace() {
		// Uses the same name as BpmApproveQueryDaoImpl, so both DAOs share one namespace.
		return BpmApprovePo.class.getName();
	}
}
