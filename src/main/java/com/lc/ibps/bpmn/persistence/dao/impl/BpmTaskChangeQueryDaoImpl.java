/*
 * Read-only DAO for task transfer records, registered as a Spring repository over BpmTaskChangePo.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskChangeQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskChangePo;

import org.springframework.stereotype.Repository;

/**
 * 任务转办 查询Dao实现
 */
@Repository
public class BpmTaskChangeQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmTaskChangePo> implements BpmTaskChangeQueryDao {
	private static final long serialVersionUID = 1L;

	@Override
	public String getNamespace() {
		// Returns the BpmTaskChangePo class name as the namespace.
		return BpmTaskChangePo.class.getName();
	}
}
