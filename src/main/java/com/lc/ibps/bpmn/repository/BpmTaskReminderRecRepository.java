package com.lc.ibps.bpmn.repository;

import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.domain.BpmTaskReminderRec;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskReminderRecPo;

/**
 * 催办记录 仓库接口
 */
public interface BpmTaskReminderRecRepository extends IRepository<String, BpmTaskReminderRecPo, BpmTaskReminderRec> {
}
