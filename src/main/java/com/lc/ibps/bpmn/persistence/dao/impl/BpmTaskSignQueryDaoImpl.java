/*
 * Reads countersign vote rows through MyBatis; all of its queries come from MyBatisQueryDaoImpl.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskSignQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSignPo;

import org.springframework.stereotype.Repository;

/**
 * 会签投票 查询Dao实现
 */
@Repository
public class BpmTaskSignQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmTaskSignPo> implements BpmTaskSignQueryDao {
	private static final long serialVersionUID = 1L;

	/**
	 * The namespace is BpmTaskSignPo's fully qualified class name.
	 */
	@Override
	public String getNamespace() {
		return BpmTaskSignPo.class.getName();
	}
}
