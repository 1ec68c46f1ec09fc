/*
 * Persists pending-task rows through MyBatis with the inherited create, update and delete, keyed
 * by String ids.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskPenddingDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPenddingPo;

import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：待办数据 Dao实现
 * </pre>
 */
@Repository
public class BpmTaskPenddingDaoImpl extends MyBatisDaoImpl<String, BpmTaskPenddingPo> implements BpmTaskPenddingDao {
	private static final long serialVersionUID = 1L;

	/**
	 * The namespace is BpmTaskPenddingPo's fully qualified class name.
	 */
	@Override
	public String getNamespace() {
		return BpmTaskPenddingPo.class.getName();
	}
}
