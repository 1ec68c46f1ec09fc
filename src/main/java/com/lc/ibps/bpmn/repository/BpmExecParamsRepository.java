/*
 * Declares a repository contract for execution parameter records, keyed by String, with one extra
 * lookup by main id.
 */
package com.lc.ibps.bpmn.repository;

import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.domain.BpmExecParams;
import com.lc.ibps.bpmn.persistence.entity.BpmExecParamsPo;

/**
 * 流程实例中节点跳转参数信息管理Repository。
 *
 *
 */
public interface BpmExecParamsRepository extends IRepository<String, BpmExecParamsPo, BpmExecParams> {
    /**
     * Returns one persistence record for the given main id, not a list.
     */
    BpmExecParamsPo getByMainId(String id);
}
