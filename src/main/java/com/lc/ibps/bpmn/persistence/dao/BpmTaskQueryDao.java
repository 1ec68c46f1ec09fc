package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.api.base.page.Page;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.model.statistics.PandingStatVO;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;

import java.util.List;
import java.util.Map;

/**
 * <pre>
 * 描述：流程任务 查询Dao接口
 * </pre>
 */
public interface BpmTaskQueryDao extends IQueryDao<String, BpmTaskPo> {

	/**
	 * 用户的待办任务
	 *
	 * @param userId 用户ID
	 * @param groupMap 用户所在的组：组类型 -> 逗号分隔的组ID
	 */
	List<BpmTaskPo> findByUser(String userId, Map<String, String> groupMap);

	/**
	 * 用户的待办任务（分页）
	 */
	List<BpmTaskPo> queryByUser(String userId, Map<String, String> groupMap, Page page);

	/**
	 * 用户的待办任务（过滤、排序、分页）
	 */
	List<BpmTaskPo> queryByUser(String userId, Map<String, String> groupMap, QueryFilter queryFilter);

	/**
	 * 用户待办任务按流程定义的统计
	 */
	List<PandingStatVO> queryPendingStat(Map<String, Object> params);
}
