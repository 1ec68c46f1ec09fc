package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskReminderRecPo;

/**
 * <pre>
 * 描述：催办记录 查询Dao接口
 * </pre>
 */
public interface BpmTaskReminderRecQueryDao extends IQueryDao<String, BpmTaskReminderRecPo> {
}
