package com.lc.ibps.bpmn.repository;

import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;
import com.lc.ibps.bpmn.api.model.task.IBpmTask;
import com.lc.ibps.bpmn.domain.BpmExec;
import com.lc.ibps.bpmn.persistence.entity.BpmExecPo;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;

import java.util.List;

/**
 *
 * 执行管理
 *
 */
public interface BpmExecRepository extends IRepository<String, BpmExecPo, BpmExec> {
    List<BpmIdentity> findBpmIdentityById(String id);

    List<BpmExecPo> findBpmIdentityByIdNodeId(String instId, String nodeId);

    /**
     * 构建执行信息，这些信息是从任务节点里获取。
     *
     * <pre>
     *  流程实例Id
     *  执行Id
     *  节点Id
     *  审批历史Id
     *  历史父执行Id
     *  节点数
     *  节点类型
     *  所属流程定义Id
     *  任务Id
     *  当前节点Id
     *  当前任务Id
     *  所属流程Id
     *  步骤数
     *  父Id
     *  父执行Id
     *  步骤名称
     *  步骤开始时间
     *  步骤创建人
     * </pre>
     *
     * @param task       任务
     * @param parentExec 执行Po
     * @param superProcInstId 父流程实例Id
     * @return
     */
    BpmExecPo construct(IBpmTask task, BpmExecPo parentExec, String superProcInstId);

    /**
     * 构建执行信息，通过经过自动节点信息
     *
     * @param nodeDefine 在流程定义对象或者一般节点
     * @param task       任务对象
     * @param exec       执行对象
     * @param superProcInstId 父流程实例Id
     * @return
     */
    BpmExecPo constructByAutoNode(IBpmNodeDefine nodeDefine, IBpmTask task, BpmExecPo exec, String superProcInstId);

    /**
     * 构建执行信息，通过经过自动节点
     *
     * @param nodeDefine 在流程定义对象或者一般节点
     * @param inst       流程实例对象
     * @param exec       执行对象
     * @param superProcInstId 父流程实例Id
     * @return
     */
    BpmExecPo constructByAutoNode(IBpmNodeDefine nodeDefine, BpmInstPo inst, BpmExecPo exec, String superProcInstId);

    /**
     * 构建执行信息，通过经过自动节点
     *
     * @param nodeDefine 在流程定义对象或者一般节点
     * @param procDefId  流程定义Id
     * @param instId     实例Id
     * @param exec       执行对象
     * @param superProcInstId 父流程实例Id
     * @return
     */
    BpmExecPo constructByAutoNode(IBpmNodeDefine nodeDefine, String procDefId, String instId, BpmExecPo exec, String superProcInstId);


    /**
     * This form takes explicit instance and node ids plus a list, while the two-argument overloads
     * below start from a task id alone.
     */
    List<String> findBehandNodeIds(List<String> nodeIds, String procInstId, String nodeId, boolean includeSelf);

    List<String> findBehandTaskIds(List<String> taskIds, String procInstId, String nodeId, boolean includeSelf);

    List<String> findBehandExecIds(String procInstId, String nodeId, boolean includeSelf);

    List<String> findBehandNodeIds(String taskId, boolean includeSelf);

    List<String> findBehandTaskIds(String taskId, boolean includeSelf);

    List<String> findBehandExecIds(String taskId, boolean includeSelf);

    /**
     * 根据流程实例Id和开始节点查找执行实例
     *
     * @param instId
     * @param nodeId
     * @return
     */
    BpmExecPo getFirstByInstNodeStatus(String instId, String nodeId, Short status);

    /**
     * Status is a boxed Short, so an int literal such as 1 will not compile here; callers pass a
     * Short or cast with (short).
     */
    List<BpmExecPo> findByInstNodeStatus(String instId, String nodeId, Short status);

    List<BpmExecPo> findByInstStatus(String instId, Short status);

    /**
     * The annotation makes the build fail if IRepository ever stops declaring a matching
     * findByIds.
     */
    @Override
    List<BpmExecPo> findByIds(List<String> execIds);

    BpmExecPo getInit(String instId);

    BpmExecPo getByTaskId(String taskId);

    BpmExecPo getByTaskId(String taskId, Short status);

    BpmExecPo getPrevExec(String instId, String nodeId, Short status);

    BpmExecPo getPrevProcExec(String instId, String nodeId, Short status);

    BpmExecPo getPrevExec(String taskId, Short status);

    BpmExecPo getPrevProcExec(String taskId, Short status);

    List<BpmExecPo> findByPId(String execId);

    BpmExecPo getByProcInstIdNotZero(String procInstId);

    /**
     * Returns a primitive boolean, so callers need no null check.
     */
    boolean hasByProcInstIdZero(String procInstId);

    List<BpmExecPo> findPrevSignExec(String execId);

    List<BpmExecPo> findPrevSignExecs(List<String> execIds);

    List<BpmExecPo> findPrevSignExecByCurrentTaskId(String taskId);

    BpmExecPo getPrevExec(String execId);

    BpmExecPo getPrevExecIgnoreStatus(String execId);

    List<BpmExecPo> findBehandExecs(String execId);

    /**
     * 获取已完成的任务,并排序
     *
     * @param instId
     * @param taskId
     * @param nodeId
     * @param status
     * @return
     */
    BpmExecPo getPrevProcExec(String instId, String taskId, String nodeId, Short status);

    /**
     * 根据instIds查询Exec表
     *
     * @param execIds
     * @param sort
     * @return
     */
    List<BpmExecPo> findBehandExecs(List<String> execIds, String sort);


    /**
     * 根据节点Id获取执行历史数据。
     *
     * @param instId 实例Id。
     * @param nodeId 节点Id。
     * @return {@link BpmExecPo}。
     */
    BpmExecPo getByInstNodeStatus(String instId, String nodeId, Short status, String taskId);

}
