/*
 * Reads task reminder settings through MyBatis; every query is inherited from MyBatisQueryDaoImpl
 * under this entity's namespace.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskReminderQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskReminderPo;

import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：任务催办 查询Dao实现
 * </pre>
 */
@Repository
public class BpmTaskReminderQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmTaskReminderPo> implements BpmTaskReminderQueryDao {
	private static final long serialVersionUID = 1L;

	/**
	 * The namespace is BpmTaskReminderPo's fully qualified name, the same one the write-side DAO
	 * returns.
	 */
	@Override
	public String getNamespace() {
		return BpmTaskReminderPo.class.getName();
	}
}
