package com.lc.ibps.bpmn.repository;

import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.domain.BpmInstHis;
import com.lc.ibps.bpmn.model.statistics.DurationStatVO;
import com.lc.ibps.bpmn.model.statistics.EndStatVO;
import com.lc.ibps.bpmn.persistence.entity.BpmInstHisPo;

import java.util.List;

/**
 *
 * 流程实例历史
 *
 */
public interface BpmInstHisRepository extends IRepository<String, BpmInstHisPo, BpmInstHis> {

    /**
     * 根据子流程id，递归查处对应的流程定义ID
     *
     * @param id
     * @param isEnd
     * @return
     */
    String getDefIdByInst(String id, boolean isEnd);

    /**
     * This overload accepts only an instance id; there is no overload here that takes an
     * IBpmProcInst.
     */
    IBpmProcInst getTopBpmProcInst(String instId);

    /**
     * 根据父级流程Id获取所有子流程数据
     *
     * @param parentId
     * @param recursion 是否递归
     * @return
     */
    List<BpmInstHisPo> findByParentId(String parentId, boolean recursion);

    /**
     * Returns only ids, and takes the same parent id and recursion flag as findByParentId above.
     */
    List<String> findIdsByParentId(String parentId, boolean recursion);


    /**
     * 查询已结束的流程。
     *
     * @param userId             参与人
     * @param queryFilterBuilder 查询条件
     * @return list
     */
    List<EndStatVO> queryEndStat(QueryFilter queryFilterBuilder, String userId, boolean isSuper);


    /**
     * 带条件的查询流程实例列表
     *
     * @param queryFilterBuilder 查询条件
     * @return list
     */
    List<BpmInstHisPo> queryInstHis(QueryFilter queryFilterBuilder);


    /**
     * 根据流程实例id号查询流程实例列表
     *
     * @param defId id号
     * @return List
     */
    List<BpmInstHisPo> findByDefId(String defId);


    /**
     * 根据流程实例id号查询流程实例列表
     *
     * @param defIds        流程定义Id列表
     * @return
     */
    List<BpmInstHisPo> findByDefId(List<String> defIds);

    /**
     * 根据流程实例标识查询流程实例
     *
     * @param defKey 流程定义Key
     * @return List
     */
    List<BpmInstHisPo> findByDefKeyFormal(String defKey, String formal);

    BpmInstHisPo getByInstId(String instId);

    /**
     * 根据业务键查询流程实例
     *
     * @param bizKey 业务键
     * @return {@link BpmInstHisPo}
     */
    BpmInstHisPo getByBizKey(String bizKey);

    /**
     * 根据流程实例标识查询流程实例(查询所有版本的)
     *
     * @param defKey 流程定义Key
     * @return List
     */
    List<BpmInstHisPo> findByDefKey(String defKey);

    /**
     * 根据父流程实例标识查询子流程实例
     * @param parentId 父流程实例Id
     * @return list
     */
    List<BpmInstHisPo> findByParentId(String parentId);


    List<BpmInstHisPo> findMainNotClearDatas();


    /**
     * 根据持续时间筛选获取实例列表。
     *
     * @param minDuration    最小持续时间
     * @param maxDuration    最大持续时间
     * @param procDefNameKey {@link String} 流程定义名称或key。
     * @return
     */
    List<DurationStatVO> queryByDurationStat(String minDuration, String maxDuration, String procDefNameKey);

    //已完成
    Integer queryCompletedCount(String userId, QueryFilter queryFilterBuilder);

    //已完成
    List<BpmInstHisPo> queryCompleted(String userId, QueryFilter queryFilterBuilder);

    //结束办理
    List<BpmInstHisPo> queryEndHandled(String userId, QueryFilter queryFilterBuilder);

    /**
     * Returns a boxed Integer, like queryCompletedCount. A caller that unboxes it must allow for
     * null, which the type permits.
     */
    Integer queryEndHandledCount(String userId, QueryFilter queryFilterBuilder);

    /**
     * canSuper is a primitive boolean and cannot be left null, while filter and userId are
     * references and can be.
     */
    List<BpmInstHisPo> query(QueryFilter filter, String userId, boolean canSuper);
}
