/*
 * Manages process task rows: locking and unlocking, suspend state per engine instance, type
 * reassignment per definition, and bulk deletes by instance or by task. Updates go through the
 * inherited update with a statement key, a key value and a parameter set, while deletes call the
 * task DAO directly. Each bulk operation that is given an empty list returns without issuing a
 * statement.
 */
package com.lc.ibps.bpmn.domain;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskDao;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 流程任务
 */
@Service
public class BpmTask extends AbstractDomain<String, BpmTaskPo> {

	private static final long serialVersionUID = 1L;

	private BpmTaskDao bpmTaskDao;
	private BpmTaskQueryDao bpmTaskQueryDao;

	@Autowired
	public void setBpmTaskDao(BpmTaskDao bpmTaskDao) {
		this.bpmTaskDao = bpmTaskDao;
	}

	@Autowired
	public void setBpmTaskQueryDao(BpmTaskQueryDao bpmTaskQueryDao) {
		this.bpmTaskQueryDao = bpmTaskQueryDao;
	}

	@Override
	protected void init() {
	}

	@Override
	public Class<BpmTaskPo> getPoClass() {
		return BpmTaskPo.class;
	}

	@Override
	protected IDao<String, BpmTaskPo> getInternalDao() {
		return bpmTaskDao;
	}

	@Override
	protected IQueryDao<String, BpmTaskPo> getInternalQueryDao() {
		return bpmTaskQueryDao;
	}

	@Override
	public String getInternalCacheName() {
		// The name the base class receives for its cache; the updates below go through the
		// inherited update method rather than the DAO.
		return "ibps.bpm.running";
	}

	/**
	 * 锁定任务：锁定人为 po 的 lockUser
	 */
	public void lock(BpmTaskPo po) {
		// lock and unlock share the updateLockUser statement. lock writes po's lockUser, so po
		// must already carry the locking user.
		update("updateLockUser", po.getId(), b().a("id", po.getId()).a("lockUser", po.getLockUser()).p());
	}

	/**
	 * 解锁任务：清空锁定人
	 */
	public void unlock(BpmTaskPo po) {
		// Passing null as lockUser clears the lock without needing a separate statement.
		update("updateLockUser", po.getId(), b().a("id", po.getId()).a("lockUser", null).p());
	}

	/**
	 * 更新引擎实例下全部任务的挂起状态（BpmTaskPo.SUSPEND / UNSUSPEND）；操作日志由实例记录
	 */
	public void updateStatusByBpmnInstanceId(String bpmnInstId, Short suspendState, String curUserId, String cause) {
		// One statement changes suspendState for the tasks that match bpmnInstId, and that
		// instance id is also the key value passed to update.
		update("updateSuspendStateByBpmnInstId", bpmnInstId, b().a("bpmnInstId", bpmnInstId).a("suspendState", suspendState).p());
	}

	/**
	 * 删除这些流程实例的任务
	 */
	public void delByInst(List<String> instIds) {
		if (BeanUtils.isNotEmpty(instIds)) {
			bpmTaskDao.deleteByKey("delByInst", b().a("instIds", instIds).p());
		}
	}

	/**
	 * 删除这些任务、关联它们的任务及其候选人
	 */
	public void delByRelateTaskId(List<BpmTaskPo> tasks) {
		// Returning early keeps an empty list from issuing a delete.
		if (BeanUtils.isEmpty(tasks)) {
			return;
		}
		List<String> ids = new ArrayList<String>();
		// Only the ids are sent to the statement; for tasks t1 and t2 it receives ids [t1, t2] in
		// a single call.
		for (BpmTaskPo task : tasks) {
			ids.add(task.getId());
		}
		bpmTaskDao.deleteByKey("delByRelateTaskId", b().a("ids", ids).p());
	}

	/**
	 * 更新这些流程定义的任务的分类
	 */
	public void updateTypeIdByDefId(String typeId, List<String> defIds) {
		// When BeanUtils.isEmpty holds for defIds, the method returns before any update.
		if (BeanUtils.isEmpty(defIds)) {
			return;
		}
		update("updateTypeIdByDefId", defIds, b().a("typeId", typeId).a("defIds", defIds).p());
	}
}
