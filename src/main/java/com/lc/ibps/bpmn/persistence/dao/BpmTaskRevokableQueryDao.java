package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskRevokablePo;

/**
 * <pre> 
 * 描述：流程任务可撤回查询DAO接口
 * </pre>
 */
public interface BpmTaskRevokableQueryDao extends IQueryDao<String, BpmTaskRevokablePo> {
}
