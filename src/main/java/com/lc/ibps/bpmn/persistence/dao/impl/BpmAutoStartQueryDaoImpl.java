/*
 * Read-only DAO for auto-start configurations, registered as a Spring repository over
 * BpmAutoStartPo.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmAutoStartQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmAutoStartPo;

import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：流程自动启动配置 查询Dao实现
 * </pre>
 */
@Repository
public class BpmAutoStartQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmAutoStartPo> implements BpmAutoStartQueryDao {
	private static final long serialVersionUID = 1L;

	@Override
	public String getNamespace() {
		// Same namespace string as the write DAO for this entity.
		return BpmAutoStartPo.class.getName();
	}
}
