package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTrigerFlowPo;

/**
 * 触发流程 查询Dao接口
 */
public interface BpmTrigerFlowQueryDao extends IQueryDao<String, BpmTrigerFlowPo> {}
