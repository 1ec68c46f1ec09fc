/*
 * Reads reminder records through MyBatis; every query is inherited from MyBatisQueryDaoImpl under
 * this entity's namespace.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskReminderRecQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskReminderRecPo;

import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：催办记录 查询Dao实现
 * </pre>
 */
@Repository
public class BpmTaskReminderRecQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmTaskReminderRecPo> implements BpmTaskReminderRecQueryDao {
	private static final long serialVersionUID = 1L;

	/**
	 * The namespace is BpmTaskReminderRecPo's fully qualified name, the same one the write-side
	 * reminder record DAO returns.
	 */
	@Override
	public String getNamespace() {
		return BpmTaskReminderRecPo.class.getName();
	}
}
