/*
 * Reads task transfer receivers through MyBatis; every query is inherited from MyBatisQueryDaoImpl
 * under this entity's namespace.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskChangeAssignQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskChangeAssignPo;

import org.springframework.stereotype.Repository;

/**
 * 任务转办接收人 查询Dao实现
 */
@Repository
public class BpmTaskChangeAssignQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmTaskChangeAssignPo> implements BpmTaskChangeAssignQueryDao {
	private static final long serialVersionUID = 1L;

	/**
	 * The namespace is BpmTaskChangeAssignPo's fully qualified name, the same one the write-side
	 * DAO returns.
	 */
	@Override
	public String getNamespace() {
		return BpmTaskChangeAssignPo.class.getName();
	}
}
