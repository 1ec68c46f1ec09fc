/*
 * Query DAO for historical process instances with two statistics queries. Ended-instance
 * statistics are paged through a QueryFilter. Duration statistics take string bounds that are
 * normalized first.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.model.statistics.DurationStatVO;
import com.lc.ibps.bpmn.model.statistics.EndStatVO;
import com.lc.ibps.bpmn.persistence.dao.BpmInstHisQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmInstHisPo;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：流程实例历史 查询Dao实现
 * </pre>
 */
@Repository
public class BpmInstHisQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmInstHisPo> implements BpmInstHisQueryDao {
	private static final long serialVersionUID = 1L;

	@Override
	public String getNamespace() {
		return BpmInstHisPo.class.getName();
	}

	@Override
	public List<EndStatVO> queryEndStat(QueryFilter queryFilter) {
		// Paged through selectPage, so the page settings in queryFilter apply. Rows map to
		// EndStatVO.
		return selectPage("queryEndStat", queryFilter);
	}

	@Override
	public List<DurationStatVO> queryDurationStat(String minDuration, String maxDuration, String procDefNameKey) {
		// Both duration bounds pass through toLong. A blank or null procDefNameKey becomes null,
		// and any other value is trimmed, so " leave " is sent as "leave".
		return selectList("queryDurationStat", b().a("minDuration", toLong(minDuration)).a("maxDuration", toLong(maxDuration))
				.a("procDefNameKey", procDefNameKey == null || procDefNameKey.trim().isEmpty() ? null : procDefNameKey.trim()).p());
	}

	private Long toLong(String value) {
		// Null, empty and whitespace-only input all yield null, which leaves that bound unset.
		if (value == null || value.trim().isEmpty()) {
			return null;
		}
		// Trims before parsing, so " 3600 " becomes 3600L. Non-numeric text such as "1h" throws
		// NumberFormatException up to the caller.
		return Long.valueOf(value.trim());
	}
}
