package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskAssignPo;

/**
 * 任务候选人 查询Dao接口
 */
public interface BpmTaskAssignQueryDao extends IQueryDao<String, BpmTaskAssignPo> {
}
