/*
 * Persists business task data records through MyBatis with the inherited create, update and
 * delete.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskListDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskListPo;

import org.springframework.stereotype.Repository;

/**
 * 业务任务数据 Dao实现
 */
@Repository
public class BpmTaskListDaoImpl extends MyBatisDaoImpl<String, BpmTaskListPo> implements BpmTaskListDao {
	private static final long serialVersionUID = 1L;

	/**
	 * The namespace is BpmTaskListPo's fully qualified class name.
	 */
	@Override
	public String getNamespace() {
		return BpmTaskListPo.class.getName();
	}
}
