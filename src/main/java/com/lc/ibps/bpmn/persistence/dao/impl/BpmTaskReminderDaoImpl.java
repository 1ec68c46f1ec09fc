/*
 * Persists task reminder settings through MyBatis with the inherited create, update and delete,
 * keyed by String ids.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskReminderDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskReminderPo;

import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：任务催办 Dao实现
 * </pre>
 */
@Repository
public class BpmTaskReminderDaoImpl extends MyBatisDaoImpl<String, BpmTaskReminderPo> implements BpmTaskReminderDao {
	private static final long serialVersionUID = 1L;

	/**
	 * The namespace is BpmTaskReminderPo's fully qualified class name.
	 */
	@Override
	public String getNamespace() {
		return BpmTaskReminderPo.class.getName();
	}
}
