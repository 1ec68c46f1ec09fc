package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskRevokablePo;

/**
 * <pre> 
 * 描述：流程任务可撤回DAO接口
 * </pre>
 */
public interface BpmTaskRevokableDao extends IDao<String, BpmTaskRevokablePo> {
}
