/*
 * Registers the candidates of a task, one row per identity, and deletes candidates either by
 * instance or by single task. create turns each BpmIdentity into a row that holds the task id, the
 * process instance id, the party type from BpmIdentityUtil, the identity id as executor and the
 * given assign type. It then writes all the rows in one batch.
 */
package com.lc.ibps.bpmn.domain;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.api.model.task.IBpmTask;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskAssignDao;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskAssignQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskAssignPo;
import com.lc.ibps.bpmn.utils.BpmIdentityUtil;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 任务候选人
 */
@Service
public class BpmTaskAssign extends AbstractDomain<String, BpmTaskAssignPo> {

	private static final long serialVersionUID = 1L;

	private BpmTaskAssignDao bpmTaskAssignDao;
	private BpmTaskAssignQueryDao bpmTaskAssignQueryDao;

	@Autowired
	public void setBpmTaskAssignDao(BpmTaskAssignDao bpmTaskAssignDao) {
		this.bpmTaskAssignDao = bpmTaskAssignDao;
	}

	@Autowired
	public void setBpmTaskAssignQueryDao(BpmTaskAssignQueryDao bpmTaskAssignQueryDao) {
		this.bpmTaskAssignQueryDao = bpmTaskAssignQueryDao;
	}

	@Override
	protected void init() {
	}

	@Override
	public Class<BpmTaskAssignPo> getPoClass() {
		return BpmTaskAssignPo.class;
	}

	@Override
	protected IDao<String, BpmTaskAssignPo> getInternalDao() {
		return bpmTaskAssignDao;
	}

	@Override
	protected IQueryDao<String, BpmTaskAssignPo> getInternalQueryDao() {
		return bpmTaskAssignQueryDao;
	}

	/**
	 * 登记任务的候选人：人员类型为 employee，组为其组类型（org、role、position ...）；assignType 可为空
	 */
	public void create(IBpmTask task, List<BpmIdentity> identities, String assignType) {
		// With no identities, nothing is created and no empty batch reaches createBatch.
		if (BeanUtils.isEmpty(identities)) {
			return;
		}
		List<BpmTaskAssignPo> list = new ArrayList<BpmTaskAssignPo>();
		for (BpmIdentity identity : identities) {
			BpmTaskAssignPo po = new BpmTaskAssignPo();
			po.setTaskId(task.getId());
			po.setProcInstId(task.getProcInstId());
			// The type is derived from the identity by BpmIdentityUtil.getPartyType.
			po.setType(BpmIdentityUtil.getPartyType(identity));
			po.setExecutor(identity.getId());
			po.setAssignType(assignType);
			list.add(po);
		}
		// All rows go in one createBatch call. For two identities on task T, the batch holds two
		// rows that share T, its instance id and assignType, and differ in executor.
		createBatch(list);
	}

	/**
	 * 删除这些流程实例的任务候选人
	 */
	public void delByInst(List<String> instIds) {
		if (BeanUtils.isNotEmpty(instIds)) {
			// The guard means an empty instIds list issues no delete.
			bpmTaskAssignDao.deleteByKey("delByInst", b().a("instIds", instIds).p());
		}
	}

	/**
	 * 删除任务的候选人
	 */
	public void delByTask(String taskId) {
		// taskId alone is passed as the statement's parameter.
		bpmTaskAssignDao.deleteByKey("delByTask", taskId);
	}
}
