/*
 * Reads supervision settings through MyBatis; every query is inherited from MyBatisQueryDaoImpl
 * under this entity's namespace.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskSuperviseQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSupervisePo;

import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：督办设置 查询Dao实现
 * </pre>
 */
@Repository
public class BpmTaskSuperviseQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmTaskSupervisePo> implements BpmTaskSuperviseQueryDao {
	private static final long serialVersionUID = 1L;

	/**
	 * The namespace is BpmTaskSupervisePo's fully qualified name, the same one the write-side DAO
	 * returns.
	 */
	@Override
	public String getNamespace() {
		return BpmTaskSupervisePo.class.getName();
	}
}
