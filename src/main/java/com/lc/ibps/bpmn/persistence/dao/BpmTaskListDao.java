package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskListPo;

/**
 * 业务任务数据 Dao接口
 */
public interface BpmTaskListDao extends IDao<String, BpmTaskListPo> {
}
