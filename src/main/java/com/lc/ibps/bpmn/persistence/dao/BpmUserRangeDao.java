package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.bpmn.persistence.entity.BpmUserRangePo;

/**
 * 自定义人员范围 Dao接口
 */
public interface BpmUserRangeDao extends IDao<String, BpmUserRangePo> {}
