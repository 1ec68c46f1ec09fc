package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskChangePo;

/**
 * 任务转办 查询Dao接口
 */
public interface BpmTaskChangeQueryDao extends IQueryDao<String, BpmTaskChangePo> {
}
