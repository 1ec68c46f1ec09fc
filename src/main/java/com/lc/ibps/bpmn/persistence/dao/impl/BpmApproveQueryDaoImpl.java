/*
 * Read-only DAO for approval opinion records, registered as a Spring repository with String keys.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmApproveQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmApprovePo;

import org.springframework.stereotype.Repository;

/**
 * 流程审批意见 查询 Dao实现
 */
@Repository
public class BpmApproveQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmApprovePo> implements BpmApproveQueryDao {
	private static final long serialVersionUID = 1L;

	@Override
	public String getNamespace() {
		// Uses the fully qualified BpmApprovePo class name, matching the write DAO.
		return BpmApprovePo.class.getName();
	}
}
