package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;

/**
 * 流程任务 Dao接口
 */
public interface BpmTaskDao extends IDao<String, BpmTaskPo> {
}
