package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.bpmn.persistence.entity.BpmApprovePo;

/**
 * 流程审批意见 Dao接口
 */
public interface BpmApproveDao extends IDao<String, BpmApprovePo> {
}
