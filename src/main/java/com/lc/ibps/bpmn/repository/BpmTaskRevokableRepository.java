/*
 * Declares a String-keyed repository for BpmTaskRevokablePo records that extends the generic
 * IRepository with a task-id lookup and a filtered count.
 */
package com.lc.ibps.bpmn.repository;

import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.domain.BpmTaskRevokable;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskRevokablePo;

import java.util.List;

/**
 * <pre>
 * 描述：任务实例 对象Repository接口
 * </pre>
 */
public interface BpmTaskRevokableRepository extends IRepository<String, BpmTaskRevokablePo, BpmTaskRevokable> {

    /**
     * Returns a list, so one task id may match several records.
     */
    List<BpmTaskRevokablePo> findByTaskId(String taskId);

    /**
     * The count comes back as a boxed Integer, not an int.
     */
    Integer countByQueryFilter(String sqlKey, QueryFilter queryFilterBuilder);
}
