package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.bpmn.persistence.entity.BpmAuthDefPo;

/**
 * 流程授权的定义 Dao接口
 */
public interface BpmAuthDefDao extends IDao<String, BpmAuthDefPo> {}
