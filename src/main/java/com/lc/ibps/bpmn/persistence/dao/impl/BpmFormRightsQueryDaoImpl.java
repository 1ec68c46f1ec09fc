/*
 * Reads form rights records through MyBatis; the class adds no queries of its own, so every query
 * is inherited from MyBatisQueryDaoImpl.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmFormRightsQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmFormRightsPo;

import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：表单权限 查询Dao实现
 * </pre>
 */
@Repository
public class BpmFormRightsQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmFormRightsPo> implements BpmFormRightsQueryDao {
	private static final long serialVersionUID = 1L;

	/**
	 * The namespace is BpmFormRightsPo's fully qualified name, the same one the write-side form
	 * rights DAO returns.
	 */
	@Override
	public String getNamespace() {
		return BpmFormRightsPo.class.getName();
	}
}
