package com.lc.ibps.bpmn.repository;

import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.domain.BpmTaskPendding;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPenddingPo;

import java.util.List;

/**
 * 待办数据 仓库接口
 */
public interface BpmTaskPenddingRepository extends IRepository<String, BpmTaskPenddingPo, BpmTaskPendding> {

	/**
	 * 待插入待办表的数据：运行中任务的每个候选人一行（待办表中已有的除外）
	 */
	List<BpmTaskPenddingPo> findTaskPendding();
}
