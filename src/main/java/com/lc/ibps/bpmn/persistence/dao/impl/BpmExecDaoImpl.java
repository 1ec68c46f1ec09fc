/*
 * Write DAO for node execution records, registered as a Spring repository with String keys.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmExecDao;
import com.lc.ibps.bpmn.persistence.entity.BpmExecPo;

import org.springframework.stereotype.Repository;

/**
 * 流程节点执行 Dao实现
 */
@Repository
public class BpmExecDaoImpl extends MyBatisDaoImpl<String, BpmExecPo> implements BpmExecDao {
	private static final long serialVersionUID = 1L;

	@Override
	public String getNamespace() {
		// Matches the namespace used by BpmExecQueryDaoImpl.
		return BpmExecPo.class.getName();
	}
}
