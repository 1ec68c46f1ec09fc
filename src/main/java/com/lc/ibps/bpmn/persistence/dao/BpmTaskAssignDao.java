package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskAssignPo;

/**
 * 任务候选人 Dao接口
 */
public interface BpmTaskAssignDao extends IDao<String, BpmTaskAssignPo> {
}
