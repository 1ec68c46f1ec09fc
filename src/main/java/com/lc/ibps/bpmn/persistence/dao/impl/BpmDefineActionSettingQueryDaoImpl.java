/*
 * Read-only DAO for process action settings. Only a query DAO for this entity appears in this set.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmDefineActionSettingQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmDefineActionSettingPo;

import org.springframework.stereotype.Repository;

/**
 * 流程动作设置 查询Dao实现
 */
@Repository
public class BpmDefineActionSettingQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmDefineActionSettingPo> implements BpmDefineActionSettingQueryDao {
	private static final long serialVersionUID = 1L;

	@Override
	public String getNamespace() {
		// Namespace is the fully qualified BpmDefineActionSettingPo class name, which is also the
		// type stored in BpmDefineNode action lists.
		return BpmDefineActionSettingPo.class.getName();
	}
}
