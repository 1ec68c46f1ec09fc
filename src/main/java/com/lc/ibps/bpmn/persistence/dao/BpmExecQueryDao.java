package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmExecPo;

import java.util.List;

/**
 * <pre>
 * 描述：流程节点执行 查询Dao接口
 * </pre>
 */
public interface BpmExecQueryDao extends IQueryDao<String, BpmExecPo> {

	/**
	 * 实例某节点的执行，状态为空时不限状态，按开始时间倒序
	 */
	List<BpmExecPo> findByInstNodeStatus(String procInstId, String nodeId, Short status);

	/**
	 * 实例的执行，状态为空时不限状态，按开始时间倒序
	 */
	List<BpmExecPo> findByInstStatus(String procInstId, Short status);

	/**
	 * 实例中父流程实例不为0（属于子流程）的执行
	 */
	List<BpmExecPo> findByInstNotZero(String procInstId);

	/**
	 * 来源执行为 pId 的执行（后续执行）
	 */
	List<BpmExecPo> findByPId(String pId);

	/**
	 * 任务的最近一次执行
	 */
	BpmExecPo getByTaskId(String taskId);

	/**
	 * 任务某状态的最近一次执行，状态为空时不限状态
	 */
	BpmExecPo getByTaskId(String taskId, Short status);

	/**
	 * 实例的初始执行（来源执行为0）
	 */
	BpmExecPo getInit(String instId);
}
