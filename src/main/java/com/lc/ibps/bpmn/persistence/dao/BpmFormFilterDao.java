package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.bpmn.persistence.entity.BpmFormFilterPo;

/**
 * 表单过滤 Dao接口
 */
public interface BpmFormFilterDao extends IDao<String, BpmFormFilterPo> {}
