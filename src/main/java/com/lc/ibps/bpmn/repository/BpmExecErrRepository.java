package com.lc.ibps.bpmn.repository;

import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.constants.BpmnAsyncStatus;
import com.lc.ibps.bpmn.domain.BpmExecErr;
import com.lc.ibps.bpmn.persistence.entity.BpmExecErrPo;

import java.util.Date;
import java.util.List;

/**
 * 节点执行错误信息
 */
public interface BpmExecErrRepository extends IRepository<String, BpmExecErrPo, BpmExecErr> {

    /**
     * 从节点错误信息中 获取一批 待恢复的异步 任务
     *
     * @param status
     * @param endTime
     * @return
     */
    List<BpmExecErrPo> findRecoverExecStatus(BpmnAsyncStatus status, Date endTime);

}
