/*
 * Spring repository that gives BpmExecParamsPo read access through the inherited MyBatis query
 * base; the only thing it sets itself is the namespace.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmExecParamsQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmExecParamsPo;

import org.springframework.stereotype.Repository;

/**
 *
 * 执行参数查询 Dao实现
 *
 */
@Repository
public class BpmExecParamsQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmExecParamsPo> implements BpmExecParamsQueryDao {
	private static final long serialVersionUID = 1467993388540131021L;

	/**
	 * Returns the entity's fully qualified class name, the same namespace the write DAO for
	 * BpmExecParamsPo uses.
	 */
	@Override
	public String getNamespace() {
		return BpmExecParamsPo.class.getName();
	}

}
