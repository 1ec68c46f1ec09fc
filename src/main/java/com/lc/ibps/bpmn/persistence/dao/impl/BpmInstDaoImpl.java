/*
 * Persists process instances through MyBatis, using the inherited create, update and delete plus
 * one extra insert, createHistory.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmInstDao;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;

import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：流程实例 Dao实现
 * </pre>
 */
@Repository
public class BpmInstDaoImpl extends MyBatisDaoImpl<String, BpmInstPo> implements BpmInstDao {
	private static final long serialVersionUID = 1L;

	@Override
	public String getNamespace() {
		return BpmInstPo.class.getName();
	}

	/**
	 * Runs this namespace's createHistory insert with the whole Po as its parameter; what that
	 * statement writes is defined by the statement itself.
	 */
	@Override
	public void createHistory(BpmInstPo po) {
		sqlSessionTemplate.insert(stmt("createHistory"), po);
	}
}
