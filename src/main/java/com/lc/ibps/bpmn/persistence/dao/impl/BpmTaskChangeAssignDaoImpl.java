/*
 * Persists task transfer receivers through MyBatis with the inherited create, update and delete,
 * keyed by String ids.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskChangeAssignDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskChangeAssignPo;

import org.springframework.stereotype.Repository;

/**
 * 任务转办接收人 Dao实现
 */
@Repository
public class BpmTaskChangeAssignDaoImpl extends MyBatisDaoImpl<String, BpmTaskChangeAssignPo> implements BpmTaskChangeAssignDao {
	private static final long serialVersionUID = 1L;

	/**
	 * The namespace is BpmTaskChangeAssignPo's fully qualified class name.
	 */
	@Override
	public String getNamespace() {
		return BpmTaskChangeAssignPo.class.getName();
	}
}
