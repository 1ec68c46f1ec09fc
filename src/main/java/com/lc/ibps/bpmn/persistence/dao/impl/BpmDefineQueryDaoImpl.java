/*
 * Read-only DAO for process definitions, registered as a Spring repository keyed by String IDs.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmDefineQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;

import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：流程定义 查询Dao实现
 * </pre>
 */
@Repository
public class BpmDefineQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmDefinePo> implements BpmDefineQueryDao {
	private static final long serialVersionUID = 1L;

	@Override
	public String getNamespace() {
		// The namespace is the BpmDefinePo class name.
		return BpmDefinePo.class.getName();
	}
}
