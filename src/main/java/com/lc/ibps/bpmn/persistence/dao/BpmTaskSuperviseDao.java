package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSupervisePo;

/**
 * <pre>
 * 描述：督办设置 Dao接口
 * </pre>
 */
public interface BpmTaskSuperviseDao extends IDao<String, BpmTaskSupervisePo> {
}
