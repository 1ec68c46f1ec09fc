/*
 * Write DAO for process authorization records, built on the shared MyBatis base class; its only
 * own logic is reporting the full BpmAuthPo class name as its namespace.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmAuthDao;
import com.lc.ibps.bpmn.persistence.entity.BpmAuthPo;

import org.springframework.stereotype.Repository;

/**
 * 流程授权 Dao实现
 */
@Repository
public class BpmAuthDaoImpl extends MyBatisDaoImpl<String, BpmAuthPo> implements BpmAuthDao {
	private static final long serialVersionUID = 1L;

	@Override
	public String getNamespace() {
		return BpmAuthPo.class.getName();
	}
}
