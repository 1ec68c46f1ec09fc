/*
 * Repository for task reminder settings. Lookups by definition id, optionally narrowed to a node,
 * go through the base finder. The getInternal hook attaches the reminder's supervision setting and
 * that setting's supervisor users. Those are read through two more DAOs injected by their own
 * setters, so all three DAOs must be wired before reminders are loaded.
 */
package com.lc.ibps.bpmn.repository.impl;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.domain.BpmTaskReminder;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskReminderQueryDao;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskSuperviseQueryDao;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskSuperviseUserQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskReminderPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSupervisePo;
import com.lc.ibps.bpmn.repository.BpmTaskReminderRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * 任务催办 仓库实现
 */
@Repository
public class BpmTaskReminderRepositoryImpl extends AbstractRepository<String, BpmTaskReminderPo, BpmTaskReminder> implements BpmTaskReminderRepository {

	private BpmTaskReminderQueryDao bpmTaskReminderQueryDao;
	private BpmTaskSuperviseQueryDao bpmTaskSuperviseQueryDao;
	private BpmTaskSuperviseUserQueryDao bpmTaskSuperviseUserQueryDao;

	@Autowired
	public void setBpmTaskReminderQueryDao(BpmTaskReminderQueryDao bpmTaskReminderQueryDao) {
		this.bpmTaskReminderQueryDao = bpmTaskReminderQueryDao;
	}

	@Override
	public Class<BpmTaskReminderPo> getPoClass() {
		return BpmTaskReminderPo.class;
	}

	@Override
	protected IQueryDao<String, BpmTaskReminderPo> getQueryDao() {
		return bpmTaskReminderQueryDao;
	}

	@Autowired
	public void setBpmTaskSuperviseQueryDao(BpmTaskSuperviseQueryDao bpmTaskSuperviseQueryDao) {
		this.bpmTaskSuperviseQueryDao = bpmTaskSuperviseQueryDao;
	}

	@Autowired
	public void setBpmTaskSuperviseUserQueryDao(BpmTaskSuperviseUserQueryDao bpmTaskSuperviseUserQueryDao) {
		this.bpmTaskSuperviseUserQueryDao = bpmTaskSuperviseUserQueryDao;
	}

	@Override
	public List<BpmTaskReminderPo> findByDefId(String defId) {
		// Passes nodeId as null, leaving the node condition to how the findByDefIdAndNodeId
		// statement treats a null parameter.
		return findByDefIdAndNodeId(defId, null);
	}

	@Override
	public List<BpmTaskReminderPo> findByDefIdAndNodeId(String defId, String nodeId) {
		// Definition id and node id go into one parameter map for the findByDefIdAndNodeId
		// statement.
		return findByKey("findByDefIdAndNodeId", "findIdsByDefIdAndNodeId", b().a("defId", defId).a("nodeId", nodeId).p());
	}

	/**
	 * 装配督办设置与督办人
	 */
	@Override
	protected void getInternal(BpmTaskReminderPo po) {
		// A single supervision row is read, looked up by the reminder's id.
		BpmTaskSupervisePo supervise = bpmTaskSuperviseQueryDao.getByKey("findByReminderId", po.getId());
		// Supervisor users are loaded only when a setting exists; otherwise supervise is set to
		// null on the reminder.
		if (supervise != null) {
			supervise.setBpmTaskSuperviseUserList(bpmTaskSuperviseUserQueryDao.findByKey("findBySuperviseId", supervise.getId()));
		}
		po.setSupervise(supervise);
	}
}
