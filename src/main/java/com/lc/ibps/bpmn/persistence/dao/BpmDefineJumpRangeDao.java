package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.bpmn.persistence.entity.BpmDefineJumpRangePo;

/**
 * 流程跳转范围 Dao接口
 */
public interface BpmDefineJumpRangeDao extends IDao<String, BpmDefineJumpRangePo> {}
