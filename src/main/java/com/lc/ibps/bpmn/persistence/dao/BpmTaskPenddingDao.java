package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPenddingPo;

/**
 * <pre>
 * 描述：待办数据 Dao接口
 * </pre>
 */
public interface BpmTaskPenddingDao extends IDao<String, BpmTaskPenddingPo> {
}
