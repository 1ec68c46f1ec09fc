/*
 * Spring service that persists supervision settings through the framework's domain base class,
 * which reads and writes through the DAO and query DAO returned by the two overrides. The two
 * cascade methods also keep each setting's supervisor rows in step. They do this through the
 * injected supervisor-user domain, which handles the child rows before or right after the
 * setting's own rows are written.
 */
package com.lc.ibps.bpmn.domain;

import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskSuperviseDao;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskSuperviseQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSupervisePo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSuperviseUserPo;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 督办设置 领域对象
 */
@Service
public class BpmTaskSupervise extends AbstractDomain<String, BpmTaskSupervisePo> {

	private static final long serialVersionUID = 1L;

	private BpmTaskSuperviseDao bpmTaskSuperviseDao;
	private BpmTaskSuperviseQueryDao bpmTaskSuperviseQueryDao;
	/**
	 * Supervisor-user domain for the child rows; both cascade methods need it injected before they
	 * run.
	 */
	private BpmTaskSuperviseUser bpmTaskSuperviseUser;

	@Autowired
	public void setBpmTaskSuperviseDao(BpmTaskSuperviseDao bpmTaskSuperviseDao) {
		this.bpmTaskSuperviseDao = bpmTaskSuperviseDao;
	}

	@Autowired
	public void setBpmTaskSuperviseQueryDao(BpmTaskSuperviseQueryDao bpmTaskSuperviseQueryDao) {
		this.bpmTaskSuperviseQueryDao = bpmTaskSuperviseQueryDao;
	}

	@Autowired
	public void setBpmTaskSuperviseUser(BpmTaskSuperviseUser bpmTaskSuperviseUser) {
		this.bpmTaskSuperviseUser = bpmTaskSuperviseUser;
	}

	@Override
	protected void init() {
	}

	@Override
	public Class<BpmTaskSupervisePo> getPoClass() {
		return BpmTaskSupervisePo.class;
	}

	@Override
	protected IDao<String, BpmTaskSupervisePo> getInternalDao() {
		return bpmTaskSuperviseDao;
	}

	@Override
	protected IQueryDao<String, BpmTaskSupervisePo> getInternalQueryDao() {
		return bpmTaskSuperviseQueryDao;
	}

	/**
	 * 删除催办的督办设置及其督办人
	 */
	public void deleteByReminderId(String reminderId) {
		// Child supervisor rows go first, found by the same reminder ID while their parent
		// settings still exist, and only then are the settings removed.
		bpmTaskSuperviseUser.deleteByReminderId(reminderId);
		bpmTaskSuperviseDao.deleteByKey("deleteByReminderId", reminderId);
	}

	/**
	 * 保存督办设置，并以其督办人列表替换原有督办人
	 */
	public void saveCascade(BpmTaskSupervisePo po) {
		// The setting is saved before its ID is copied into the child rows below.
		save(po);
		// Old supervisors of this setting are deleted and the list is recreated, so saving
		// replaces rather than merges: saving with users A,B and then with B alone leaves only B.
		bpmTaskSuperviseUser.deleteBySuperviseId(po.getId());
		// The list is iterated directly, so callers must pass a non-null list, empty when the
		// setting has no supervisors.
		for (BpmTaskSuperviseUserPo user : po.getBpmTaskSuperviseUserList()) {
			user.setSuperviseId(po.getId());
			bpmTaskSuperviseUser.create(user);
		}
	}
}
