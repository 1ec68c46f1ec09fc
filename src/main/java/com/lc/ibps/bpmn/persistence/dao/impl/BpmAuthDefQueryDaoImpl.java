/*
 * Read-side DAO for process authorization definitions; it adds no queries of its own and reports
 * the same BpmAuthDefPo class name as namespace as the write DAO.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmAuthDefQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmAuthDefPo;

import org.springframework.stereotype.Repository;

/**
 * 流程授权的定义 查询Dao实现
 */
@Repository
public class BpmAuthDefQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmAuthDefPo> implements BpmAuthDefQueryDao {
	private static final long serialVersionUID = 1L;

	@Override
	public String getNamespace() {
		return BpmAuthDefPo.class.getName();
	}
}
