/*
 * Records node executions of process instances together with their execution-sequence rows, and
 * bulk-updates the waiting executions of a node. Creating an execution writes the main row through
 * the inherited path, then writes one sequence row for each entry in its list, each tied to the
 * new execution's id. Cancel and revoke share updateWaitingExecs and differ only in whether a
 * handler and an excluded task are given.
 */
package com.lc.ibps.bpmn.domain;

import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.api.model.delegate.BpmDelegateTask;
import com.lc.ibps.bpmn.persistence.dao.BpmExecDao;
import com.lc.ibps.bpmn.persistence.dao.BpmExecQueryDao;
import com.lc.ibps.bpmn.persistence.dao.BpmExecSeqDao;
import com.lc.ibps.bpmn.persistence.entity.BpmExecPo;
import com.lc.ibps.bpmn.persistence.entity.BpmExecSeqPo;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 流程节点执行
 */
@Service
public class BpmExec extends AbstractDomain<String, BpmExecPo> {

	private static final long serialVersionUID = 1L;

	private BpmExecDao bpmExecDao;
	private BpmExecQueryDao bpmExecQueryDao;
	/**
	 * A separate DAO for sequence rows; the base class is given only the execution DAO and query
	 * DAO.
	 */
	private BpmExecSeqDao bpmExecSeqDao;

	@Autowired
	public void setBpmExecDao(BpmExecDao bpmExecDao) {
		this.bpmExecDao = bpmExecDao;
	}

	@Autowired
	public void setBpmExecQueryDao(BpmExecQueryDao bpmExecQueryDao) {
		this.bpmExecQueryDao = bpmExecQueryDao;
	}

	@Autowired
	public void setBpmExecSeqDao(BpmExecSeqDao bpmExecSeqDao) {
		this.bpmExecSeqDao = bpmExecSeqDao;
	}

	@Override
	protected void init() {
	}

	@Override
	public Class<BpmExecPo> getPoClass() {
		return BpmExecPo.class;
	}

	@Override
	protected IDao<String, BpmExecPo> getInternalDao() {
		return bpmExecDao;
	}

	@Override
	protected IQueryDao<String, BpmExecPo> getInternalQueryDao() {
		return bpmExecQueryDao;
	}

	/**
	 * 写入执行及其执行序列
	 */
	@Override
	protected void createInternal(BpmExecPo po) {
		super.createInternal(po);
		// getExecSeqList must not be null. po.getId() is read after super.createInternal, so each
		// sequence's targetExecId is the id of the execution just written, and every row gets its
		// own generated id and a creation time.
		for (BpmExecSeqPo seq : po.getExecSeqList()) {
			seq.setId(UniqueIdUtil.getId());
			seq.setTargetExecId(po.getId());
			seq.setCreateTime(new Date());
			bpmExecSeqDao.create(seq);
		}
	}

	/**
	 * 把实例某节点待处理的执行置为 status（如会签提前结束时取消其余执行）
	 */
	public void cancelExec(String instId, String nodeId, Short status) {
		// Unlike popForRevoke, no handler id and no task to exclude are passed; both are null.
		updateWaitingExecs(instId, nodeId, status, null, null);
	}

	/**
	 * 撤回：被撤回节点其余待处理的执行（会签等同节点的任务）一并置为撤回，处理人为撤回人
	 */
	public void popForRevoke(BpmDelegateTask delegateTask, String instId, String taskId, String nodeId, String currentToken,
			String handMode, String destinationNode, String destinationToken, String curUser) {
		// The revoking user goes in as exerId, taskId goes in as excludeTaskId, and the status is
		// EXEC_STATUS_REVOKE.
		updateWaitingExecs(instId, nodeId, BpmExecPo.EXEC_STATUS_REVOKE, curUser, taskId);
	}

	private void updateWaitingExecs(String instId, String nodeId, Short status, String exerId, String excludeTaskId) {
		// A single statement, updateWaitingExecs, changes all matching rows; it is given instId,
		// nodeId, status, exerId, excludeTaskId and the current time as endTime.
		bpmExecDao.updateByKey("updateWaitingExecs", b().a("instId", instId).a("nodeId", nodeId).a("status", status)
				.a("exerId", exerId).a("excludeTaskId", excludeTaskId).a("endTime", new Date()).p());
	}
}
