package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmExecErrPo;

/**
 * <pre>
 * 描述：流程执行错误 查询Dao接口
 * </pre>
 */
public interface BpmExecErrQueryDao extends IQueryDao<String, BpmExecErrPo> {
}
