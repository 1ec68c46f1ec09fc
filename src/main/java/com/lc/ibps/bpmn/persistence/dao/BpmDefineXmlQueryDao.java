package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmDefineXmlPo;

/**
 * 流程定义XML 查询Dao接口
 */
public interface BpmDefineXmlQueryDao extends IQueryDao<String, BpmDefineXmlPo> {
}
