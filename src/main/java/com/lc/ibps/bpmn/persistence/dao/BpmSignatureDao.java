package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.bpmn.persistence.entity.BpmSignaturePo;

/**
 * 签署设置 Dao接口
 */
public interface BpmSignatureDao extends IDao<String, BpmSignaturePo> {}
