/*
 * Write DAO for form filter settings, registered as a Spring repository with String primary keys.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmFormFilterDao;
import com.lc.ibps.bpmn.persistence.entity.BpmFormFilterPo;

import org.springframework.stereotype.Repository;

/**
 * 表单过滤 Dao实现
 */
@Repository
public class BpmFormFilterDaoImpl extends MyBatisDaoImpl<String, BpmFormFilterPo> implements BpmFormFilterDao {
	private static final long serialVersionUID = 1L;

	@Override
	public String getNamespace() {
		// Returns the same namespace as BpmFormFilterQueryDaoImpl.
		return BpmFormFilterPo.class.getName();
	}
}
