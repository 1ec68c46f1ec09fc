/*
 * Write DAO for task candidate assignments, registered as a Spring repository with String keys.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskAssignDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskAssignPo;

import org.springframework.stereotype.Repository;

/**
 * 任务候选人 Dao实现
 */
@Repository
public class BpmTaskAssignDaoImpl extends MyBatisDaoImpl<String, BpmTaskAssignPo> implements BpmTaskAssignDao {
	private static final long serialVersionUID = 1L;

	@Override
	public String getNamespace() {
		// The namespace is the BpmTaskAssignPo class name.
		return BpmTaskAssignPo.class.getName();
	}
}
