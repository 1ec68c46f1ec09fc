/*
 * Persists task transfer records through MyBatis with the inherited create, update and delete.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskChangeDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskChangePo;

import org.springframework.stereotype.Repository;

/**
 * 任务转办 Dao实现
 */
@Repository
public class BpmTaskChangeDaoImpl extends MyBatisDaoImpl<String, BpmTaskChangePo> implements BpmTaskChangeDao {
	private static final long serialVersionUID = 1L;

	/**
	 * The namespace is BpmTaskChangePo's fully qualified class name.
	 */
	@Override
	public String getNamespace() {
		return BpmTaskChangePo.class.getName();
	}
}
