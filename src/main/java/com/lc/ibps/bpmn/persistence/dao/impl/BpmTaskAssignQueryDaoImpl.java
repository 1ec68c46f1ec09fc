/*
 * Reads task candidate records through MyBatis; all of its queries come from MyBatisQueryDaoImpl.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskAssignQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskAssignPo;

import org.springframework.stereotype.Repository;

/**
 * 任务候选人 查询Dao实现
 */
@Repository
public class BpmTaskAssignQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmTaskAssignPo> implements BpmTaskAssignQueryDao {
	private static final long serialVersionUID = 1L;

	/**
	 * The namespace is BpmTaskAssignPo's fully qualified class name.
	 */
	@Override
	public String getNamespace() {
		return BpmTaskAssignPo.class.getName();
	}
}
