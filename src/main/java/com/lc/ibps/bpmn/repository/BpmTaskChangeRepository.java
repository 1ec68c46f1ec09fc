package com.lc.ibps.bpmn.repository;

import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.domain.BpmTaskChange;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskChangePo;

import java.util.List;
import java.util.Map;

/**
 * 任务转办 仓库接口（读出的转办记录带接收人）
 */
public interface BpmTaskChangeRepository extends IRepository<String, BpmTaskChangePo, BpmTaskChange> {

	/** 这些任务中转办给用户且处于该状态的转办记录 */
	List<BpmTaskChangePo> queryExecutorRunningByUserId(String userId, String status, List<String> taskIds);

	/** 任务处于该状态的转办：原处理人-执行人（键 oid、id、employee） */
	List<Map<String, String>> findUserByTask(String taskId, String status);
}
