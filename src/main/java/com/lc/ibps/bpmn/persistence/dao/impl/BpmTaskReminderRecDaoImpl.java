/*
 * Persists reminder records through MyBatis with the inherited create, update and delete, keyed by
 * String ids.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskReminderRecDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskReminderRecPo;

import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：催办记录 Dao实现
 * </pre>
 */
@Repository
public class BpmTaskReminderRecDaoImpl extends MyBatisDaoImpl<String, BpmTaskReminderRecPo> implements BpmTaskReminderRecDao {
	private static final long serialVersionUID = 1L;

	/**
	 * The namespace is BpmTaskReminderRecPo's fully qualified class name.
	 */
	@Override
	public String getNamespace() {
		return BpmTaskReminderRecPo.class.getName();
	}
}
