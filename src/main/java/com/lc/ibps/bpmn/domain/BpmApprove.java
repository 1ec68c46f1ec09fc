/*
 * Manages approval opinion rows through named DAO statements. TaskCreateListener creates one
 * pending row per task. Rows are completed one task at a time or in bulk by instance and node, and
 * ProcessEndListener archives them to history and then deletes them when the instance ends.
 */
package com.lc.ibps.bpmn.domain;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.api.constant.NodeStatus;
import com.lc.ibps.bpmn.persistence.dao.BpmApproveDao;
import com.lc.ibps.bpmn.persistence.dao.BpmApproveQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmApprovePo;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 流程审批意见
 */
@Service
public class BpmApprove extends AbstractDomain<String, BpmApprovePo> {

	private static final long serialVersionUID = 1L;

	private BpmApproveDao bpmApproveDao;
	private BpmApproveQueryDao bpmApproveQueryDao;

	@Autowired
	public void setBpmApproveDao(BpmApproveDao bpmApproveDao) {
		this.bpmApproveDao = bpmApproveDao;
	}

	@Autowired
	public void setBpmApproveQueryDao(BpmApproveQueryDao bpmApproveQueryDao) {
		this.bpmApproveQueryDao = bpmApproveQueryDao;
	}

	@Override
	protected void init() {
	}

	@Override
	public Class<BpmApprovePo> getPoClass() {
		return BpmApprovePo.class;
	}

	@Override
	protected IDao<String, BpmApprovePo> getInternalDao() {
		return bpmApproveDao;
	}

	@Override
	protected IQueryDao<String, BpmApprovePo> getInternalQueryDao() {
		return bpmApproveQueryDao;
	}

	/**
	 * 结束任务待审批的意见：记录审批人、意见与状态
	 */
	public void complete(String taskId, String auditor, String opinion, String status) {
		// Only the task's row that is still pending is matched, and with none there is nothing to
		// change.
		BpmApprovePo approve = bpmApproveQueryDao.getByKey("getByTaskId", b().a("taskId", taskId).a("status", NodeStatus.PENDING.getKey()).p());
		if (approve == null) {
			return;
		}
		approve.setAuditor(auditor);
		approve.setOpinion(opinion);
		approve.setStatus(status);
		approve.setCompleteTime(new Date());
		update(approve);
	}

	/**
	 * 把流程实例的审批意见复制到历史表
	 */
	public void archiveHistory(String instId) {
		// The copy must run before delByInstId, since the copy reads the live rows.
		bpmApproveDao.updateByKey("archiveHistory", instId);
	}

	/**
	 * 删除流程实例的审批意见
	 */
	public void delByInstId(String instId) {
		delByInstList(Collections.singletonList(instId));
	}

	/**
	 * 删除这些流程实例的审批意见
	 */
	public void delByInstList(List<String> instIds) {
		// A null or empty list skips the statement.
		if (BeanUtils.isNotEmpty(instIds)) {
			bpmApproveDao.deleteByKey("delByInstList", b().a("instIds", instIds).p());
		}
	}

	/**
	 * 删除这些流程实例已归档的审批意见
	 */
	public void delHisByInstList(List<String> instIds) {
		if (BeanUtils.isNotEmpty(instIds)) {
			bpmApproveDao.deleteByKey("delHisByInstList", b().a("instIds", instIds).p());
		}
	}

	/**
	 * 把流程实例（节点为空时不限节点）待审批的意见置为 status，记录审批人
	 */
	public void updStatusByWait(String instId, String nodeId, String status, String curUser) {
		// No opinion is recorded, because null is passed through.
		updStatusByWait(instId, nodeId, status, curUser, null);
	}

	/**
	 * 把流程实例（节点为空时不限节点）待审批的意见置为 status，记录审批人与意见
	 */
	public void updStatusByWait(String instId, String nodeId, String status, String curUser, String opinion) {
		// Every row touched by one call gets the same completion time.
		bpmApproveDao.updateByKey("updStatusByWait", b().a("instId", instId).a("nodeId", nodeId).a("status", status)
				.a("auditor", curUser).a("opinion", opinion).a("completeTime", new Date()).p());
	}
}
