package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskChangePo;

/**
 * 任务转办 Dao接口
 */
public interface BpmTaskChangeDao extends IDao<String, BpmTaskChangePo> {
}
