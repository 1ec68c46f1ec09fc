package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.bpmn.persistence.entity.BpmInstHisPo;

/**
 * <pre>
 * 描述：流程实例历史 Dao接口
 * </pre>
 */
public interface BpmInstHisDao extends IDao<String, BpmInstHisPo> {
}
