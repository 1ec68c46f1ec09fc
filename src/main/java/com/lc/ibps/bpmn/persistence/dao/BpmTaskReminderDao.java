package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskReminderPo;

/**
 * <pre>
 * 描述：任务催办 Dao接口
 * </pre>
 */
public interface BpmTaskReminderDao extends IDao<String, BpmTaskReminderPo> {
}
