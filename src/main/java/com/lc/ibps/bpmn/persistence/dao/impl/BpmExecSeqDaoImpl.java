/*
 * Write DAO for process execution sequence records; the only member it defines is the namespace,
 * taken from the full BpmExecSeqPo class name.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmExecSeqDao;
import com.lc.ibps.bpmn.persistence.entity.BpmExecSeqPo;

import org.springframework.stereotype.Repository;

/**
 * 流程执行序列 Dao实现
 */
@Repository
public class BpmExecSeqDaoImpl extends MyBatisDaoImpl<String, BpmExecSeqPo> implements BpmExecSeqDao {
	private static final long serialVersionUID = 1L;

	@Override
	public String getNamespace() {
		return BpmExecSeqPo.class.getName();
	}
}
