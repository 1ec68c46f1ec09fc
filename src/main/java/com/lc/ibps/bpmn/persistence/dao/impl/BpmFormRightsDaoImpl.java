/*
 * Persists form rights records through MyBatis, with create, update and delete inherited from
 * MyBatisDaoImpl and keyed by String ids.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmFormRightsDao;
import com.lc.ibps.bpmn.persistence.entity.BpmFormRightsPo;

import org.springframework.stereotype.Repository;

/**
 * 表单权限 Dao实现
 */
@Repository
public class BpmFormRightsDaoImpl extends MyBatisDaoImpl<String, BpmFormRightsPo> implements BpmFormRightsDao {
	private static final long serialVersionUID = 1L;

	/**
	 * The statement namespace is BpmFormRightsPo's fully qualified name, so moving or renaming
	 * that class changes it.
	 */
	@Override
	public String getNamespace() {
		return BpmFormRightsPo.class.getName();
	}
}
