/*
 * Query DAO for process tasks. It finds the tasks a user may handle, directly or through group
 * membership, and reads pending-task statistics. The three user lookups share the queryByUser
 * statement. The Page overload wraps the page in a new filter, and the filter overload adds the
 * user parameters before running a paged select.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.api.base.page.Page;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.base.db.model.DefaultQueryFilter;
import com.lc.ibps.bpmn.model.statistics.PandingStatVO;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：流程任务 查询Dao实现
 * </pre>
 */
@Repository
public class BpmTaskQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmTaskPo> implements BpmTaskQueryDao {
	private static final long serialVersionUID = 1L;

	@Override
	public String getNamespace() {
		return BpmTaskPo.class.getName();
	}

	@Override
	public List<BpmTaskPo> findByUser(String userId, Map<String, String> groupMap) {
		// Uses the same statement as the paged variants but through findByKey, with no page or
		// filter.
		return findByKey("queryByUser", b().a("assignee", userId).a("groupMap", groupMap).p());
	}

	@Override
	public List<BpmTaskPo> queryByUser(String userId, Map<String, String> groupMap, Page page) {
		// A new filter carries only the page, so no other criteria reach the query.
		DefaultQueryFilter queryFilter = new DefaultQueryFilter();
		queryFilter.setPage(page);
		return queryByUser(userId, groupMap, queryFilter);
	}

	@Override
	public List<BpmTaskPo> queryByUser(String userId, Map<String, String> groupMap, QueryFilter queryFilter) {
		// Adds assignee and groupMap to the caller's filter object. The filter is changed in place
		// and keeps these entries after the call.
		queryFilter.addParamsFilter("assignee", userId);
		queryFilter.addParamsFilter("groupMap", groupMap);
		return selectPage("queryByUser", queryFilter);
	}

	@Override
	public List<PandingStatVO> queryPendingStat(Map<String, Object> params) {
		// Passes the caller's map through unchanged. Its keys must match what the queryPendingStat
		// statement expects.
		return selectList("queryPendingStat", params);
	}
}
