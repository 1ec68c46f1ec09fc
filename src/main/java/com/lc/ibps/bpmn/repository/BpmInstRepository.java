package com.lc.ibps.bpmn.repository;

import com.lc.ibps.api.base.page.Page;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.api.cmd.ProcInstCmd;
import com.lc.ibps.bpmn.api.model.define.IBpmProcDefine;
import com.lc.ibps.bpmn.api.model.define.IBpmProcExtendDefine;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.domain.BpmInst;
import com.lc.ibps.bpmn.model.statistics.RunningStatVO;
import com.lc.ibps.bpmn.persistence.entity.BpmInstHisPo;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskRevokablePo;

import java.util.List;
import java.util.Map;

/**
 *
 * 流程实例
 *
 *
 */
public interface BpmInstRepository extends IRepository<String, BpmInstPo, BpmInst> {

    String getSubject(IBpmProcDefine<IBpmProcExtendDefine> bpmDefinition, ProcInstCmd procInstCmd, BpmInstPo instPo);

    BpmInstPo getByInstId(String instId);

    BpmInstPo getBpmInstById(String id);

    BpmInstPo getHistoryById(String id);

    BpmInstPo getHistoryByInstId(String instId);

    /**
     * 获取某一用户审核过的流程
     *
     * @param userId 用户id
     * @return list
     */
    List<BpmInstPo> findByUserId(final String userId);

    /**
     * 获取某一用户及所在组与角色的参与审核过的流程
     *
     * @param userId 用户id
     * @param paging
     * @return list
     */
    List<BpmInstPo> queryByUserId(final String userId, Page paging);

    /**
     * 获取某一用户及所在组与角色的参与审核过的流程
     *
     * @param userId 用户id
     * @param queryFilterBuilder
     * @return list
     */
    List<BpmInstPo> queryByUserId(final String userId, QueryFilter queryFilterBuilder);

    /**
     * 根据流程处理人和流程处理人及候选组Id获取办结的流程列表。<br>
     * 一般用于用户查询个人的办结流程，及组织、角色下的办结流程。
     *
     * @param userId  处理人Id
     * @param groupId 组织、角色
     * @return list
     */
    List<BpmInstPo> findByUserIdGroupList(final String userId, List<String> groupId);

    /**
     * 根据流程处理人和流程处理人及候选组Id获取办结的流程列表。<br>
     * 一般用于用户查询个人的办结流程，及组织、角色下的办结流程。
     *
     * @param userId        处理人Id
     * @param groupIdList   组织、角色
     * @param paging        分页
     * @return list
     */
    List<BpmInstPo> queryByUserIdGroupList(final String userId, List<String> groupIdList, Page paging);

    /**
     * 根据流程处理人和流程处理人及候选组Id获取办结的流程列表。<br>
     * 一般用于用户查询个人的办结流程，及组织、角色下的办结流程。
     *
     * @param userId             用户id
     * @param groupIdList        组织、角色
     * @param queryFilterBuilder 查询条件
     * @return list
     */
    List<BpmInstPo> queryByUserIdGroupList(final String userId, List<String> groupIdList, QueryFilter queryFilterBuilder);

    /**
     * 根据流程处理人和流程经办人获取办结的流程列表。<br>
     *
     * @param userId 处理人Id
     * @return list
     */
    List<BpmInstPo> findByAttendUserId(final String userId);

    /**
     * 根据流程处理人和流程经办人获取办结的流程列表。<br>
     *
     * @param userId 处理人Id
     * @param paging
     * @return list
     */
    List<BpmInstPo> queryByAttendUserId(final String userId, Page paging);

    /**
     * 根据流程处理人和流程经办人获取办结的流程列表。<br>
     *
     * @param userId             处理人Id
     * @param queryFilterBuilder 查询条件
     * @return list
     */
    List<BpmInstPo> queryByAttendUserId(final String userId, QueryFilter queryFilterBuilder);

    /**
     * 根据流程键获取正在运行的流程实例列表
     *
     * @param bpmDefKey 流程定义key
     * @return list
     */
    List<BpmInstPo> findByBpmnDefKey(String bpmDefKey);

    /**
     * 查询我发起的流程。
     *
     * @param userId             用户Id
     * @param queryFilterBuilder 查询条件
     * @return list
     */
    List<BpmInstPo> queryRequest(String userId, QueryFilter queryFilterBuilder);

    /**
     * Counts here use a boxed Integer, as do queryDraftsCount and queryRevokeIncludeSignCount. A
     * caller that unboxes one must allow for null, which the type permits.
     */
    Integer queryRequestCount(String userId, QueryFilter queryFilterBuilder);

    List<BpmInstPo> queryDrafts(String userId, QueryFilter queryFilterBuilder);

    Integer queryDraftsCount(String userId, QueryFilter queryFilterBuilder);

    //已办
    List<BpmInstPo> queryHandled(String userId, QueryFilter queryFilterBuilder);

    /**
     * 根据父级流程Id获取所有子流程数据
     *
     * @param parentId
     * @param recursion 是否递归
     * @return
     */
    List<BpmInstPo> findByParentId(String parentId, boolean recursion);

    /**
     * Returns only ids, and takes the same parent id and recursion flag as findByParentId above.
     */
    List<String> findIdsByParentId(String parentId, boolean recursion);

    /**
     * canSuper is a primitive boolean and cannot be null, while filter and userId can be.
     */
    List<BpmInstPo> query(QueryFilter filter, String userId, boolean canSuper);

    /**
     * 查询运行中的流程数据统计。
     *
     * @param queryFilterBuilder 查询条件
     * @param userId             用户Id
     * @return
     */
    List<RunningStatVO> queryRunningStat(QueryFilter queryFilterBuilder, String userId, boolean canSuper);

    /**
     * 判断删除集合中是否有正在运行中的流程实例
     *
     * @param queryFilterBuilder
     * @param userId
     * @param ids
     * @return
     */
    Map<String, Object> cannotDelete2(QueryFilter queryFilterBuilder, String userId, String... ids);


    /**
     * Because getTopBpmProcInst(IBpmProcInst) sits beside this method, a bare null argument is
     * ambiguous and will not compile. Cast it to choose an overload.
     */
    IBpmProcInst getTopBpmProcInst(String instId);

    IBpmProcInst getTopBpmProcInst(IBpmProcInst inst);

    /**
     * Likewise, findByDefId(String) and findByDefId(List<String>) make a bare null argument
     * ambiguous.
     */
    List<BpmInstPo> findByDefId(String defId);

    IBpmProcInst getHistoryByBizKey(String bizKey);

    IBpmProcInst getInfoByBizKey(String bizKey);

    /**
     * Both keys are plain Strings in the order defKey, bizKey, so swapping them still compiles.
     */
    IBpmProcInst getByDefKeyBizKey(String defKey, String bizKey);

    /**
     * 查询我发起可撤回的流程实例。
     *
     * @param userId             用户Id
     * @param queryFilterBuilder 查询条件
     * @return list
     */
    List<BpmInstPo> queryRevoke(String userId, QueryFilter queryFilterBuilder);

    /**
     * 我的可撤回的任务（包括加签任务）
     *
     * @param userId
     * @param queryFilterBuilder
     * @return
     */
    List<BpmTaskRevokablePo> queryRevokeIncludeSign(String userId, QueryFilter queryFilterBuilder);

    Integer queryRevokeIncludeSignCount(String userId, QueryFilter queryFilterBuilder);

    /**
     * 查询所有办结、结束办理、已办任务。
     *
     * @param queryFilterBuilder queryFilterBuilder
     * @param decorateWithTask decorateWithTask
     * @return
     */
    List<BpmTaskRevokablePo> queryRevokeInsts(String userId, QueryFilter queryFilterBuilder, boolean decorateWithTask);


    /**
     * 查询所有办结、结束办理、已办任，针对超管使用
     *
     * @param queryFilter
     * @return
     */
    Integer queryAllHandledCount(QueryFilter queryFilter);

    List<BpmInstPo> queryAllHandled(QueryFilter queryFilterBuilder);

    List<String> findInstIdsByIds(List<String> instIds);

    /**
     * <pre>
     * 根据流程键，获取最新有效版本
     * </pre>
     *
     * @param defKey
     * @param formal
     * @return
     */
    List<BpmInstPo> findByDefKeyFormal(String defKey, String formal);

    List<BpmInstPo> findByDefId(List<String> defId);

    /**
     * 根据父流程实例标识查询子流程实例
     *
     * @param parentId 父流程实例id
     * @return list
     */
    List<BpmInstPo> findByParentId(String parentId);


    /**
     * Each row is an untyped Map<String, Object>, so readers must cast the values they take out.
     * findCompletedIn7Days returns rows of the same shape.
     */
    List<Map<String, Object>> findRequestIn7Days(String userId);

    List<Map<String, Object>> findCompletedIn7Days(String userId);

    /**
     * The result is keyed by String, so ids repeated in instIdList can map to at most one entry,
     * since a Map holds one value per key.
     */
    Map<String, BpmInstPo> findByIdsAsMap(List<String> instIdList);


    /**
     * Turns a list of history records into the running-instance type, so callers can handle both
     * as one List<BpmInstPo>.
     */
    List<BpmInstPo> transFromHis(List<BpmInstHisPo> instHisPoList);

    void evictRevokable(String id);
}
