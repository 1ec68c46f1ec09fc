package com.lc.ibps.bpmn.repository;

import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.domain.BpmTaskSuperviseRec;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSuperviseRecPo;

/**
 * 督办记录 仓库接口
 */
public interface BpmTaskSuperviseRecRepository extends IRepository<String, BpmTaskSuperviseRecPo, BpmTaskSuperviseRec> {
}
