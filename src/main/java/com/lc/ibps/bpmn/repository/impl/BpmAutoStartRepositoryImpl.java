/*
 * Repository for process auto-start settings that reads through the auto-start query DAO using the
 * generic base class's keyed finders. Settings can be found by definition id or by a scheduler
 * job's group, job name and trigger name.
 */
package com.lc.ibps.bpmn.repository.impl;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.domain.BpmAutoStart;
import com.lc.ibps.bpmn.persistence.dao.BpmAutoStartQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmAutoStartPo;
import com.lc.ibps.bpmn.repository.BpmAutoStartRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * 流程自动启动配置 仓库实现
 */
@Repository
public class BpmAutoStartRepositoryImpl extends AbstractRepository<String, BpmAutoStartPo, BpmAutoStart> implements BpmAutoStartRepository {

	private BpmAutoStartQueryDao bpmAutoStartQueryDao;

	@Autowired
	public void setBpmAutoStartQueryDao(BpmAutoStartQueryDao bpmAutoStartQueryDao) {
		this.bpmAutoStartQueryDao = bpmAutoStartQueryDao;
	}

	@Override
	public Class<BpmAutoStartPo> getPoClass() {
		return BpmAutoStartPo.class;
	}

	@Override
	protected IQueryDao<String, BpmAutoStartPo> getQueryDao() {
		return bpmAutoStartQueryDao;
	}

	@Override
	public List<BpmAutoStartPo> findByDefId(String defId) {
		// The same statement key is given for both findByKey keys, and the single parameter is
		// wrapped in a map by the base class's b().a().p() chain.
		return findByKey("findByDefId", "findByDefId", b().a("defId", defId).p());
	}

	@Override
	public List<BpmAutoStartPo> filterByQuartzParams(String group, String jobName, String trigName) {
		// The group, job name and trigger name each go into the parameter map under their own name
		// for the filterByQuartzParams statement.
		return findByKey("filterByQuartzParams", "filterByQuartzParams",
				b().a("group", group).a("jobName", jobName).a("trigName", trigName).p());
	}
}
