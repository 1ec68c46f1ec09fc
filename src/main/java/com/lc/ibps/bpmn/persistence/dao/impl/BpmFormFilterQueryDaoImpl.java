/*
 * Read-only DAO for form filter settings, registered as a Spring repository over BpmFormFilterPo.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmFormFilterQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmFormFilterPo;

import org.springframework.stereotype.Repository;

/**
 * 表单过滤 查询Dao实现
 */
@Repository
public class BpmFormFilterQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmFormFilterPo> implements BpmFormFilterQueryDao {
	private static final long serialVersionUID = 1L;

	@Override
	public String getNamespace() {
		// Shares its namespace with the write DAO for form filters.
		return BpmFormFilterPo.class.getName();
	}
}
