package com.lc.ibps.bpmn.repository;

import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.domain.BpmTaskChangeAssign;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskChangeAssignPo;

import java.util.List;

/**
 * 任务转办接收人 仓库接口
 */
public interface BpmTaskChangeAssignRepository extends IRepository<String, BpmTaskChangeAssignPo, BpmTaskChangeAssign> {

	/** 这些转办记录的接收人 */
	List<BpmTaskChangeAssignPo> findByMainIds(List<String> changeIds);
}
