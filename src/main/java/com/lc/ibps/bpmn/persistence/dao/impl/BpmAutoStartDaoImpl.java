/*
 * Write DAO for auto-start settings, registered as a Spring repository with String primary keys.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmAutoStartDao;
import com.lc.ibps.bpmn.persistence.entity.BpmAutoStartPo;

import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：流程自动启动配置 Dao实现
 * </pre>
 */
@Repository
public class BpmAutoStartDaoImpl extends MyBatisDaoImpl<String, BpmAutoStartPo> implements BpmAutoStartDao {
	private static final long serialVersionUID = 1L;

	@Override
	public String getNamespace() {
		// Shares its namespace with BpmAutoStartQueryDaoImpl, since both return the BpmAutoStartPo
		// class name.
		return BpmAutoStartPo.class.getName();
	}
}
