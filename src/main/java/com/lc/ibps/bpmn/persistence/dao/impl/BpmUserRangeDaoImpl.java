/*
 * Persists custom user range records through MyBatis with the inherited create, update and delete.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmUserRangeDao;
import com.lc.ibps.bpmn.persistence.entity.BpmUserRangePo;

import org.springframework.stereotype.Repository;

/**
 * 自定义人员范围 Dao实现
 */
@Repository
public class BpmUserRangeDaoImpl extends MyBatisDaoImpl<String, BpmUserRangePo> implements BpmUserRangeDao {
	private static final long serialVersionUID = 1L;

	/**
	 * The namespace is BpmUserRangePo's fully qualified class name.
	 */
	@Override
	public String getNamespace() {
		return BpmUserRangePo.class.getName();
	}
}
