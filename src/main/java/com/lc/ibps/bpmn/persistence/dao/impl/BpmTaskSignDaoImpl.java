/*
 * Write DAO for countersign votes, registered as a Spring repository with String keys.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskSignDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSignPo;

import org.springframework.stereotype.Repository;

/**
 * 会签投票 Dao实现
 */
@Repository
public class BpmTaskSignDaoImpl extends MyBatisDaoImpl<String, BpmTaskSignPo> implements BpmTaskSignDao {
	private static final long serialVersionUID = 1L;

	@Override
	public String getNamespace() {
		// The namespace is the BpmTaskSignPo class name.
		return BpmTaskSignPo.class.getName();
	}
}
