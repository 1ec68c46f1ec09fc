/*
 * Reads pending-task rows through MyBatis; every query is inherited from MyBatisQueryDaoImpl under
 * this entity's namespace.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskPenddingQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPenddingPo;

import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：待办数据 查询Dao实现
 * </pre>
 */
@Repository
public class BpmTaskPenddingQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmTaskPenddingPo> implements BpmTaskPenddingQueryDao {
	private static final long serialVersionUID = 1L;

	/**
	 * The namespace is BpmTaskPenddingPo's fully qualified name, the same one the write-side DAO
	 * returns.
	 */
	@Override
	public String getNamespace() {
		return BpmTaskPenddingPo.class.getName();
	}
}
