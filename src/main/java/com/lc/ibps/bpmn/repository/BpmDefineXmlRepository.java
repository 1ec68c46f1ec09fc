package com.lc.ibps.bpmn.repository;

import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.domain.BpmDefineXml;
import com.lc.ibps.bpmn.persistence.entity.BpmDefineXmlPo;

/**
 * 流程定义XML 仓库接口
 */
public interface BpmDefineXmlRepository extends IRepository<String, BpmDefineXmlPo, BpmDefineXml> {
}
