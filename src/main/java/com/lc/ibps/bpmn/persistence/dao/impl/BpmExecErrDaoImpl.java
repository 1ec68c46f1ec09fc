/*
 * Write DAO for process execution errors; it adds nothing to the MyBatis base class except the
 * namespace, which is the full BpmExecErrPo class name.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmExecErrDao;
import com.lc.ibps.bpmn.persistence.entity.BpmExecErrPo;

import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：流程执行错误 Dao实现
 * </pre>
 */
@Repository
public class BpmExecErrDaoImpl extends MyBatisDaoImpl<String, BpmExecErrPo> implements BpmExecErrDao {
	private static final long serialVersionUID = 1L;

	@Override
	public String getNamespace() {
		return BpmExecErrPo.class.getName();
	}
}
