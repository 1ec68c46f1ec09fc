/*
 * Repository for task transfer records. Its getInternal hook attaches each transfer's receivers
 * through the receiver repository, wrapping the transfer's own id in a one-item list. It also
 * lists running transfers for an executor limited to given task ids. It can turn a task's
 * transfers of one status into user maps through BpmChangeUtil.
 */
package com.lc.ibps.bpmn.repository.impl;

import com.google.common.collect.Lists;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.domain.BpmTaskChange;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskChangeQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskChangePo;
import com.lc.ibps.bpmn.repository.BpmTaskChangeAssignRepository;
import com.lc.ibps.bpmn.repository.BpmTaskChangeRepository;
import com.lc.ibps.bpmn.utils.BpmChangeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * 任务转办 仓库实现
 */
@Repository
public class BpmTaskChangeRepositoryImpl extends AbstractRepository<String, BpmTaskChangePo, BpmTaskChange> implements BpmTaskChangeRepository {

	private BpmTaskChangeQueryDao bpmTaskChangeQueryDao;
	private BpmTaskChangeAssignRepository bpmTaskChangeAssignRepository;

	@Autowired
	public void setBpmTaskChangeQueryDao(BpmTaskChangeQueryDao bpmTaskChangeQueryDao) {
		this.bpmTaskChangeQueryDao = bpmTaskChangeQueryDao;
	}

	@Autowired
	public void setBpmTaskChangeAssignRepository(BpmTaskChangeAssignRepository bpmTaskChangeAssignRepository) {
		this.bpmTaskChangeAssignRepository = bpmTaskChangeAssignRepository;
	}

	@Override
	public Class<BpmTaskChangePo> getPoClass() {
		return BpmTaskChangePo.class;
	}

	@Override
	protected IQueryDao<String, BpmTaskChangePo> getQueryDao() {
		return bpmTaskChangeQueryDao;
	}

	/** 装配转办接收人 */
	@Override
	protected void getInternal(BpmTaskChangePo po) {
		// The single id is wrapped in a list to reuse the batch lookup, and the receiver list on
		// po is replaced rather than merged.
		po.setBpmTaskChangeAssignPoList(bpmTaskChangeAssignRepository.findByMainIds(Lists.newArrayList(po.getId())));
	}

	@Override
	public List<BpmTaskChangePo> queryExecutorRunningByUserId(String userId, String status, List<String> taskIds) {
		// With no task ids there is nothing to match, so an empty list is returned without
		// querying.
		if (BeanUtils.isEmpty(taskIds)) {
			return new ArrayList<BpmTaskChangePo>();
		}
		// The DAO is called directly with a single statement key, and user id, status and task ids
		// all go into one parameter map.
		return bpmTaskChangeQueryDao.findByKey("queryExecutorRunningByUserId",
				b().a("userId", userId).a("status", status).a("taskIds", taskIds).p());
	}

	@Override
	public List<Map<String, String>> findUserByTask(String taskId, String status) {
		// Transfers are selected for the task and status through the DAO directly.
		List<BpmTaskChangePo> changes = bpmTaskChangeQueryDao.findByKey("findByTaskStatus", b().a("taskId", taskId).a("status", status).p());
		List<Map<String, String>> rs = new ArrayList<Map<String, String>>();
		// rs starts empty and is filled by the helper from the loaded transfers before being
		// returned.
		BpmChangeUtil.handleTaskChangeRecord(changes, rs);
		return rs;
	}
}
