/*
 * Manages process instance records. Writes go through the two DAOs, reads through the repository,
 * and cached entries live under the "ibps.bpm.running" region. Deleting a draft removes only its
 * row. Deleting any other instance first resolves the top instance and its related instance ids.
 * It then clears approvals, task assignments, tasks, sign and change records, to-do entries and
 * the instance rows, and finally deletes the engine executions. Status updates write an operation
 * log only for suspend and resume. Forbidden flags and type ids are changed through named update
 * statements, and flow path simulation is handed to the flow path service.
 */
package com.lc.ibps.bpmn.domain;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.bpmn.api.constant.BpmOperTypeEnum;
import com.lc.ibps.bpmn.api.constant.ProcInstStatus;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.builder.BpmOperLogBuilder;
import com.lc.ibps.bpmn.persistence.dao.BpmInstDao;
import com.lc.ibps.bpmn.persistence.dao.BpmInstQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import com.lc.ibps.bpmn.persistence.entity.BpmOperLogPo;
import com.lc.ibps.bpmn.repository.BpmInstRepository;
import com.lc.ibps.bpmn.service.impl.BpmFlowPathServiceImpl;
import com.lc.ibps.bpmn.utils.BpmOperUtil;
import com.lc.ibps.bpmn.vo.FlowPathSimulationResultVo;
import com.lc.ibps.bpmn.vo.FlowPathSimulationVo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 流程实例
 */
@Service
public class BpmInst extends AbstractDomain<String, BpmInstPo> {

    private static final long serialVersionUID = 707280766242641295L;

    private BpmInstDao bpmInstDao;

    private BpmInstQueryDao bpmInstQueryDao;

    private BpmInstRepository bpmInstRepository;

    private ActExecution actExecutionDomain;

    private BpmApprove bpmApproveDomain;

    private BpmTaskAssign bpmTaskAssignDomain;

    private BpmTask bpmTaskDomain;

    private BpmTaskSign bpmTaskSignDomain;

    private BpmTaskChange bpmTaskChangeDomain;
    /**
     * Used only by flowPaths, which returns its build result unchanged.
     */
    private BpmFlowPathServiceImpl bpmFlowPathServiceImpl;

    /**
     * Used by removeCascade to clear to-do list data by the process definition keys of the deleted
     * instances.
     */
    private BpmTaskList bpmTaskList;

    public BpmInst() {
    }

    @Autowired
    public void setBpmTaskList(BpmTaskList bpmTaskList) {
        this.bpmTaskList = bpmTaskList;
    }

    @Autowired
    public void setBpmInstDao(BpmInstDao bpmInstDao) {
        this.bpmInstDao = bpmInstDao;
    }

    @Autowired
    public void setBpmInstQueryDao(BpmInstQueryDao bpmInstQueryDao) {
        this.bpmInstQueryDao = bpmInstQueryDao;
    }
    @Autowired
    public void setBpmInstRepository(BpmInstRepository bpmInstRepository) {
        this.bpmInstRepository = bpmInstRepository;
    }

    @Autowired
    public void setActExecutionDomain(ActExecution actExecutionDomain) {
        this.actExecutionDomain = actExecutionDomain;
    }

    @Autowired
    public void setBpmApproveDomain(BpmApprove bpmApproveDomain) {
        this.bpmApproveDomain = bpmApproveDomain;
    }

    @Autowired
    public void setBpmTaskAssignDomain(BpmTaskAssign bpmTaskAssignDomain) {
        this.bpmTaskAssignDomain = bpmTaskAssignDomain;
    }

    @Autowired
    public void setBpmTaskDomain(BpmTask bpmTaskDomain) {
        this.bpmTaskDomain = bpmTaskDomain;
    }

    @Autowired
    public void setBpmTaskSignDomain(BpmTaskSign bpmTaskSignDomain) {
        this.bpmTaskSignDomain = bpmTaskSignDomain;
    }

    @Autowired
    public void setBpmTaskChangeDomain(BpmTaskChange bpmTaskChangeDomain) {
        this.bpmTaskChangeDomain = bpmTaskChangeDomain;
    }

    @Autowired
    public void setBpmFlowPathServiceImpl(BpmFlowPathServiceImpl bpmFlowPathServiceImpl) {
        this.bpmFlowPathServiceImpl = bpmFlowPathServiceImpl;
    }

    @Override
    protected void init() {
    }

    @Override
    public Class<BpmInstPo> getPoClass() {
        return BpmInstPo.class;
    }

    @Override
    protected IDao<String, BpmInstPo> getInternalDao() {
        return this.bpmInstDao;
    }

    @Override
    protected IQueryDao<String, BpmInstPo> getInternalQueryDao() {
        return this.bpmInstQueryDao;
    }

    /**
     * Name of the cache region the base domain uses for these instances; evict below clears
     * entries in it.
     */
    @Override
    public String getInternalCacheName() {
        return "ibps.bpm.running";
    }

    /**
     * 删除流程实例
     * @param processInstId
     */
    public void remove(String processInstId) {
        // An id with no stored instance makes this a silent no-op.
        BpmInstPo inst = this.bpmInstRepository.get(processInstId);
        if(BeanUtils.isEmpty(inst)){return;}
        // 如果是草稿状态，直接删除实例即可
        if(ProcInstStatus.STATUS_DRAFT.getKey().equals(inst.getStatus())){
            // Draft instances skip the cascade, so no related records or engine executions are
            // deleted for them.
            super.delete(processInstId);
        }else{
            // 处理父子实例流程，
            IBpmProcInst topInstance = bpmInstRepository.getTopBpmProcInst(processInstId);
            // The top instance is used twice: its id selects the related instances, and its engine
            // instance id is deleted at the end.
            String topInstId = topInstance.getId();

            //获取所有子流程实例ID
            List<String> instIdList = bpmInstRepository.findIdsByParentId(topInstId, true);
            // When the repository returns no ids, only the top engine execution below is deleted
            // by this method.
            if (BeanUtils.isNotEmpty(instIdList)) {
                //获取所有工作流实例ID
                List<String> bpmnInstList = bpmInstQueryDao.findInstIdsByIds(instIdList);
                if (BeanUtils.isEmpty(bpmnInstList)) {
                    // Thrown before anything is deleted when none of the ids map to an engine
                    // instance id; the message lists the ids.
                    throw new BaseException(StateEnum.ERROR_BPMN_INSTANCE_FAILED_TO_FIND_DATA.getCode(), String.format(StateEnum.ERROR_BPMN_INSTANCE_FAILED_TO_FIND_DATA.getText(), Arrays.toString(instIdList.toArray())), Arrays.toString(instIdList.toArray()));
                }
                //删除所有记录
                removeCascade(instIdList);

                //删除工作流实体记录
                actExecutionDomain.delByInstList(bpmnInstList);
            }
            String topBpmnInstId = topInstance.getBpmnInstId();
            // The top engine execution is deleted last, separately from the list handled above.
            actExecutionDomain.delete(topBpmnInstId);
        }
    }

    /**
     * 删除流程相关数据及流程实例本身
     */
    private void removeCascade(List<String> instList){
        // 清除相关联的记录数据。
        // 删除流程实例审批
        bpmApproveDomain.delByInstList(instList);
        // 删除任务代理（当前正在执行，接收人拥有的代理）
        bpmTaskAssignDomain.delByInst(instList);

        // 删除流程任务（正在执行的任务）
        bpmTaskDomain.delByInst(instList);
        // 删除任务加签信息
        bpmTaskSignDomain.delByInst(instList);
        // Change records go with the other task data, before the instance rows they belong to are
        // removed.
        bpmTaskChangeDomain.delByInst(instList);
        //---------------------------删除待办列表数据-----------------------------------
        List<BpmInstPo> insts = bpmInstRepository.findByIds(instList);
        Set<String> defKeys = Sets.newHashSet();
        // Empty entries are skipped. The Set removes duplicate keys, so three instances of one
        // definition yield a single key.
        for(BpmInstPo inst:insts){
            if (BeanUtils.isNotEmpty(inst)){
                defKeys.add(inst.getProcDefKey());
            }
        }
        // bpmTaskList is called only when at least one definition key was found.
        if (BeanUtils.isNotEmpty(defKeys)){
            bpmTaskList.removeTestInstByDefKey(Lists.newArrayList(defKeys.iterator()));
        }
        //---------------------------删除待办列表数据-----------------------------------
        // 批量删除相关实例数据。
        removeByIdList(instList);
    }
    @Override
    protected void updateInternal(BpmInstPo entity) {
        String status = entity.getStatus();
        if(ProcInstStatus.STATUS_END.getKey().equals(status) || ProcInstStatus.STATUS_MANUAL_END.getKey().equals(status)){
            super.updateInternal(entity);
        }else{
            super.updateInternal(entity);
        }
    }

    /**
     * 根据作业流程实例ID和流程状态更新实例状态。<br>
     * 同时保存实例操作log
     * @param procInstId：流程实例Id
     * @param status:状态
     * @param currUserId
     * @param cause：备注
     */
    public void updateStatusByBpmnInstanceId(String procInstId,String status,String currUserId,String cause){
    	// The instance is looked up by engine instance id; if none matches, neither the status nor
    	// the log is written.
    	BpmInstPo po=bpmInstRepository.getByInstId(procInstId);
    	if(BeanUtils.isEmpty(po)){
    		return;
    	}
        // The named statement is keyed by the business id, while its parameters carry the engine
        // id and the new status.
        super.update("updateStatusByInstanceId", po.getId(), b().a("bpmnInstId", procInstId)
                .a("status", status).p());

        // procInstId is already the engine id, which is what saveInstanceLog looks up.
        saveLog(status, currUserId, cause, procInstId);
    }

    /**
     * 根据流程实例ID和流程状态更新实例状态。<br>
     * 同时保存实例操作log
     * @param processInstanceId：流程实例Id
     * @param status:状态
     * @param currUserId
     * @param cause：备注
     */
    public void updateStatusByInstanceId(String processInstanceId, String status,String currUserId, String cause) {
    	// If the id is unknown, updateStatusById returns quietly but the log step still runs, with
    	// a null engine id.
    	updateStatusById(processInstanceId, status);
        // The log is keyed by the engine instance id, so the business id is translated first.
        saveLog(status, currUserId, cause, getBpmnInstId(processInstanceId));
    }

    /**
     * 根据流程实例ID更新状态
     * @param id
     * @param status
     */
    private void updateStatusById(String id,String status){
    	BpmInstPo po = bpmInstRepository.get(id);
    	if(BeanUtils.isEmpty(po)){
    		return;
    	}
        // The base update runs with the business id as key and id plus status as parameters.
        super.update("updateStatusById", id, b().a("id", id).a("status", status).p());
    }



    /**
     * <pre>
     * 根据流程实例id及状态更新实例状态。
     * 同时保存实例操作log。
     * </pre>
     * @param instList
     * @param status
     * @param currUserId
     * @param cause
     */
    public void updateStatusByInstanceIds(List<String> instList, String status, String currUserId, String cause) {
        // A null or empty list does nothing.
        if(BeanUtils.isEmpty(instList)){return;}
        for (String processInstanceId : instList) {
	        // Each id is updated and logged on its own, so an unknown id skips only its own
	        // update.
	        updateStatusById(processInstanceId, status);
	        saveLog(status, currUserId, cause, getBpmnInstId(processInstanceId));
        }
    }

    /**
     * 流程实例对应的引擎流程实例ID（操作日志按它查实例）
     */
    private String getBpmnInstId(String id) {
        BpmInstPo po = bpmInstRepository.get(id);
        // Returns null when no instance exists for the id.
        return po == null ? null : po.getBpmnInstId();
    }

    /**
     * 保存操作信息
     * @param status
     * @param currUserId
     * @param cause
     * @param processInstanceId
     */
    private void saveLog(String status, String currUserId, String cause, String processInstanceId) {
        // Only the suspend and running statuses map to an operation type. Any other status, such
        // as end, leaves this null, and no log is written.
        BpmOperTypeEnum operType = null;
        // 暂停或恢复
        if (ProcInstStatus.STATUS_SUSPEND.getKey().equals(status)) {
            // 流程暂停
            operType = BpmOperTypeEnum.SUSPEND;
        } else if (ProcInstStatus.STATUS_RUNNING.getKey().equals(status)) {
            // 流程恢复
            operType = BpmOperTypeEnum.RECOVER;
        }
        // 办理记录
        if (null != operType) {
            saveInstanceLog(processInstanceId, operType, currUserId, cause);
        }
    }
    private void saveInstanceLog(String bpmnInstanceId, BpmOperTypeEnum operType, String curUser, String cause) {
        // The instance is read by engine id so the builder can fill the log from its fields.
        BpmInstPo instance = bpmInstRepository.getByInstId(bpmnInstanceId);
        BpmOperLogPo po = BpmOperLogBuilder.build(instance, operType, curUser);
        // A non-blank cause is appended in parentheses: content "X" with cause "late" becomes
        // "X(late)".
        if(StringUtil.isNotBlank(cause)){
            po.setContent(StringUtil.build(po.getContent(), "(", cause, ")"));
        }

        BpmOperUtil.createBpmOperLog(po);
    }

    /**
     * 获取Pos的ID的列表
     * @param list
     * @return
     */
	private List<String> getIds(List<BpmInstPo> list){
		// Keeps the order of the input list, one id per element.
		List<String> ids=new ArrayList<String>();
		for(BpmInstPo po:list){
			ids.add(po.getId());
		}
		return ids;
	}

    /**
     * 通过流程定义Key修改禁用流程的状态
     *
     * @param defKey
     * @param isForbidden
     */
	public void updForbiddenByDefKey(String defKey,Integer isForbidden){
		List<BpmInstPo> list = bpmInstRepository.findByBpmnDefKey(defKey);
		// The ids of all instances under the key are passed as the update's key argument, with
		// defKey and the flag as parameters.
		super.update("updForbiddenByDefKey", getIds(list), b().a("isForbidden", isForbidden).a("defKey", defKey).p());
    }


    /**
     * 通过流程实例ID修改禁用流程的状态
     *
     * @param instId
     * @param isForbidden
     */
	public void updForbiddenByInstId(String instId,Integer isForbidden){
		// The flag is updated by id without checking that the instance exists.
		super.update("updForbiddenByInstId", instId, b().a("isForbidden", isForbidden).a("id", instId).p());
    }


    /**
     * 删除测试流程实例
     * @param defKey
     */
    public void removeTestInstByDefKey(String defKey){
        // Each instance returned for the key with the "N" argument is deleted through
        // remove(String), which re-reads it and applies the draft rule.
        List<BpmInstPo> list = bpmInstRepository.findByDefKeyFormal(defKey, "N");
        for (BpmInstPo instance : list) {
            remove(instance.getId());
        }
    }

    /**
     * 直接删除实例，通过实例id删除
     *
     * @param ids
     */
    public void removeByIds(String[] ids) {
        // Null or empty input does nothing.
        if (BeanUtils.isNotEmpty(ids)) {
            for (String id : ids) {
                // 记录日志
                BpmOperUtil.saveInstLog(BpmOperTypeEnum.DROP_INST, ContextUtil.getCurrentUserId(), "", id);

                IBpmProcInst topInstance = bpmInstRepository.getTopBpmProcInst(id);
                String topInstId = topInstance.getId();
                //获取所有子流程实例ID
                List<String> instIdList = bpmInstRepository.findIdsByParentId(topInstId, true);
                if (BeanUtils.isNotEmpty(instIdList)) {
                    //获取所有工作流实例ID
                    List<String> bpmnInstList = bpmInstRepository.findInstIdsByIds(instIdList);

                    // 调用清除工作流处理（清除工作流数据）
                    actExecutionDomain.delByInstList(bpmnInstList);

                    removeCascade(instIdList);
                }
                String topBpmnInstId = topInstance.getBpmnInstId();
                // As in remove(String), the top engine execution is deleted even when no related
                // ids were found.
                actExecutionDomain.delete(topBpmnInstId);
            }
        }

    }

    /**
     * 取得流程实例中的数据并保存为历史
     * @param procInstId 流程实例id
     */
    public void createHistory(String procInstId) {
        BpmInstPo po = bpmInstRepository.get(procInstId);
        // A missing instance creates no history.
        if (BeanUtils.isNotEmpty(po)) {
            bpmInstDao.createHistory(po);
        }
    }

    /**
     * 更新流程定义关联的实例的分类id
     * @param typeId
     * @param defIds
     */
    public void updateTypeIdByDefId(String typeId, List<String> defIds) {
        List<BpmInstPo> list = bpmInstRepository.findByDefId(defIds);

        List<String> ids = getIds(list);

        // Ids of instances under the given definitions are the update key, while typeId and defIds
        // are the parameters.
        super.update("updateTypeIdByDefId", ids, b().a("typeId", typeId).a("defIds", defIds).p());
    }

    @Override
    public void delete(String pk) {
    	super.delete(pk);
    }

    @Override
    public void evict(String pk) {
        // Clears the entry for the key itself and every entry whose key starts with it.
        super.evict(pk);
        super.evictByKeyPrefix(pk);
    }

	public List<FlowPathSimulationResultVo> flowPaths(FlowPathSimulationVo flowPathSimulationVo) {
		return bpmFlowPathServiceImpl.build(flowPathSimulationVo);
	}

    /**
     * 根据流程定义key删除测试实例
     * @param defKeys
     */
    public void removeTestInstByDefKey(List<String> defKeys) {
        // Each definition key is handled in turn, and each instance is removed with the private
        // remove(BpmInstPo).
        for (String defKey : defKeys) {
            List<BpmInstPo> list = bpmInstRepository.findByDefKeyFormal(defKey, "N");
            for (BpmInstPo instance : list) {
                remove(instance);
            }
        }
    }

    /**
     * 删除流程实例
     * @param instance
     */
    private void remove(BpmInstPo instance) {
        // 草稿(没有任务，没有历史)流程直接删除
        if(ProcInstStatus.STATUS_DRAFT.getKey().equals(instance.getStatus())){
            // Drafts are deleted by id only, as in remove(String).
            super.delete(instance.getId());
        }else{
            // The instance itself is treated as the top instance, so the cascade covers only its
            // own id, and no parent or child lookup is done.
            String topInstId=instance.getId();
            removeCascade(Lists.newArrayList(topInstId));
            String topBpmnInstId = instance.getBpmnInstId();
            actExecutionDomain.delete(topBpmnInstId);
        }
    }


}
