/*
 * Answers countersign vote lookups by running named statements on BpmTaskSignQueryDao. Single rows
 * come from the DAO's getByKey, which takes a statement name and parameters. Lists go through the
 * inherited findByKey, which takes two statement names and the parameters. Counts and the maximum
 * index come from countByKey. The DAO is injected through its setter and is also handed to the
 * base class through getQueryDao.
 */
package com.lc.ibps.bpmn.repository.impl;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.api.model.task.IBpmTask;
import com.lc.ibps.bpmn.domain.BpmTaskSign;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskSignQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSignPo;
import com.lc.ibps.bpmn.repository.BpmTaskSignRepository;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * 会签投票 仓库实现。
 * 一次进入会签节点为一个批次（batch），每个会签人一行（idx 为多实例序号）；
 * 带 taskId 的查询限定在该任务所在的批次，taskId 为空时为该实例节点的全部批次。
 */
@Repository
public class BpmTaskSignRepositoryImpl extends AbstractRepository<String, BpmTaskSignPo, BpmTaskSign> implements BpmTaskSignRepository {

	private BpmTaskSignQueryDao bpmTaskSignQueryDao;

	@Autowired
	public void setBpmTaskSignQueryDao(BpmTaskSignQueryDao bpmTaskSignQueryDao) {
		this.bpmTaskSignQueryDao = bpmTaskSignQueryDao;
	}

	@Override
	public Class<BpmTaskSignPo> getPoClass() {
		return BpmTaskSignPo.class;
	}

	@Override
	protected IQueryDao<String, BpmTaskSignPo> getQueryDao() {
		return bpmTaskSignQueryDao;
	}

	@Override
	public BpmTaskSignPo getSignData(IBpmTask task, BpmIdentity identity) {
		// Matches on the task's instance, node and own id plus the identity's id; task and
		// identity must not be null, because their getters are called directly.
		return bpmTaskSignQueryDao.getByKey("getSignData", b().a("instId", task.getProcInstId()).a("nodeId", task.getNodeId())
				.a("taskId", task.getId()).a("userId", identity.getId()).p());
	}

	@Override
	public BpmTaskSignPo getLastResult(String instId, String nodeId) {
		// The null taskId widens the search from one task's batch to every batch of the instance
		// node.
		return getLastResult(instId, nodeId, null);
	}

	@Override
	public List<BpmTaskSignPo> getVoteByInstNode(String instId, String nodeId, String taskId) {
		// A null taskId is passed through as is, which selects votes from all batches of the node.
		return findByKey("getVoteByInstNode", "getVoteIdsByInstNode", b().a("instId", instId).a("nodeId", nodeId).a("taskId", taskId).p());
	}

	@Override
	public BpmTaskSignPo getByInstNodeIdx(String instId, String nodeId, Integer idx, String taskId) {
		return bpmTaskSignQueryDao.getByKey("getByInstNodeIdx", b().a("instId", instId).a("nodeId", nodeId).a("idx", idx).a("taskId", taskId).p());
	}

	@Override
	public Integer getMaxByInstNode(String instId, String nodeId, String taskId) {
		// countByKey is used only to read the single integer that the getMaxByInstNode statement
		// returns.
		return bpmTaskSignQueryDao.countByKey("getMaxByInstNode", b().a("instId", instId).a("nodeId", nodeId).a("taskId", taskId).p());
	}

	@Override
	public BpmTaskSignPo getLastResult(String instId, String nodeId, String taskId) {
		return bpmTaskSignQueryDao.getByKey("getLastResult", b().a("instId", instId).a("nodeId", nodeId).a("taskId", taskId).p());
	}

	@Override
	public BpmTaskSignPo getByTaskId(String taskId, Integer idx) {
		// Java picks this overload by the Integer idx argument; calling getByTaskId with a literal
		// null would be ambiguous with the String userId overload.
		return bpmTaskSignQueryDao.getByKey("getByTaskIdx", b().a("taskId", taskId).a("idx", idx).p());
	}

	@Override
	public BpmTaskSignPo getByTaskId(String taskId, String userId) {
		return bpmTaskSignQueryDao.getByKey("getByTaskUser", b().a("taskId", taskId).a("userId", userId).p());
	}

	@Override
	public List<BpmTaskSignPo> findByBatch(String batchId) {
		// The bare batch id is the parameter, not a map, so the statements must read it as a
		// single value.
		return findByKey("findByBatch", "findIdsByBatch", batchId);
	}

	@Override
	public List<BpmTaskSignPo> findByTaskId(String taskId) {
		return findByKey("findByTaskId", "findIdsByTaskId", taskId);
	}

	@Override
	public List<BpmTaskSignPo> findBatchByTaskIds(List<String> ids) {
		// A null or empty list, as judged by BeanUtils.isEmpty, returns a new empty list and runs
		// no statement.
		if (BeanUtils.isEmpty(ids)) {
			return new ArrayList<BpmTaskSignPo>();
		}
		return findByKey("findBatchByTaskIds", "findBatchIdsByTaskIds", b().a("taskIds", ids).p());
	}

	@Override
	public List<BpmTaskSignPo> findByInstId(List<String> instIds) {
		if (BeanUtils.isEmpty(instIds)) {
			return new ArrayList<BpmTaskSignPo>();
		}
		return findByKey("findByInstIds", "findIdsByInstIds", b().a("instIds", instIds).p());
	}

	@Override
	public BpmTaskSignPo getByBatchIdx(String batchId, Integer idx) {
		// The parameter key is batch, not batchId, so the getByBatchIdx statement must use that
		// name.
		return bpmTaskSignQueryDao.getByKey("getByBatchIdx", b().a("batch", batchId).a("idx", idx).p());
	}

	@Override
	public boolean isSign(String nodeId) {
		// True when the countByNode statement returns a positive count for the node id alone; no
		// instance id is involved.
		return bpmTaskSignQueryDao.countByKey("countByNode", nodeId) > 0;
	}
}
