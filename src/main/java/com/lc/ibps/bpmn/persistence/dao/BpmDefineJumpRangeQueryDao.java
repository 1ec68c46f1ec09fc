package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmDefineJumpRangePo;

/**
 * 流程跳转范围 查询Dao接口
 */
public interface BpmDefineJumpRangeQueryDao extends IQueryDao<String, BpmDefineJumpRangePo> {}
