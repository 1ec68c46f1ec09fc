/*
 * Repository for the receivers of task transfers that adds one batch lookup of receivers by
 * transfer ids. The transfer repository calls it to attach receivers to each transfer it loads.
 */
package com.lc.ibps.bpmn.repository.impl;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.domain.BpmTaskChangeAssign;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskChangeAssignQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskChangeAssignPo;
import com.lc.ibps.bpmn.repository.BpmTaskChangeAssignRepository;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * 任务转办接收人 仓库实现
 */
@Repository
public class BpmTaskChangeAssignRepositoryImpl extends AbstractRepository<String, BpmTaskChangeAssignPo, BpmTaskChangeAssign> implements BpmTaskChangeAssignRepository {

	private BpmTaskChangeAssignQueryDao bpmTaskChangeAssignQueryDao;

	@Autowired
	public void setBpmTaskChangeAssignQueryDao(BpmTaskChangeAssignQueryDao bpmTaskChangeAssignQueryDao) {
		this.bpmTaskChangeAssignQueryDao = bpmTaskChangeAssignQueryDao;
	}

	@Override
	public Class<BpmTaskChangeAssignPo> getPoClass() {
		return BpmTaskChangeAssignPo.class;
	}

	@Override
	protected IQueryDao<String, BpmTaskChangeAssignPo> getQueryDao() {
		return bpmTaskChangeAssignQueryDao;
	}

	@Override
	public List<BpmTaskChangeAssignPo> findByMainIds(List<String> changeIds) {
		// An empty id list returns a new empty list without querying, so the statement never
		// receives an empty list parameter.
		if (BeanUtils.isEmpty(changeIds)) {
			return new ArrayList<BpmTaskChangeAssignPo>();
		}
		// All ids go in as one list under changeIds, so one query covers the whole batch.
		return findByKey("findByMainIds", "findIdsByMainIds", b().a("changeIds", changeIds).p());
	}
}
