/*
 * Spring repository that gives BpmTaskRevokablePo write access through the inherited MyBatis DAO
 * base; the only thing it sets itself is the namespace.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskRevokableDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskRevokablePo;

import org.springframework.stereotype.Repository;

/**
 * 
 * 流程任务可撤回Dao实现
 *
 */
@Repository
public class BpmTaskRevokableDaoImpl extends MyBatisDaoImpl<String, BpmTaskRevokablePo> implements BpmTaskRevokableDao {
	private static final long serialVersionUID = -3917126400216098465L;

	/**
	 * The namespace is the fully qualified class name of BpmTaskRevokablePo.
	 */
	@Override
	public String getNamespace() {
		return BpmTaskRevokablePo.class.getName();
	}
}
