package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmSignaturePo;

/**
 * 签署设置 查询Dao接口
 */
public interface BpmSignatureQueryDao extends IQueryDao<String, BpmSignaturePo> {}
