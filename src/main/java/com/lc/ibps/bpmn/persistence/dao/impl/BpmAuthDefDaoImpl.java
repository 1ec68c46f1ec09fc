/*
 * Write DAO for process authorization definitions; the namespace it reports is the full
 * BpmAuthDefPo class name, the same string its query counterpart returns.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmAuthDefDao;
import com.lc.ibps.bpmn.persistence.entity.BpmAuthDefPo;

import org.springframework.stereotype.Repository;

/**
 * 流程授权的定义 Dao实现
 */
@Repository
public class BpmAuthDefDaoImpl extends MyBatisDaoImpl<String, BpmAuthDefPo> implements BpmAuthDefDao {
	private static final long serialVersionUID = 1L;

	@Override
	public String getNamespace() {
		return BpmAuthDefPo.class.getName();
	}
}
