package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.bpmn.persistence.entity.BpmExecSeqPo;

/**
 * 流程执行序列 Dao接口
 */
public interface BpmExecSeqDao extends IDao<String, BpmExecSeqPo> {
}
