/*
 * Query DAO for process execution errors; it declares no extra queries and reports the same
 * BpmExecErrPo class name as namespace as the matching write DAO.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmExecErrQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmExecErrPo;

import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：流程执行错误 查询Dao实现
 * </pre>
 */
@Repository
public class BpmExecErrQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmExecErrPo> implements BpmExecErrQueryDao {
	private static final long serialVersionUID = 1L;

	@Override
	public String getNamespace() {
		return BpmExecErrPo.class.getName();
	}
}
