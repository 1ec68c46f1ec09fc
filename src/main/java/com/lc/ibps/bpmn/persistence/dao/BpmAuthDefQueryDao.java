package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmAuthDefPo;

/**
 * 流程授权的定义 查询Dao接口
 */
public interface BpmAuthDefQueryDao extends IQueryDao<String, BpmAuthDefPo> {}
