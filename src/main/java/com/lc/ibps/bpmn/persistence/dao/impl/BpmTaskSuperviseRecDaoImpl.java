/*
 * Persists supervision records through MyBatis with the inherited create, update and delete, keyed
 * by String ids.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskSuperviseRecDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSuperviseRecPo;

import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：督办记录 Dao实现
 * </pre>
 */
@Repository
public class BpmTaskSuperviseRecDaoImpl extends MyBatisDaoImpl<String, BpmTaskSuperviseRecPo> implements BpmTaskSuperviseRecDao {
	private static final long serialVersionUID = 1L;

	/**
	 * The namespace is BpmTaskSuperviseRecPo's fully qualified class name.
	 */
	@Override
	public String getNamespace() {
		return BpmTaskSuperviseRecPo.class.getName();
	}
}
