/*
 * Removes historical process instances together with their dependent records, updates their
 * category, and purges execution, supervision and reminder rows left behind by instances the
 * repository reports as not yet cleared. The public remove walks from an instance to the top of
 * its parent/child tree and cascades the removal over the ids found under it. It then deletes the
 * engine executions and the top record. Both removeTestInstByDefKey variants apply removal to
 * every instance whose formal flag is "N". clear collects per-instance delete statements in one
 * ordered map and passes the whole map to the MyBatis template provider in a single call.
 */
package com.lc.ibps.bpmn.domain;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.db.mybatis.MybatisTemplateProvider;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.api.constant.ProcInstStatus;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.persistence.dao.BpmInstHisDao;
import com.lc.ibps.bpmn.persistence.dao.BpmInstHisQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmInstHisPo;
import com.lc.ibps.bpmn.repository.BpmInstHisRepository;
import com.lc.ibps.bpmn.repository.BpmInstRepository;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 流程实例（历史）
 */
@Service
public class BpmInstHis extends AbstractDomain<String, BpmInstHisPo> {
    private static final long serialVersionUID = -4466467234854278090L;

    private BpmInstHisDao bpmInstHisDao;

    private BpmInstHisQueryDao bpmInstHisQueryDao;

    private BpmInstRepository bpmInstRepository;

    private BpmInstHisRepository bpmInstHisRepository;

    private ActExecution actExecution;

    /**
     * Executes the ordered statement map that clear assembles.
     */
    private MybatisTemplateProvider mybatisTemplateProvider;
    private BpmApprove bpmApproveDomain;
    private BpmTaskSign bpmTaskSignDomain;
    private BpmTaskChange bpmTaskChangeDomain;

    private BpmTaskList bpmTaskList;

    public BpmInstHis() {
    }

    @Autowired
    public void setBpmTaskList(BpmTaskList bpmTaskList) {
        this.bpmTaskList = bpmTaskList;
    }

    @Autowired
    public void setBpmApproveDomain(BpmApprove bpmApproveDomain) {
        this.bpmApproveDomain = bpmApproveDomain;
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
    public void setBpmInstHisDao(BpmInstHisDao bpmInstHisDao) {
        this.bpmInstHisDao = bpmInstHisDao;
    }

    @Autowired
    public void setBpmInstHisQueryDao(BpmInstHisQueryDao bpmInstHisQueryDao) {
        this.bpmInstHisQueryDao = bpmInstHisQueryDao;
    }

    @Autowired
    public void setBpmInstRepository(BpmInstRepository bpmInstRepository) {
        this.bpmInstRepository = bpmInstRepository;
    }

    @Autowired
    public void setBpmInstHisRepository(BpmInstHisRepository bpmInstHisRepository) {
        this.bpmInstHisRepository = bpmInstHisRepository;
    }

    @Autowired
    public void setActExecution(ActExecution actExecution) {
        this.actExecution = actExecution;
    }

    @Autowired
    public void setMybatisTemplateProvider(MybatisTemplateProvider mybatisTemplateProvider) {
        this.mybatisTemplateProvider = mybatisTemplateProvider;
    }

    @Override
    protected void init() {
    }

    @Override
    public Class<BpmInstHisPo> getPoClass() {
        return BpmInstHisPo.class;
    }

    @Override
    protected IDao<String, BpmInstHisPo> getInternalDao() {
        return this.bpmInstHisDao;
    }

    @Override
    protected IQueryDao<String, BpmInstHisPo> getInternalQueryDao() {
        return this.bpmInstHisQueryDao;
    }

    @Override
    public String getInternalCacheName() {
        return "ibps.bpm.running";
    }

    public void remove(String processInstId) {
        BpmInstHisPo inst = this.bpmInstHisRepository.get(processInstId);
        // An unknown id returns quietly, so repeated removal of the same id does nothing.
        if(BeanUtils.isEmpty(inst)){return;}

        // 如果是草稿状态，直接删除实例即可
        if(ProcInstStatus.STATUS_DRAFT.getKey().equals(inst.getStatus())){
            // Drafts take this branch, which deletes only the record itself, with no cascade and
            // no engine execution cleanup.
            super.delete(processInstId);
        }else{
            // 处理父子实例流程，
            IBpmProcInst topInstance = bpmInstHisRepository.getTopBpmProcInst(processInstId);

            //如果为空，获取实例本身
            if(BeanUtils.isEmpty(topInstance)){
                // An instance with no resolvable top is treated as its own top.
                topInstance = bpmInstHisRepository.get(processInstId);
            }

            if(BeanUtils.isEmpty(topInstance)){
                return;
            }
            String topInstId = topInstance.getId();
            String topBpmnInstId = topInstance.getBpmnInstId();

            //获取所有子流程实例ID
            List<String> instIdList = bpmInstHisRepository.findIdsByParentId(topInstId, true);
            // With an empty id list, only the top instance's execution and record are removed
            // below.
            if (BeanUtils.isNotEmpty(instIdList)) {
                //删除所有记录
                removeCascade(instIdList);

                //获取所有工作流实例ID
                List<String> bpmnInstList = bpmInstRepository.findInstIdsByIds(instIdList);

                // Engine instance ids are looked up through the running-instance repository using
                // the same ids that removeCascade just processed.
                actExecution.delByInstList(bpmnInstList);
            }

            // The top instance's engine execution and record are deleted here, after the cascade,
            // whether or not any child ids were found.
            actExecution.delete(topBpmnInstId);
            delete(topInstId);
        }

    }

    /**
     * 级联删除流程数据
     * @param instList
     */
    private void removeCascade(List<String> instList) {
        //删除实例的相关数据
        // 删除流程实例审批
        bpmApproveDomain.delHisByInstList(instList);
        // 删除任务前加签信息
        bpmTaskSignDomain.delByInst(instList);
        // 删除流程变更信息
        bpmTaskChangeDomain.delByInst(instList);

        //---------------------------删除待办列表数据-----------------------------------
        List<BpmInstHisPo> insts = bpmInstHisRepository.findByIds(instList);
        // The set makes each definition key go to the task list only once; for example, three
        // instances over two keys yield two keys.
        Set<String> defKeys = Sets.newHashSet();
        for(BpmInstHisPo inst:insts){
            // Null entries returned by findByIds are skipped, so they add no key.
            if (BeanUtils.isNotEmpty(inst)){
                defKeys.add(inst.getProcDefKey());
            }
        }
        if (BeanUtils.isNotEmpty(defKeys)){
            bpmTaskList.removeTestInstByDefKey(Lists.newArrayList(defKeys.iterator()));
        }
        //---------------------------删除待办列表数据-----------------------------------

        //删除实例本身
        removeByIdList(instList);
    }

    /**
     * 删除测试流程实例
     * @param defKey
     */
    public void removeTestInstByDefKey(String defKey) {
        List<BpmInstHisPo> hisList = bpmInstHisRepository.findByDefKeyFormal(defKey, "N");
        for (BpmInstHisPo instance : hisList) {
            // Each instance goes through the public remove, which reads the record again and
            // resolves its top instance before removing.
            remove(instance.getId());
        }
    }

    /**
     * 根据流程定义Id更新流程实例分类。
     * @param typeId
     * @param defIds
     */
    public void updateTypeIdByDefId(String typeId,List<String> defIds){
        List<String> ids=new ArrayList<String>();
        List<BpmInstHisPo> list=bpmInstHisRepository.findByDefId(defIds);
        for(BpmInstHisPo po:list){
            ids.add(po.getId());
        }
        //去重
        ids = new ArrayList<String>(new HashSet<String>(ids));

        // The deduplicated ids, typeId and defIds are handed to the named statement
        // updateTypeIdByDefId.
        super.update("updateTypeIdByDefId",ids,b().a("typeId", typeId).a("defIds", defIds).p());
    }

    /**
     * 清理未清理的流程实例的执行、督办及催办数据，
     * 按配置（auto.clear.bpm.oper.enabled）同时清理操作日志及通知数据
     */
    public void clear() {
        // Insertion order is kept so that the statements run in the order they were built.
        Map<String, List<Object[]>> sqls  = new LinkedHashMap<String, List<Object[]>>();
        // Operation logs and notifications are kept unless the property is present and true.
        boolean isClearOperDatas = AppUtil.getProperty("auto.clear.bpm.oper.enabled", Boolean.class, false);
        List<BpmInstHisPo> datas = bpmInstHisRepository.findMainNotClearDatas();
        for(BpmInstHisPo po:datas){
            // Every key contains the instance id in its SQL text, so statements built for
            // different instances do not overwrite one another.
            sqls.putAll(createClearSqlMaps(isClearOperDatas, po.getId()));
        }
        mybatisTemplateProvider.execute(sqls);
    }

    private Map<String, List<Object[]>> createClearSqlMaps(boolean isClearOperDatas, String instId){
        Map<String, List<Object[]>> sqls  = new LinkedHashMap<String, List<Object[]>>();
        // One shared empty argument list serves every statement, because the instance id is placed
        // directly in the SQL text.
        List<Object[]> args = new ArrayList<Object[]>();

        // For an instance id of 100 this yields " PROC_INST_ID_='100'", which is appended after
        // each WHERE.
        String instSql = StringUtil.build( " PROC_INST_ID_='", instId, "'");
        // 删除流程执行记录
        // 当流程实例被删除时，流程执行路径和流程运行数据被删除。
        String execIdSql = StringUtil.build("select id_ from ibps_bpm_exec where ", instSql);
        // The sequence rows must be deleted before sql4, because their subqueries select ids from
        // ibps_bpm_exec and would match nothing once those rows are gone.
        String sql3 = StringUtil.build("DELETE from ibps_bpm_exec_seq where SRC_EXEC_ID_ in (", execIdSql, ") or SRC_PROC_EXEC_ID_ in (", execIdSql,
                ") or TARGET_EXEC_ID_ in (", execIdSql, ")");
        sqls.put(sql3, args);

        String sql4 = StringUtil.build("DELETE from ibps_bpm_exec where ", instSql);
        sqls.put(sql4, args);

        // 删除督办记录
        String sql9 = StringUtil.build("DELETE from ibps_bpm_task_supervise_rec where ", instSql);
        sqls.put(sql9, args);
        // 删除催办记录
        String sql10 = StringUtil.build("DELETE from ibps_bpm_task_reminder_rec where ", instSql);
        sqls.put(sql10, args);

        // 是否可以清理相关操作数据
        if (isClearOperDatas) {
            // 删除任务操作数据
            String sql11 = StringUtil.build("DELETE from ibps_bpm_oper_log where ", instSql); // 操作日志
            sqls.put(sql11, args);
            // Receivers are removed before sql13, because this subquery selects notify ids from
            // ibps_bpm_oper_notify.
            String sql12 = StringUtil.build("DELETE from ibps_bpm_oper_notify_recer where NOTIFY_ID_ in (SELECT id_ from ibps_bpm_oper_notify where ", instSql,
                    ")"); // 通知接收人/抄送
            sqls.put(sql12, args);
            String sql13 = StringUtil.build("DELETE from ibps_bpm_oper_notify where ", instSql); // 通知
            sqls.put(sql13, args);
        }
        return sqls;
    }

    /**
     * 根据流程定义key删除测试实例
     * @param defKeys
     */
    public void removeTestInstByDefKey(List<String> defKeys) {
        for (String defKey : defKeys) {
            List<BpmInstHisPo> hisList = bpmInstHisRepository.findByDefKeyFormal(defKey, "N");
            for (BpmInstHisPo instance : hisList) {
                // Unlike the single-key variant, this calls the private overload, which neither
                // reloads the record nor resolves a parent/child tree.
                remove(instance);
            }
        }
    }

    /**
     * 删除流程实例
     * @param inst
     */
    private void remove(BpmInstHisPo inst) {
        String processInstId = inst.getId();
        // 草稿(没有任务，没有历史)流程直接删除
        if(ProcInstStatus.STATUS_DRAFT.getKey().equals(inst.getStatus())){
            // A draft has no tasks or history, so deleting the record is enough.
            super.delete(processInstId);
        }else{
            String topInstId=inst.getId();
            // The cascade covers only this one instance id and does not look up any children.
            removeCascade(Lists.newArrayList(topInstId));
            String topBpmnInstId = inst.getBpmnInstId();
            // The engine execution is deleted through the instance's bpmn id before the record
            // itself is deleted.
            actExecution.delete(topBpmnInstId);

            //删除实例本身
            delete(topInstId);
        }
    }


}
