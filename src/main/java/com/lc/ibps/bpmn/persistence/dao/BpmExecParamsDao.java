package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.bpmn.persistence.entity.BpmExecParamsPo;

/**
 *
 * 执行参数 Dao接口
 * 
 */
public interface BpmExecParamsDao extends IDao<String, BpmExecParamsPo> {
}
