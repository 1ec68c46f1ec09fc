package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTrigerFlowPo;

/**
 * 触发流程 Dao接口
 */
public interface BpmTrigerFlowDao extends IDao<String, BpmTrigerFlowPo> {}
