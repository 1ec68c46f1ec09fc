/*
 * Spring repository that gives BpmExecParamsPo write access through the inherited MyBatis DAO
 * base; the only thing it sets itself is the namespace.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmExecParamsDao;
import com.lc.ibps.bpmn.persistence.entity.BpmExecParamsPo;

import org.springframework.stereotype.Repository;

/**
 * 
 * <pre>
 * 描述：执行参数 Dao实现
 * </pre>
 */
@Repository
public class BpmExecParamsDaoImpl extends MyBatisDaoImpl<String, BpmExecParamsPo> implements BpmExecParamsDao {
	private static final long serialVersionUID = 5741817610312093067L;

	/**
	 * The namespace is the entity's fully qualified class name, the same string
	 * BpmExecParamsQueryDaoImpl returns.
	 */
	@Override
	public String getNamespace() {
		return BpmExecParamsPo.class.getName();
	}

}
