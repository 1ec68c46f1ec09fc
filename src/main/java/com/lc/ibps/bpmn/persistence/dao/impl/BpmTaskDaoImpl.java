/*
 * Write DAO for process tasks, registered as a Spring repository with String keys.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;

import org.springframework.stereotype.Repository;

/**
 * 流程任务 Dao实现
 */
@Repository
public class BpmTaskDaoImpl extends MyBatisDaoImpl<String, BpmTaskPo> implements BpmTaskDao {
	private static final long serialVersionUID = 1L;

	@Override
	public String getNamespace() {
		// Shares this namespace with BpmTaskQueryDaoImpl.
		return BpmTaskPo.class.getName();
	}
}
