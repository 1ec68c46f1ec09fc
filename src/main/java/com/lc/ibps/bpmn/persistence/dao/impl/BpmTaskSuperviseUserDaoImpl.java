/*
 * Persists supervisor assignments through MyBatis with the inherited create, update and delete,
 * keyed by String ids.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskSuperviseUserDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSuperviseUserPo;

import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：督办人 Dao实现
 * </pre>
 */
@Repository
public class BpmTaskSuperviseUserDaoImpl extends MyBatisDaoImpl<String, BpmTaskSuperviseUserPo> implements BpmTaskSuperviseUserDao {
	private static final long serialVersionUID = 1L;

	/**
	 * The namespace is BpmTaskSuperviseUserPo's fully qualified class name.
	 */
	@Override
	public String getNamespace() {
		return BpmTaskSuperviseUserPo.class.getName();
	}
}
