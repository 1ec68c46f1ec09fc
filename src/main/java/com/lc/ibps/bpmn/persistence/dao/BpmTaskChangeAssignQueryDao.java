package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskChangeAssignPo;

/**
 * 任务转办接收人 查询Dao接口
 */
public interface BpmTaskChangeAssignQueryDao extends IQueryDao<String, BpmTaskChangeAssignPo> {
}
