/*
 * Stores the parameters attached to an execution-error record and deletes them by that record's
 * id, either singly or for a list of ids. Ordinary create and query come from AbstractDomain
 * through the two DAOs returned here. The two delete methods call keyed statements on the write
 * DAO directly.
 */
package com.lc.ibps.bpmn.domain;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.dao.BpmExecParamsDao;
import com.lc.ibps.bpmn.persistence.dao.BpmExecParamsQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmExecParamsPo;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 流程异步执行参数（属于一条执行错误记录）
 */
@Service
public class BpmExecParams extends AbstractDomain<String, BpmExecParamsPo> {

	private static final long serialVersionUID = 1L;

	private BpmExecParamsDao bpmExecParamsDao;
	private BpmExecParamsQueryDao bpmExecParamsQueryDao;

	@Autowired
	public void setBpmExecParamsDao(BpmExecParamsDao bpmExecParamsDao) {
		this.bpmExecParamsDao = bpmExecParamsDao;
	}

	@Autowired
	public void setBpmExecParamsQueryDao(BpmExecParamsQueryDao bpmExecParamsQueryDao) {
		this.bpmExecParamsQueryDao = bpmExecParamsQueryDao;
	}

	/**
	 * No setup is needed after injection.
	 */
	@Override
	protected void init() {
	}

	@Override
	public Class<BpmExecParamsPo> getPoClass() {
		return BpmExecParamsPo.class;
	}

	@Override
	protected IDao<String, BpmExecParamsPo> getInternalDao() {
		return bpmExecParamsDao;
	}

	@Override
	protected IQueryDao<String, BpmExecParamsPo> getInternalQueryDao() {
		return bpmExecParamsQueryDao;
	}

	/**
	 * 删除执行错误记录的参数
	 */
	public void deleteByMainId(String mainId) {
		// mainId is handed to the deleteByMainId statement as its single parameter.
		bpmExecParamsDao.deleteByKey("deleteByMainId", mainId);
	}

	/**
	 * 删除这些执行错误记录的参数
	 */
	public void removeByMainIdList(List<String> mainIds) {
		// When BeanUtils.isNotEmpty rejects mainIds, no statement runs, so an empty list never
		// reaches the removeByMainIdList query.
		if (BeanUtils.isNotEmpty(mainIds)) {
			bpmExecParamsDao.deleteByKey("removeByMainIdList", b().a("mainIds", mainIds).p());
		}
	}
}
