package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmUserRangePo;

/**
 * 自定义人员范围 查询Dao接口
 */
public interface BpmUserRangeQueryDao extends IQueryDao<String, BpmUserRangePo> {}
