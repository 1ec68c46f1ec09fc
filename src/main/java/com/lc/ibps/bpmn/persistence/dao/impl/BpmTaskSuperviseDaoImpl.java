/*
 * Persists supervision settings through MyBatis with the inherited create, update and delete,
 * keyed by String ids.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskSuperviseDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSupervisePo;

import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：督办设置 Dao实现
 * </pre>
 */
@Repository
public class BpmTaskSuperviseDaoImpl extends MyBatisDaoImpl<String, BpmTaskSupervisePo> implements BpmTaskSuperviseDao {
	private static final long serialVersionUID = 1L;

	/**
	 * The namespace is BpmTaskSupervisePo's fully qualified class name.
	 */
	@Override
	public String getNamespace() {
		return BpmTaskSupervisePo.class.getName();
	}
}
