/*
 * Stores countersign votes and records a result on the row for a given task and batch index,
 * looked up through BpmTaskSignRepository; it also deletes votes in bulk by process instance.
 * setSignResult reads the row through the repository, changes it in memory and writes it back with
 * the inherited update.
 */
package com.lc.ibps.bpmn.domain;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskSignDao;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskSignQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSignPo;
import com.lc.ibps.bpmn.repository.BpmTaskSignRepository;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 会签投票
 */
@Service
public class BpmTaskSign extends AbstractDomain<String, BpmTaskSignPo> {

	private static final long serialVersionUID = 1L;

	private BpmTaskSignDao bpmTaskSignDao;
	private BpmTaskSignQueryDao bpmTaskSignQueryDao;
	/**
	 * Used to find the row by task id and batch index; the write still goes through this domain's
	 * update.
	 */
	private BpmTaskSignRepository bpmTaskSignRepository;

	@Autowired
	public void setBpmTaskSignDao(BpmTaskSignDao bpmTaskSignDao) {
		this.bpmTaskSignDao = bpmTaskSignDao;
	}

	@Autowired
	public void setBpmTaskSignQueryDao(BpmTaskSignQueryDao bpmTaskSignQueryDao) {
		this.bpmTaskSignQueryDao = bpmTaskSignQueryDao;
	}

	@Autowired
	public void setBpmTaskSignRepository(BpmTaskSignRepository bpmTaskSignRepository) {
		this.bpmTaskSignRepository = bpmTaskSignRepository;
	}

	@Override
	protected void init() {
	}

	@Override
	public Class<BpmTaskSignPo> getPoClass() {
		return BpmTaskSignPo.class;
	}

	@Override
	protected IDao<String, BpmTaskSignPo> getInternalDao() {
		return bpmTaskSignDao;
	}

	@Override
	protected IQueryDao<String, BpmTaskSignPo> getInternalQueryDao() {
		return bpmTaskSignQueryDao;
	}

	/**
	 * 记下会签结果：写在任务所在批次序号为 idx 的一行（getLastResult 读回）
	 */
	public void setSignResult(String taskId, Integer idx, String signResult) {
		BpmTaskSignPo po = bpmTaskSignRepository.getByTaskId(taskId, idx);
		// If there is no row for taskId and idx, nothing is recorded and no error is raised.
		if (po == null) {
			return;
		}
		po.setVoteResult(signResult);
		// An existing vote time is kept, so recording a result again leaves the first time in
		// place; only a row without a time gets the current one.
		if (po.getVoteTime() == null) {
			po.setVoteTime(new Date());
		}
		update(po);
	}

	/**
	 * 删除这些流程实例的会签数据
	 */
	public void delByInst(List<String> instIds) {
		if (BeanUtils.isNotEmpty(instIds)) {
			// The guard means an empty instIds list issues no delete.
			bpmTaskSignDao.deleteByKey("delByInst", b().a("instIds", instIds).p());
		}
	}
}
