/*
 * Spring-registered MyBatis query DAO for BpmTaskRevokablePo records keyed by String ids; it only
 * supplies the mapper namespace.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskRevokableQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskRevokablePo;

import org.springframework.stereotype.Service;

/**
 *
 * 流程任务可撤回查询Dao实现
 *
 */
@Service
public class BpmTaskRevikableQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmTaskRevokablePo> implements BpmTaskRevokableQueryDao {
	private static final long serialVersionUID = 9063461765925863550L;

	@Override
	public String getNamespace() {
		// The namespace is the entity's fully qualified class name, so the mapped statements must
		// be declared under that name.
		return BpmTaskRevokablePo.class.getName();
	}
}
