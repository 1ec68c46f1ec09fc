package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.model.statistics.DurationStatVO;
import com.lc.ibps.bpmn.model.statistics.EndStatVO;
import com.lc.ibps.bpmn.persistence.entity.BpmInstHisPo;

import java.util.List;

/**
 * <pre>
 * 描述：流程实例历史 查询Dao接口
 * </pre>
 */
public interface BpmInstHisQueryDao extends IQueryDao<String, BpmInstHisPo> {

	/**
	 * 已结束实例按流程定义的统计
	 */
	List<EndStatVO> queryEndStat(QueryFilter queryFilter);

	/**
	 * 持续时间在范围内的已结束实例按流程定义的统计
	 *
	 * @param minDuration 最小持续时间，空则不限
	 * @param maxDuration 最大持续时间，空则不限
	 * @param procDefNameKey 流程定义名称或Key（模糊匹配），空则不限
	 */
	List<DurationStatVO> queryDurationStat(String minDuration, String maxDuration, String procDefNameKey);
}
