package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmFormFilterPo;

/**
 * 表单过滤 查询Dao接口
 */
public interface BpmFormFilterQueryDao extends IQueryDao<String, BpmFormFilterPo> {}
