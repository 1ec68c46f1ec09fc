/*
 * Reads supervisor assignments through MyBatis; every query is inherited from MyBatisQueryDaoImpl
 * under this entity's namespace.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskSuperviseUserQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSuperviseUserPo;

import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：督办人 查询Dao实现
 * </pre>
 */
@Repository
public class BpmTaskSuperviseUserQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmTaskSuperviseUserPo> implements BpmTaskSuperviseUserQueryDao {
	private static final long serialVersionUID = 1L;

	/**
	 * The namespace is BpmTaskSuperviseUserPo's fully qualified name, the same one the write-side
	 * supervisor DAO returns.
	 */
	@Override
	public String getNamespace() {
		return BpmTaskSuperviseUserPo.class.getName();
	}
}
