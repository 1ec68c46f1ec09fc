/*
 * Spring service for supervisor rows, persisted through the framework domain base class with the
 * DAO pair it supplies. It adds two bulk deletes that the supervision-setting domain calls during
 * its cascades.
 */
package com.lc.ibps.bpmn.domain;

import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskSuperviseUserDao;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskSuperviseUserQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSuperviseUserPo;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 督办人 领域对象
 */
@Service
public class BpmTaskSuperviseUser extends AbstractDomain<String, BpmTaskSuperviseUserPo> {

	private static final long serialVersionUID = 1L;

	/**
	 * Write DAO; besides the base class's use, it runs the two keyed delete statements below.
	 */
	private BpmTaskSuperviseUserDao bpmTaskSuperviseUserDao;
	private BpmTaskSuperviseUserQueryDao bpmTaskSuperviseUserQueryDao;

	@Autowired
	public void setBpmTaskSuperviseUserDao(BpmTaskSuperviseUserDao bpmTaskSuperviseUserDao) {
		this.bpmTaskSuperviseUserDao = bpmTaskSuperviseUserDao;
	}

	@Autowired
	public void setBpmTaskSuperviseUserQueryDao(BpmTaskSuperviseUserQueryDao bpmTaskSuperviseUserQueryDao) {
		this.bpmTaskSuperviseUserQueryDao = bpmTaskSuperviseUserQueryDao;
	}

	@Override
	protected void init() {
	}

	@Override
	public Class<BpmTaskSuperviseUserPo> getPoClass() {
		return BpmTaskSuperviseUserPo.class;
	}

	@Override
	protected IDao<String, BpmTaskSuperviseUserPo> getInternalDao() {
		return bpmTaskSuperviseUserDao;
	}

	@Override
	protected IQueryDao<String, BpmTaskSuperviseUserPo> getInternalQueryDao() {
		return bpmTaskSuperviseUserQueryDao;
	}

	/**
	 * 删除督办设置的督办人
	 */
	public void deleteBySuperviseId(String superviseId) {
		// Runs the DAO statement keyed "deleteBySuperviseId" to remove the supervisor rows of one
		// setting; the setting domain calls it just before recreating that setting's list.
		bpmTaskSuperviseUserDao.deleteByKey("deleteBySuperviseId", superviseId);
	}

	/**
	 * 删除催办的督办设置下的督办人
	 */
	public void deleteByReminderId(String reminderId) {
		// Deletes by reminder ID rather than setting ID, so a reminder's supervisors can be
		// removed in one call. The setting domain calls it before deleting the settings, while
		// those settings still exist.
		bpmTaskSuperviseUserDao.deleteByKey("deleteByReminderId", reminderId);
	}
}
