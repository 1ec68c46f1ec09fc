/*
 * Records task transfers with their receivers, and moves running transfers to finish when the task
 * completes. Creating a transfer fills a missing status with running and writes the main row
 * through AbstractDomain. It then writes each receiver through the BpmTaskChangeAssign domain,
 * using the new transfer's id. Deletion by instance uses a keyed statement on the transfer DAO.
 */
package com.lc.ibps.bpmn.domain;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskChangeDao;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskChangeQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskChangeAssignPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskChangePo;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 任务转办：状态 running（转办中）、cancel（已撤销）、finish（任务已完成）
 */
@Service
public class BpmTaskChange extends AbstractDomain<String, BpmTaskChangePo> {

	private static final long serialVersionUID = 1L;

	public static final String STATUS_RUNNING = "running";
	/**
	 * completeChange passes STATUS_RUNNING as fromStatus and this value as the new status.
	 */
	public static final String STATUS_FINISH = "finish";

	private BpmTaskChangeDao bpmTaskChangeDao;
	private BpmTaskChangeQueryDao bpmTaskChangeQueryDao;
	/**
	 * Receivers are created through this domain rather than a raw DAO, so they take the inherited
	 * create path.
	 */
	private BpmTaskChangeAssign bpmTaskChangeAssignDomain;

	@Autowired
	public void setBpmTaskChangeDao(BpmTaskChangeDao bpmTaskChangeDao) {
		this.bpmTaskChangeDao = bpmTaskChangeDao;
	}

	@Autowired
	public void setBpmTaskChangeQueryDao(BpmTaskChangeQueryDao bpmTaskChangeQueryDao) {
		this.bpmTaskChangeQueryDao = bpmTaskChangeQueryDao;
	}

	@Autowired
	public void setBpmTaskChangeAssignDomain(BpmTaskChangeAssign bpmTaskChangeAssignDomain) {
		this.bpmTaskChangeAssignDomain = bpmTaskChangeAssignDomain;
	}

	@Override
	protected void init() {
	}

	@Override
	public Class<BpmTaskChangePo> getPoClass() {
		return BpmTaskChangePo.class;
	}

	@Override
	protected IDao<String, BpmTaskChangePo> getInternalDao() {
		return bpmTaskChangeDao;
	}

	@Override
	protected IQueryDao<String, BpmTaskChangePo> getInternalQueryDao() {
		return bpmTaskChangeQueryDao;
	}

	/**
	 * 创建转办记录及其接收人（状态为空时为 running）
	 */
	@Override
	protected void createInternal(BpmTaskChangePo po) {
		// The default is applied before super.createInternal, so the stored row has a status.
		if (po.getStatus() == null) {
			po.setStatus(STATUS_RUNNING);
		}
		super.createInternal(po);
		// Receivers are linked after the main row is created, when po.getId() is read.
		// getBpmTaskChangeAssignPoList must not be null.
		for (BpmTaskChangeAssignPo assign : po.getBpmTaskChangeAssignPoList()) {
			assign.setTaskChangeId(po.getId());
			bpmTaskChangeAssignDomain.create(assign);
		}
	}

	/**
	 * 任务完成：其转办中的记录置为 finish
	 */
	public void completeChange(String taskId, String curUser) {
		// updateStatusByTask is given taskId, fromStatus running and status finish, and taskId is
		// also the key value passed to update.
		update("updateStatusByTask", taskId, b().a("taskId", taskId).a("fromStatus", STATUS_RUNNING).a("status", STATUS_FINISH).p());
	}

	/**
	 * 删除这些流程实例的转办记录及接收人
	 */
	public void delByInst(List<String> instIds) {
		if (BeanUtils.isNotEmpty(instIds)) {
			// The guard means an empty instIds list issues no delete.
			bpmTaskChangeDao.deleteByKey("delByInst", b().a("instIds", instIds).p());
		}
	}
}
