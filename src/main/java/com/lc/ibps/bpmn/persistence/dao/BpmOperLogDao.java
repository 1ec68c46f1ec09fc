package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.bpmn.persistence.entity.BpmOperLogPo;

/**
 * 流程操作日志 Dao接口
 */
public interface BpmOperLogDao extends IDao<String, BpmOperLogPo> {
}
