/*
 * Writes and deletes business task rows through BpmTaskListDao alone. It does not extend
 * AbstractDomain, so timestamps and empty-list guards are handled here.
 */
package com.lc.ibps.bpmn.domain;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.MapBuilder;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskListDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskListPo;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 业务任务数据（每个任务一行，记录任务状态与实例状态）
 */
@Service
public class BpmTaskList {

	private BpmTaskListDao bpmTaskListDao;

	@Autowired
	public void setBpmTaskListDao(BpmTaskListDao bpmTaskListDao) {
		this.bpmTaskListDao = bpmTaskListDao;
	}

	/**
	 * 登记新建任务的数据
	 */
	public void create(BpmTaskListPo po) {
		// One Date instance is used for both fields, so a new row's createTime and updateTime are
		// equal.
		Date now = new Date();
		po.setCreateTime(now);
		po.setUpdateTime(now);
		bpmTaskListDao.create(po);
	}

	/**
	 * 删除这些流程定义的测试实例的任务数据
	 */
	public void removeTestInstByDefKey(List<String> defKeys) {
		// The delete is skipped when defKeys is empty.
		if (BeanUtils.isNotEmpty(defKeys)) {
			bpmTaskListDao.deleteByKey("removeTestInstByDefKey", new MapBuilder().a("defKeys", defKeys).p());
		}
	}
}
