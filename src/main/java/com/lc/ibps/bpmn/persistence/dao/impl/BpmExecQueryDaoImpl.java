/*
 * Query DAO for node execution records. Each lookup passes named parameters to a mapped statement.
 * The shorter overloads delegate to fuller ones with null in place of the omitted filter.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmExecQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmExecPo;

import java.util.Collections;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：流程节点执行 查询Dao实现
 * </pre>
 */
@Repository
public class BpmExecQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmExecPo> implements BpmExecQueryDao {
	private static final long serialVersionUID = 1L;

	@Override
	public String getNamespace() {
		return BpmExecPo.class.getName();
	}

	@Override
	public List<BpmExecPo> findByInstNodeStatus(String procInstId, String nodeId, Short status) {
		// Any of the three arguments may be null. How a null is treated depends on the
		// findByInstNodeStatus statement.
		return findByKey("findByInstNodeStatus", b().a("procInstId", procInstId).a("nodeId", nodeId).a("status", status).p());
	}

	@Override
	public List<BpmExecPo> findByInstStatus(String procInstId, Short status) {
		// Delegates with nodeId set to null, so only the instance and status are given as
		// criteria.
		return findByInstNodeStatus(procInstId, null, status);
	}

	@Override
	public List<BpmExecPo> findByInstNotZero(String procInstId) {
		return findByKey("findByInstNotZero", b().a("procInstId", procInstId).p());
	}

	@Override
	public List<BpmExecPo> findByPId(String pId) {
		// Wraps the single pId in a one-element list under execIds, reusing the findBehandExecs
		// statement, which takes a collection of execution IDs.
		return findByKey("findBehandExecs", b().a("execIds", Collections.singletonList(pId)).p());
	}

	@Override
	public BpmExecPo getByTaskId(String taskId) {
		// Delegates with a null status, leaving the status filter up to the getByTaskId statement.
		return getByTaskId(taskId, null);
	}

	@Override
	public BpmExecPo getByTaskId(String taskId, Short status) {
		return getByKey("getByTaskId", b().a("taskId", taskId).a("status", status).p());
	}

	@Override
	public BpmExecPo getInit(String instId) {
		// The instId argument is sent under the parameter name procInstId.
		return getByKey("getInit", b().a("procInstId", instId).p());
	}
}
