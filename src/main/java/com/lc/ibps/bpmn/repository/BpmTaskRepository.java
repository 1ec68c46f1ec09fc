/*
 * The repository contract for process tasks. It provides single-task lookups, lookups by instance,
 * node, definition, parent and relation, and checks for candidates and locks. It also provides
 * several paged queries of a user's to-do work, each in a list form and a count form that must be
 * given the same filter. Many methods take groupMap, which maps each group type to comma-separated
 * group ids.
 */
package com.lc.ibps.bpmn.repository;

import com.lc.ibps.api.base.page.Page;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.domain.BpmTask;
import com.lc.ibps.bpmn.model.statistics.PandingStatVO;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.persistence.model.AuthorizeRightVo;

import java.util.List;
import java.util.Map;

/**
 * 流程任务 仓库接口；groupMap 为用户所在的组：组类型 -> 逗号分隔的组ID
 */
public interface BpmTaskRepository extends IRepository<String, BpmTaskPo, BpmTask> {

	/** 关联该任务的任务 */
	BpmTaskPo getByRelateTask(String relateTaskId);

	/** 用户的待办任务 */
	List<BpmTaskPo> findByUser(String userId, Map<String, String> groupMap);

	/**
	 * The same to-do set as findByUser, limited to one page.
	 */
	List<BpmTaskPo> queryByUser(String userId, Map<String, String> groupMap, Page page);

	/**
	 * Returns the total for the matching list query. Call it with the same filter used for the
	 * list so that paging numbers agree.
	 */
	Integer queryByUserCount(String userId, Map<String, String> groupMap, QueryFilter queryFilter);

	/**
	 * Uses a filter instead of a bare page. It pairs with the count method above.
	 */
	List<BpmTaskPo> queryByUser(String userId, Map<String, String> groupMap, QueryFilter queryFilter);

	/** 用户待办按流程定义的统计 */
	List<PandingStatVO> queryPendingStat(String userId, Map<String, String> groupMap, QueryFilter queryFilter);

	/** 实例（流程实例ID）某节点的任务 */
	List<BpmTaskPo> findByInstAndNode(String instId, String nodeId);

	/** 实例中用户（人员候选人）的任务 */
	List<BpmTaskPo> findByInstUser(String instId, String userId);

	/** 任务的候选人 */
	List<BpmIdentity> findIdentitysByTask(String taskId);

	/** 引擎实例中用户本人或其所在组的任务 */
	List<BpmTaskPo> findByInstUserGroup(String bpmnInstId, String userId, List<BpmIdentity> groupList);

	/** 任务的全部子孙任务 */
	List<BpmTaskPo> findChildsByTask(String taskId);

	/**
	 * Only the direct children of a task. findChildsByTask returns all descendants.
	 */
	List<BpmTaskPo> findByParent(String parentId);

	/** 任务查询（非超级用户只看有权限的流程） */
	List<BpmTaskPo> query(QueryFilter queryFilter, String curUser, boolean isSuper);

	/** 补充任务的操作权限和候选人 */
	List<BpmTaskPo> convertInfo(List<BpmTaskPo> list, Boolean hasActRight, Boolean hasRight, Map<String, AuthorizeRightVo> authorizeRightMap);

	/** 设置了催办的节点上的任务 */
	List<BpmTaskPo> findReminderTask();

	/**
	 * Tasks for several instance ids at once.
	 */
	List<BpmTaskPo> findByInst(List<String> instIds);

	/** 任务及其处理人 */
	BpmTaskPo getTaskId(String taskId);

	/**
	 * The single-instance form of findByInst.
	 */
	List<BpmTaskPo> findByInstId(String instId);

	/** 用户是否为任务的候选人（含组内成员） */
	boolean isCandidate(String taskId, String userId);

	/** 锁定人，未锁定为空串 */
	String isLock(String taskId);

	/** 被他人锁定时的锁定人，否则为空串 */
	String isLockByUserId(String taskId, String userId);

	/**
	 * Tasks for several definition ids at once.
	 */
	List<BpmTaskPo> findByDefId(List<String> defIds);

	/** 用户的待办（过滤条件含 assignee、groupMap） */
	List<BpmTaskPo> queryByUser(QueryFilter queryFilter);

	/**
	 * The count that goes with queryByUser(QueryFilter), given the same filter.
	 */
	Integer queryByUserCount(QueryFilter queryFilter);

	/** 经用户所在组分配的待办 */
	List<BpmTaskPo> queryByGroup(QueryFilter queryFilter);

	/**
	 * The count that goes with queryByGroup, given the same filter.
	 */
	Integer queryByGroupCount(QueryFilter queryFilter);

	/** 转办给用户的待办 */
	List<BpmTaskPo> queryByShift(QueryFilter queryFilter);

	/**
	 * The count that goes with queryByShift, given the same filter.
	 */
	Integer queryByShiftCount(QueryFilter queryFilter);

	/**
	 * Tasks of one definition that are on any of the listed nodes.
	 */
	List<BpmTaskPo> findByDefIdAndNodes(String defId, List<String> nodeIds);

	/**
	 * Matches by definition key, so tasks from every version of those definitions are included.
	 */
	List<BpmTaskPo> findByDefKey(List<String> defKeys);
}
