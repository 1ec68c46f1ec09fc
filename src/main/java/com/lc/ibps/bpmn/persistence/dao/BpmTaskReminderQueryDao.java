package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskReminderPo;

/**
 * <pre>
 * 描述：任务催办 查询Dao接口
 * </pre>
 */
public interface BpmTaskReminderQueryDao extends IQueryDao<String, BpmTaskReminderPo> {
}
