package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmApprovePo;

/**
 * 流程审批意见 查询 Dao接口
 */
public interface BpmApproveQueryDao extends IQueryDao<String, BpmApprovePo> {
}
