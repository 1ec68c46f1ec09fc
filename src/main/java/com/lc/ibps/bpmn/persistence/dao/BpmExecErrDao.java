package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.bpmn.persistence.entity.BpmExecErrPo;

/**
 * <pre>
 * 描述：流程执行错误 Dao接口
 * </pre>
 */
public interface BpmExecErrDao extends IDao<String, BpmExecErrPo> {
}
