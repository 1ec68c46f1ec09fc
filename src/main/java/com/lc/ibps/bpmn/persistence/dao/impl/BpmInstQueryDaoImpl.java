/*
 * Reads process instances through MyBatis, adding named selects to the inherited queries:
 * narrowing a list of ids, per-user lists for the last seven days and a running statistic driven
 * by a query filter.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.model.statistics.RunningStatVO;
import com.lc.ibps.bpmn.persistence.dao.BpmInstQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：流程实例 查询Dao实现
 * </pre>
 */
@Repository
public class BpmInstQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmInstPo> implements BpmInstQueryDao {
	private static final long serialVersionUID = 1L;

	@Override
	public String getNamespace() {
		return BpmInstPo.class.getName();
	}

	@Override
	public List<String> findInstIdsByIds(List<String> ids) {
		// A null or empty id list returns a new empty list and runs no statement.
		if (ids == null || ids.isEmpty()) {
			return new ArrayList<String>();
		}
		// The ids are passed under the key ids, which is the name the findInstIdsByIds statement
		// must reference.
		return selectList("findInstIdsByIds", b().a("ids", ids).p());
	}

	@Override
	public List<Map<String, Object>> findRequestIn7Days(String userId) {
		// Only userId goes into the parameters, so the seven-day window comes from the statement
		// itself.
		return selectList("findRequestIn7Days", b().a("userId", userId).p());
	}

	@Override
	public List<Map<String, Object>> findCompletedIn7Days(String userId) {
		return selectList("findCompletedIn7Days", b().a("userId", userId).p());
	}

	@Override
	public List<RunningStatVO> queryRunningStat(QueryFilter queryFilter) {
		// The whole QueryFilter goes to queryRunningStat through selectPage, while the other
		// methods pass only a small parameter map.
		return selectPage("queryRunningStat", queryFilter);
	}
}
