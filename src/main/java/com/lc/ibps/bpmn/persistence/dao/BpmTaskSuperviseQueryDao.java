package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSupervisePo;

/**
 * <pre>
 * 描述：督办设置 查询Dao接口
 * </pre>
 */
public interface BpmTaskSuperviseQueryDao extends IQueryDao<String, BpmTaskSupervisePo> {
}
