package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskChangeAssignPo;

/**
 * 任务转办接收人 Dao接口
 */
public interface BpmTaskChangeAssignDao extends IDao<String, BpmTaskChangeAssignPo> {
}
