package com.lc.ibps.bpmn.repository;

import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.domain.BpmTaskReminder;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskReminderPo;

import java.util.List;

/**
 * 任务催办 仓库接口
 */
public interface BpmTaskReminderRepository extends IRepository<String, BpmTaskReminderPo, BpmTaskReminder> {

	/**
	 * 流程定义的全部催办（含督办设置与督办人）
	 */
	List<BpmTaskReminderPo> findByDefId(String defId);

	/**
	 * 流程定义某节点的催办（含督办设置与督办人）；节点为空时为全部催办
	 */
	List<BpmTaskReminderPo> findByDefIdAndNodeId(String defId, String nodeId);
}
