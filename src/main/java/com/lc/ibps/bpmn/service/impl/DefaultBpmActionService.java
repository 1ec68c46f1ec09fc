/*
 * Keeps the business task-list rows in step with process actions. Each method builds a parameter
 * map with MapBuilder and makes one call to the task-list DAO under a named statement key:
 * updateByKey for task or instance status, and deleteByKey for removals. The two removal methods
 * make no call when their id list is empty.
 */
package com.lc.ibps.bpmn.service.impl;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.MapBuilder;
import com.lc.ibps.bpmn.api.service.BpmActionService;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskListDao;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 流程动作对业务任务数据（ibps_bpm_task_list）的同步
 */
@Service
public class DefaultBpmActionService implements BpmActionService {

	private BpmTaskListDao bpmTaskListDao;

	@Autowired
	public void setBpmTaskListDao(BpmTaskListDao bpmTaskListDao) {
		this.bpmTaskListDao = bpmTaskListDao;
	}

	@Override
	public void updateTaskDataOfTaskStatus(String taskId, String status) {
		// Delegates with a null userId, so the parameter map still carries a userId entry whose
		// value is null.
		updateTaskDataOfTaskStatus(taskId, status, null);
	}

	@Override
	public void updateTaskDataOfTaskStatus(String taskId, String status, String userId) {
		bpmTaskListDao.updateByKey("updateTaskStatus", new MapBuilder().a("taskId", taskId).a("status", status).a("userId", userId).p());
	}

	@Override
	public void updateTaskDataOfInstStatus(List<String> instIds, String instStatus) {
		bpmTaskListDao.updateByKey("updateInstStatus", new MapBuilder().a("instIds", instIds).a("status", instStatus).p());
	}

	@Override
	public void updateTaskDataOfInstStatusByBpmInstId(String bpmnInstId, String instStatus) {
		// Uses the same "updateInstStatus" statement key as the list variant, but passes the
		// engine instance id under bpmnInstId instead of an instIds list.
		bpmTaskListDao.updateByKey("updateInstStatus", new MapBuilder().a("bpmnInstId", bpmnInstId).a("status", instStatus).p());
	}

	@Override
	public void removeTaskDatas(List<String> taskIds) {
		// A null or empty list makes no DAO call at all, so no delete is run with an empty id set.
		if (BeanUtils.isNotEmpty(taskIds)) {
			bpmTaskListDao.deleteByKey("removeByTaskIds", new MapBuilder().a("taskIds", taskIds).p());
		}
	}

	@Override
	public void removeTaskDatas(List<String> instIds, String taskStatus, String excludeTaskId) {
		// Same empty-list guard; taskStatus and excludeTaskId go into the map as given, even when
		// null.
		if (BeanUtils.isNotEmpty(instIds)) {
			bpmTaskListDao.deleteByKey("removeByInstStatus", new MapBuilder().a("instIds", instIds).a("status", taskStatus)
					.a("excludeTaskId", excludeTaskId).p());
		}
	}
}
