package com.lc.ibps.bpmn.repository;

import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.api.model.task.IBpmTask;
import com.lc.ibps.bpmn.domain.BpmTaskSign;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSignPo;

import java.util.List;

/**
 *
 * 任务会签
 *
 */
public interface BpmTaskSignRepository extends IRepository<String, BpmTaskSignPo, BpmTaskSign> {

    /**
     * <h3>功能描述: 获取未完成的任务</h3>
     * <h3>功能说明: </h3>
     *
     * @param task     节点任务
     * @param identity 执行人身份
     * @return 未完成的任务
     */
    BpmTaskSignPo getSignData(IBpmTask task, BpmIdentity identity);

    /**
     * <h3>功能描述: 获取最后的会签结果</h3>
     * <h3>功能说明: </h3>
     *
     * @param instId   流程实例Id
     * @param nodeId   节点Id
     * @return {@link BpmTaskSignPo} 最后的会签结果数据
     */
    BpmTaskSignPo getLastResult(String instId, String nodeId);

    /**
     * <h3>功能描述: 获取部分节点的投票历史</h3>
     * <h3>功能说明: </h3>
     *
     * @param instId   流程实例Id
     * @param nodeId   节点Id
     * @param taskId   任务Id
     * @return List<BpmTaskSignPo> 返回投票列表
     */
    List<BpmTaskSignPo> getVoteByInstNode(String instId, String nodeId, String taskId);

    /**
     * <h3>功能描述: 获取指定签署Idx的对象</h3>
     * <h3>功能说明: </h3>
     *
     * @param instId
     * @param nodeId
     * @param idx
     * @param taskId 任务ID
     * @return {@link BpmTaskSignPo}
     */
    BpmTaskSignPo getByInstNodeIdx(String instId, String nodeId, Integer idx, String taskId);

    /**
     * <h3>功能描述: 获取某一节点的最大签署Idx</h3>
     * <h3>功能说明: </h3>
     *
     * @param instId
     * @param nodeId
     * @param taskId 当前执行任务。
     * @return {@link Integer}.
     */
    Integer getMaxByInstNode(String instId, String nodeId, String taskId);

    /**
     * <h3>功能描述: 获取最后的会签结果</h3>
     * <h3>功能说明: </h3>
     *
     * @param instId
     * @param nodeId
     * @param taskId 当前执行任务。
     * @return 最后的会签结果数据
     */
    BpmTaskSignPo getLastResult(String instId, String nodeId, String taskId);

    /**
     * <h3>功能描述: 通过会签任务Id，获取唯一的对象</h3>
     * <h3>功能说明: </h3>
     *
     * @param taskId
     * @param idx
     * @return
     */
    BpmTaskSignPo getByTaskId(String taskId, Integer idx);

    /**
     * <h3>功能描述: 通过会签任务Id，获取唯一的对象</h3>
     * <h3>功能说明: </h3>
     *
     * @param taskId
     * @param userId
     * @return
     */
    BpmTaskSignPo getByTaskId(String taskId, String userId);

    /**
     * 获取签署批次下的未完成的任务列表
     *
     * @param batchId BatchId
     * @return
     */
    List<BpmTaskSignPo> findByBatch(String batchId);

    List<BpmTaskSignPo> findByTaskId(String taskId);

    /**
     * Takes task ids as a list. findByTaskId just above is the single-id form.
     */
    List<BpmTaskSignPo> findBatchByTaskIds(List<String> ids);

    /**
     * Despite the singular name, this takes a list of instance ids and returns every matching sign
     * record.
     */
    List<BpmTaskSignPo> findByInstId(List<String> instIds);

    /**
     * idx is a boxed Integer, so an int literal boxes directly here, unlike the Short status
     * parameters used elsewhere.
     */
    BpmTaskSignPo getByBatchIdx(String batchId, Integer idx);

    /**
     * 节点是否会签<br>
     *
     * @param nodeId
     * @return true 是
     * @return false 否
     */
    boolean isSign(String nodeId);
}
