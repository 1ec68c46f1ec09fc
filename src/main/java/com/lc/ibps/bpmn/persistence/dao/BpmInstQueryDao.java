package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.model.statistics.RunningStatVO;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;

import java.util.List;
import java.util.Map;

/**
 * <pre>
 * 描述：流程实例 查询Dao接口
 * </pre>
 */
public interface BpmInstQueryDao extends IQueryDao<String, BpmInstPo> {

	/**
	 * 实例ID对应的引擎流程实例ID（运行中与历史实例）
	 */
	List<String> findInstIdsByIds(List<String> ids);

	/**
	 * 用户近7天每天发起的实例数（列 day、count）
	 */
	List<Map<String, Object>> findRequestIn7Days(String userId);

	/**
	 * 用户发起的实例近7天每天结束的数量（列 day、count）
	 */
	List<Map<String, Object>> findCompletedIn7Days(String userId);

	/**
	 * 运行中实例按流程定义的统计
	 */
	List<RunningStatVO> queryRunningStat(QueryFilter queryFilter);
}
