package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSuperviseRecPo;

/**
 * <pre>
 * 描述：督办记录 Dao接口
 * </pre>
 */
public interface BpmTaskSuperviseRecDao extends IDao<String, BpmTaskSuperviseRecPo> {
}
