package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.bpmn.persistence.entity.BpmExecPo;

/**
 * 流程节点执行 Dao接口
 */
public interface BpmExecDao extends IDao<String, BpmExecPo> {
}
