/*
 * Reads supervision records through MyBatis; every query is inherited from MyBatisQueryDaoImpl
 * under this entity's namespace.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskSuperviseRecQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSuperviseRecPo;

import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：督办记录 查询Dao实现
 * </pre>
 */
@Repository
public class BpmTaskSuperviseRecQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmTaskSuperviseRecPo> implements BpmTaskSuperviseRecQueryDao {
	private static final long serialVersionUID = 1L;

	/**
	 * The namespace is BpmTaskSuperviseRecPo's fully qualified name, the same one the write-side
	 * supervision record DAO returns.
	 */
	@Override
	public String getNamespace() {
		return BpmTaskSuperviseRecPo.class.getName();
	}
}
