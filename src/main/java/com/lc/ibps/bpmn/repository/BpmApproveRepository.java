package com.lc.ibps.bpmn.repository;

import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.domain.BpmApprove;
import com.lc.ibps.bpmn.persistence.entity.BpmApprovePo;

import java.util.List;

/**
 * 流程审批意见 仓储接口
 */
public interface BpmApproveRepository extends IRepository<String, BpmApprovePo, BpmApprove> {

	/**
	 * 流程实例的审批意见（运行中与已归档的），按创建时间排序
	 */
	List<BpmApprovePo> getByInstId(String instId);

	/**
	 * 任务最近的审批意见；status 为空时不限状态
	 */
	BpmApprovePo getByTaskId(String taskId, String status);
}
