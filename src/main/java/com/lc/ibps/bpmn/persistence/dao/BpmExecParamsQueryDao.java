package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmExecParamsPo;

/**
 * <pre>
 * 描述：执行参数 Dao接口
 * </pre>
 */
public interface BpmExecParamsQueryDao extends IQueryDao<String, BpmExecParamsPo> {
}
