/*
 * Write DAO for process action settings; every operation comes from the MyBatis base class, and
 * this class only supplies the full BpmDefineActionSettingPo class name as its namespace.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmDefineActionSettingDao;
import com.lc.ibps.bpmn.persistence.entity.BpmDefineActionSettingPo;

import org.springframework.stereotype.Repository;

/**
 * 流程动作设置 Dao实现
 */
@Repository
public class BpmDefineActionSettingDaoImpl extends MyBatisDaoImpl<String, BpmDefineActionSettingPo> implements BpmDefineActionSettingDao {
	private static final long serialVersionUID = 1L;

	@Override
	public String getNamespace() {
		return BpmDefineActionSettingPo.class.getName();
	}
}
