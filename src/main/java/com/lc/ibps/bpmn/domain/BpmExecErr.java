/*
 * Builds and stores records of process-engine operations that failed or were queued for
 * asynchronous execution, such as starting an instance or finishing one or more tasks. Each build
 * method takes the failed command or task ids together with the exception and the target status.
 * It resolves flow, node and instance details from objects cached in the command or from the
 * repositories, and serialises the caller's context and command options to JSON in an attached
 * parameters record. It reuses the id of an existing record held in the preceding status. The
 * create and delete overrides keep parameters rows in step with main rows by exec id.
 * recoverExecStatus moves rows stuck in RUNNING to a given status and notifies each creator.
 */
package com.lc.ibps.bpmn.domain;

import com.google.common.base.Throwables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.ExceptionUtil;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.bpmn.api.cmd.ProcInstCmd;
import com.lc.ibps.bpmn.api.cmd.TaskFinishCmd;
import com.lc.ibps.bpmn.api.constant.NodeStatus;
import com.lc.ibps.bpmn.api.constant.TemplateType;
import com.lc.ibps.bpmn.api.constant.TemplateVar;
import com.lc.ibps.bpmn.api.define.IBpmDefineReader;
import com.lc.ibps.bpmn.api.model.define.IBpmProcDefine;
import com.lc.ibps.bpmn.api.model.define.IBpmProcExtendDefine;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.api.model.task.IBpmTask;
import com.lc.ibps.bpmn.cmd.IbpsProcInstCmd;
import com.lc.ibps.bpmn.cmd.IbpsTaskFinishCmd;
import com.lc.ibps.bpmn.constants.BpmnAsyncStatus;
import com.lc.ibps.bpmn.persistence.dao.BpmExecErrDao;
import com.lc.ibps.bpmn.persistence.dao.BpmExecErrQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;
import com.lc.ibps.bpmn.persistence.entity.BpmExecErrPo;
import com.lc.ibps.bpmn.persistence.entity.BpmExecParamsPo;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.repository.BpmDefineRepository;
import com.lc.ibps.bpmn.repository.BpmExecErrRepository;
import com.lc.ibps.bpmn.repository.BpmExecParamsRepository;
import com.lc.ibps.bpmn.repository.BpmInstRepository;
import com.lc.ibps.bpmn.repository.BpmTaskRepository;
import com.lc.ibps.bpmn.utils.BpmCmdVariableUtil;
import com.lc.ibps.cloud.message.util.MessageQueueProductorUtil;
import com.lc.ibps.cloud.mq.core.constants.ContentType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class BpmExecErr extends AbstractDomain<String, BpmExecErrPo> {

    private static final long serialVersionUID = -5611322902897663071L;

    /**
     * Collaborators are set by the setter-injection methods below; they stay null if this class is
     * built outside the Spring container.
     */
    private BpmExecErrDao bpmExecErrDao;
    private BpmExecErrRepository bpmExecErrRepository;
    private BpmExecErrQueryDao bpmExecErrQueryDao;
    private BpmDefineRepository bpmDefineRepository;
    private IBpmDefineReader bpmDefineReader;
    private BpmInstRepository bpmInstRepository;
    private BpmTaskRepository bpmTaskRepository;
    private BpmExecParams bpmExecParams;

    /**
     * Comma-separated message types used only by recoverExecStatus, defaulting to inner; a blank
     * value turns the failure notifications off.
     */
    @Value("${auto.async.task.exec.message-type:inner}")
    private String messageType;

    @Autowired
    public void setBpmExecErrRepository(BpmExecErrRepository bpmExecErrRepository) {
        this.bpmExecErrRepository = bpmExecErrRepository;
    }

    @Autowired
    public void setBpmExecParams(BpmExecParams bpmExecParams) {
        this.bpmExecParams = bpmExecParams;
    }

    @Autowired
    public void setBpmExecErrDao(BpmExecErrDao bpmExecErrDao) {
        this.bpmExecErrDao = bpmExecErrDao;
    }

    @Autowired
    public void setBpmExecErrQueryDao(BpmExecErrQueryDao bpmExecErrQueryDao) {
        this.bpmExecErrQueryDao = bpmExecErrQueryDao;
    }

    @Autowired
    public void setBpmDefineRepository(BpmDefineRepository bpmDefineRepository) {
        this.bpmDefineRepository = bpmDefineRepository;
    }

    @Autowired
    public void setBpmDefineReader(IBpmDefineReader bpmDefineReader) {
        this.bpmDefineReader = bpmDefineReader;
    }

    @Autowired
    public void setBpmInstRepository(BpmInstRepository bpmInstRepository) {
        this.bpmInstRepository = bpmInstRepository;
    }

    @Autowired
    public void setBpmTaskRepository(BpmTaskRepository bpmTaskRepository) {
        this.bpmTaskRepository = bpmTaskRepository;
    }

    @Override
    protected void init() {
    }

    @Override
    public Class<BpmExecErrPo> getPoClass() {
        return BpmExecErrPo.class;
    }

    @Override
    protected IQueryDao<String, BpmExecErrPo> getInternalQueryDao() {
        return bpmExecErrQueryDao;
    }

    @Override
    protected IDao<String, BpmExecErrPo> getInternalDao() {
        return bpmExecErrDao;
    }

    /**
     * recoverExecStatus evicts the ids it bulk-updates from this cache so that later reads by id
     * do not return the status from before the update.
     */
    @Override
    public String getInternalCacheName() {
        return "ibps.bpm.running";
    }

    /**
     * Returns an unsaved record for an instance-level command, or for a failure of one. Its id is
     * the id of an earlier matching record if one exists, and null otherwise. Flow name and
     * definition id stay null when the definition is found neither by id nor by flow key.
     */
    public BpmExecErrPo buildBpmInstExecErrPo(String reqMethod, ProcInstCmd procInstCmd, Exception ex, BpmnAsyncStatus status, String actionType) {
        String id = null;

        // Looks up an earlier record for the same instance, request method and action type, held
        // in the status that precedes the requested one.
        id = createId(reqMethod, procInstCmd, status, actionType, id);

        String flowName = null;
        String procDefId = null;
        BpmDefinePo bpmDefine = null;
        // An explicit definition id takes precedence over the flow key; the key lookup is only
        // tried when the id is empty.
        if (StringUtil.isNotEmpty(procInstCmd.getProcDefId())) {
            bpmDefine = bpmDefineRepository.get(procInstCmd.getProcDefId());
        } else if (StringUtil.isNotEmpty(procInstCmd.getFlowKey())) {
            bpmDefine = bpmDefineRepository.getByDefKey(procInstCmd.getFlowKey(), false);
        }
        if (bpmDefine != null) {
            flowName = bpmDefine.getName();
            procDefId = bpmDefine.getDefId();
        }

        BpmInstPo inst = null;
        // procDefId is still null here when no definition was found, and processDef then decides
        // whether a subject can be derived.
        IBpmProcDefine<IBpmProcExtendDefine> processDef = bpmDefineReader.getBpmProcDefine(procDefId);
        String subject = procInstCmd.getSubject();
        // A subject supplied by the command is kept, and only a blank one is replaced by the
        // subject built from the definition.
        if (StringUtils.isBlank(subject) && processDef != null) {
            subject = bpmInstRepository.getSubject(processDef, procInstCmd, inst);
        }
        BpmExecErrPo tmpPo = new BpmExecErrPo();
        tmpPo.setId(id);
        tmpPo.setErrType(reqMethod);
        tmpPo.setProcDefId(procDefId);
        tmpPo.setFlowKey(procInstCmd.getFlowKey());
        tmpPo.setFlowName(flowName);
        tmpPo.setBusiDataId(procInstCmd.getBusinessKey());
        tmpPo.setSubject(subject);
        tmpPo.setActionType(actionType);
        tmpPo.setReqMethod(reqMethod);
        tmpPo.setProInstId(procInstCmd.getInstId());
        tmpPo.setVersion(String.valueOf(procInstCmd.getVersion()));
        tmpPo.setDestination(procInstCmd.getDestination());
        // Every new record starts with a repeat count of zero and the current user as both creator
        // and updater.
        tmpPo.setRepeatTimes(0);
        tmpPo.setStatus(status.getValue());
        tmpPo.setCreateBy(ContextUtil.getCurrentUserId());
        tmpPo.setUpdateBy(ContextUtil.getCurrentUserId());
        tmpPo.setRetMsg(createErrMsg(ex));

        // The parameters record is only attached here; createInternal or postCreateBatch links it
        // to the parent id when the record is saved.
        createParams(procInstCmd, tmpPo);

        return tmpPo;
    }

    /**
     * Sets up the "getByInstId" query with the previous status from BpmnAsyncStatus.preStatus, and
     * returns the found record's id or else the id passed in, which is null from
     * buildBpmInstExecErrPo.
     */
    private String createId(String reqMethod, ProcInstCmd procInstCmd, BpmnAsyncStatus status, String actionType, String id) {
        Map<String, Object> params = Maps.newHashMap();
        params.put("proInstId", procInstCmd.getInstId());
        params.put("errType", reqMethod);
        params.put("actionType", actionType);
        params.put("status", BpmnAsyncStatus.preStatus(status));
        BpmExecErrPo old = bpmExecErrQueryDao.getByKey("getByInstId", params);
        if (BeanUtils.isNotEmpty(old)) {
            id = old.getId();
        }
        return id;
    }

    /**
     * Business data is always stored. The account attribute and the params JSON are filled only
     * for IbpsProcInstCmd, so other command types get a parameters record that carries business
     * data alone.
     */
    private void createParams(ProcInstCmd procInstCmd, BpmExecErrPo tmpPo) {
        BpmExecParamsPo bpmExecParamsPo = new BpmExecParamsPo();
        tmpPo.setBpmExecParamsPo(bpmExecParamsPo);
        bpmExecParamsPo.setBusiData(procInstCmd.getBusData());

        if (procInstCmd instanceof IbpsProcInstCmd) {
            IbpsProcInstCmd cmd = (IbpsProcInstCmd) procInstCmd;
            // Linked maps keep insertion order, so the JSON keys come out in the order written
            // here.
            Map<String, Object> attrMap = Maps.newLinkedHashMap();
            attrMap.put("account", cmd.getCurAccount());
            tmpPo.setAttrData(JacksonUtil.toJsonString(attrMap));

            Map<String, Object> parametersMap = Maps.newLinkedHashMap();
            parametersMap.put("ip", cmd.getOptIp());
            parametersMap.put("curUser", cmd.getCurUser());
            parametersMap.put("curUserName", cmd.getCurUserName());
            parametersMap.put("curAccount", cmd.getCurAccount());
            parametersMap.put("version", cmd.getVersion());
            parametersMap.put("jumpType", cmd.getJumpType());
            // For instance commands the nodeUsers key holds the command's destination value.
            parametersMap.put("nodeUsers", cmd.getDestination());
            parametersMap.put("directHandlerSign", cmd.getDirectHandlerSign());
            parametersMap.put("backHandMode", cmd.getBackHandMode());
            parametersMap.put("formOptions", cmd.getFormOptions());
            parametersMap.put("dataSaveMode", cmd.getDataMode());
            // Variables and transit variables pass through BpmCmdVariableUtil.transferVars with
            // true before serialisation.
            parametersMap.put("variables", BpmCmdVariableUtil.transferVars(cmd.getVariables(), true));
            parametersMap.put("transitVars", BpmCmdVariableUtil.transferVars(cmd.getTransitVars(), true));
            bpmExecParamsPo.setParams(JacksonUtil.toJsonString(parametersMap));
        }
    }

    /**
     * Has two paths. With a single task id it reads the task and instance only from objects cached
     * in the command's keep or transit variables, and returns an empty list when no task is
     * cached. With a blank task id and an IbpsTaskFinishCmd, it loads each listed task and its
     * instance from the repositories and adds one record per task found.
     */
    public List<BpmExecErrPo> buildBpmTaskExecErrPo(String reqMethod, TaskFinishCmd taskCmd, Exception ex, BpmnAsyncStatus status) {
        List<BpmExecErrPo> list = Lists.newArrayList();

        String taskId = null;
        String instId = null;
        String procDefId = null;
        String nodeName = null;
        String flowKey = null;
        String flowName = null;
        String subject = null;
        String businessKey = null;
        if (StringUtils.isNotBlank(taskCmd.getTaskId())) {

            taskId = taskCmd.getTaskId();

            IBpmProcInst instance = null;
            IBpmProcInst transitInstance = (IBpmProcInst) taskCmd.getTransitVars("processInstance");
            IBpmProcInst keepInstance = (IBpmProcInst) taskCmd.getKeepVars("processInstance");
            // Keep variables win over transit variables: if both hold a processInstance, the keep
            // one is used; if only the transit one is set, it is used.
            instance = Optional.ofNullable(keepInstance).orElse(transitInstance);

            // The business key stays null when neither variable map holds an instance.
            if (instance != null) {
                businessKey = instance.getBizKey();
            }

            IBpmTask bpmTask = null;
            IBpmTask transitTask = (IBpmTask) taskCmd.getTransitVars("bpmTask_");
            IBpmTask keepTask = (IBpmTask) taskCmd.getKeepVars("bpmTask_");
            bpmTask = Optional.ofNullable(keepTask).orElse(transitTask);

            // A record is added only when a cached task exists, because node, flow and instance
            // details all come from it.
            if (bpmTask != null) {
                nodeName = bpmTask.getName();
                flowKey = bpmTask.getProcDefKey();
                flowName = bpmTask.getProcDefName();
                instId = bpmTask.getProcInstId();
                procDefId = bpmTask.getProcDefId();
                subject = bpmTask.getSubject();

                add(reqMethod, taskCmd, ex, status, list, taskId, instId, procDefId, nodeName, flowKey, flowName, subject, businessKey);
            }
        } else if (taskCmd instanceof IbpsTaskFinishCmd) {
            IbpsTaskFinishCmd cmd = (IbpsTaskFinishCmd) taskCmd;
            String taskIds = cmd.getTaskIds();
            if (StringUtils.isNotBlank(taskIds)) {
                // Ids are split on commas only, so callers pass them without surrounding spaces;
                // an id that matches no task is skipped.
                String[] taskIdArray = taskIds.split(",");
                for (String currentTaskId : taskIdArray) {
                    IBpmTask task = bpmTaskRepository.get(currentTaskId);
                    if (task != null) {
                        nodeName = task.getName();
                        flowKey = task.getProcDefKey();
                        flowName = task.getProcDefName();
                        instId = task.getProcInstId();
                        procDefId = task.getProcDefId();
                        subject = task.getSubject();
                        // Reset on each pass so that a task whose instance row is missing does not
                        // inherit the previous task's business key.
                        businessKey = null;
                        BpmInstPo bpmInstPo = bpmInstRepository.get(instId);
                        if (bpmInstPo != null) {
                            businessKey = bpmInstPo.getBizKey();
                        }

                        add(reqMethod, taskCmd, ex, status, list, currentTaskId, instId, procDefId, nodeName, flowKey, flowName, subject, businessKey);
                    }
                }
            }
        }

        // Runs on every path, including when no record was built, so the keep variables are
        // cleared once this method has read them.
        taskCmd.cleanKeepVars();

        return list;
    }

    /**
     * Fills a task-level record from the resolved values and from the command's action name,
     * opinion, destination, back-hand mode and version, then looks up a reusable id.
     */
    private void add(String reqMethod, TaskFinishCmd taskCmd, Exception ex, BpmnAsyncStatus status, List<BpmExecErrPo> list, String taskId, String instId, String procDefId, String nodeName, String flowKey,
            String flowName, String subject, String businessKey) {
        BpmExecErrPo tmpPo = new BpmExecErrPo();
        tmpPo.setErrType(reqMethod);
        tmpPo.setProcDefId(procDefId);
        tmpPo.setFlowKey(flowKey);
        tmpPo.setFlowName(flowName);
        tmpPo.setBusiDataId(businessKey);
        tmpPo.setSubject(subject);
        tmpPo.setActionType(taskCmd.getActionName());
        tmpPo.setReqMethod(reqMethod);
        tmpPo.setProInstId(instId);
        tmpPo.setTaskId(taskId);
        tmpPo.setNodeName(nodeName);
        tmpPo.setOpinion(taskCmd.getApprovalOpinion());
        tmpPo.setDestination(taskCmd.getDestination());
        tmpPo.setBackHandMode(taskCmd.getBackHandMode());
        tmpPo.setVersion(String.valueOf(taskCmd.getVersion()));
        tmpPo.setRepeatTimes(0);
        tmpPo.setStatus(status.getValue());
        tmpPo.setCreateBy(ContextUtil.getCurrentUserId());
        tmpPo.setUpdateBy(ContextUtil.getCurrentUserId());
        tmpPo.setRetMsg(createErrMsg(ex));
        createParams(taskCmd, tmpPo);

        // The record is appended before its id is looked up; the list holds the same object, so
        // the id set afterwards is still seen by the caller.
        list.add(tmpPo);
        createAndSetId(reqMethod, taskCmd.getActionName(), status, taskId, tmpPo);
    }

    /**
     * Runs the "getByTaskId" query keyed by task, request method, action type and previous status.
     * It sets the id only when a match exists, so a new record keeps a null id otherwise.
     */
    private void createAndSetId(String reqMethod, String actionType, BpmnAsyncStatus status, String taskId, BpmExecErrPo tmpPo) {
        Map<String, Object> params = Maps.newHashMap();
        params.put("taskId", taskId);
        params.put("errType", reqMethod);
        params.put("actionType", actionType);
        params.put("status", BpmnAsyncStatus.preStatus(status));
        BpmExecErrPo old = bpmExecErrQueryDao.getByKey("getByTaskId", params);
        if (BeanUtils.isNotEmpty(old)) {
            tmpPo.setId(old.getId());
        }
    }

    /**
     * Same split as the instance variant: business data always, attributes and params only for
     * IbpsTaskFinishCmd. Here nodeUsers comes from getNodeUsers and the opinion fields are
     * included.
     */
    private void createParams(TaskFinishCmd taskCmd, BpmExecErrPo tmpPo) {
        BpmExecParamsPo bpmExecParamsPo = new BpmExecParamsPo();
        tmpPo.setBpmExecParamsPo(bpmExecParamsPo);
        bpmExecParamsPo.setBusiData(taskCmd.getBusData());
        if (taskCmd instanceof IbpsTaskFinishCmd) {
            IbpsTaskFinishCmd cmd = (IbpsTaskFinishCmd) taskCmd;
            Map<String, Object> attrMap = Maps.newLinkedHashMap();
            attrMap.put("account", cmd.getCurAccount());
            tmpPo.setAttrData(JacksonUtil.toJsonString(attrMap));

            Map<String, Object> parametersMap = Maps.newLinkedHashMap();
            parametersMap.put("ip", cmd.getOptIp());
            parametersMap.put("curUser", cmd.getCurUser());
            parametersMap.put("curUserName", cmd.getCurUserName());
            parametersMap.put("curAccount", cmd.getCurAccount());
            parametersMap.put("skipFormValidation", cmd.isSkipFormValidation());
            parametersMap.put("actionAlias", cmd.getActionAlias());
            parametersMap.put("nodeUsers", cmd.getNodeUsers());
            parametersMap.put("triggerMultiInstance", cmd.getTriggerMultiInstance());
            parametersMap.put("triggerUsers", cmd.getTriggerUsers());
            parametersMap.put("version", cmd.getVersion());
            parametersMap.put("directHandlerSign", cmd.getDirectHandlerSign());
            parametersMap.put("formOptions", cmd.getFormOptions());
            parametersMap.put("opinionIdentity", cmd.getOpinionIdentity());
            parametersMap.put("approvalOpinion", cmd.getApprovalOpinion());
            parametersMap.put("dataSaveMode", cmd.getDataMode());
            parametersMap.put("variables", BpmCmdVariableUtil.transferVars(cmd.getVariables(), true));
            parametersMap.put("transitVars", BpmCmdVariableUtil.transferVars(cmd.getTransitVars(), true));
            bpmExecParamsPo.setParams(JacksonUtil.toJsonString(parametersMap));
        }
    }

    /**
     * Builds a record for an action known only by task id, taking flow data from the instance row.
     * It returns null when the task id is blank, the task is missing or its instance is missing,
     * so callers must check for null.
     */
    public BpmExecErrPo buildBpmExecErrPoByTaskId(String reqMethod, String actionType, String taskId, Exception ex, BpmnAsyncStatus status, boolean ignorePermission, String optIp) {

        BpmInstPo bpmInstPo = null;
        String nodeName = null;
        if (StringUtil.isNotBlank(taskId)) {
            BpmTaskPo bpmTaskPo = bpmTaskRepository.get(taskId);
            if (BeanUtils.isNotEmpty(bpmTaskPo)) {
                String bpmnInstanceId = bpmTaskPo.getBpmnInstId();

                nodeName = bpmTaskPo.getName();

                // The instance is looked up by the task's engine instance id, not by the instance
                // record id; the record's own id later becomes proInstId.
                bpmInstPo = bpmInstRepository.getByInstId(bpmnInstanceId);
            }
        }

        String procDefId = null;
        String procDefKey = null;
        String procDefName = null;
        String bizKey = null;
        String subject = null;
        String proInstId = null;

        if (BeanUtils.isNotEmpty(bpmInstPo)) {
            procDefId = bpmInstPo.getProcDefId();
            procDefKey = bpmInstPo.getProcDefKey();
            procDefName = bpmInstPo.getProcDefName();
            bizKey = bpmInstPo.getBizKey();
            subject = bpmInstPo.getSubject();
            proInstId = bpmInstPo.getId();

            BpmExecErrPo tmpPo = new BpmExecErrPo();
            tmpPo.setErrType(reqMethod);
            tmpPo.setProcDefId(procDefId);
            tmpPo.setFlowKey(procDefKey);
            tmpPo.setFlowName(procDefName);
            tmpPo.setBusiDataId(bizKey);
            tmpPo.setSubject(subject);
            tmpPo.setActionType(actionType);
            tmpPo.setReqMethod(reqMethod);
            tmpPo.setProInstId(proInstId);
            tmpPo.setTaskId(taskId);
            tmpPo.setNodeName(nodeName);
            // Version is fixed at "0" because no command is available on this path.
            tmpPo.setVersion("0");
            tmpPo.setRepeatTimes(0);
            tmpPo.setStatus(status.getValue());
            tmpPo.setCreateBy(ContextUtil.getCurrentUserId());
            tmpPo.setUpdateBy(ContextUtil.getCurrentUserId());
            tmpPo.setRetMsg(createErrMsg(ex));

            Map<String, Object> attrMap = Maps.newLinkedHashMap();
            attrMap.put("account", ContextUtil.getCurrentUserAccount());
            tmpPo.setAttrData(JacksonUtil.toJsonString(attrMap));

            // No business data is set on this path; the params hold only the caller's context and
            // the permission flag under the key as written.
            BpmExecParamsPo bpmExecParamsPo = new BpmExecParamsPo();
            tmpPo.setBpmExecParamsPo(bpmExecParamsPo);

            Map<String, Object> parametersMap = Maps.newLinkedHashMap();
            parametersMap.put("ip", optIp);
            parametersMap.put("curUser", ContextUtil.getCurrentUserId());
            parametersMap.put("curUserName", ContextUtil.getCurrentUserFullName());
            parametersMap.put("curAccount", ContextUtil.getCurrentUserAccount());
            parametersMap.put("takBpmPermissionIgnore_", ignorePermission);
            bpmExecParamsPo.setParams(JacksonUtil.toJsonString(parametersMap));

            // Applies the same reuse rule as task commands, so an earlier record in the previous
            // status keeps its id.
            createAndSetId(reqMethod, actionType, status, taskId, tmpPo);

            return tmpPo;
        }

        return null;
    }

    /**
     * Builds records for comma-separated task ids. For an existing task with an instance, a new
     * record is added; an existing task without an instance yields nothing. For a missing task, an
     * earlier record in the previous status is reused. Example: for "t1,t2" where only t1 exists,
     * the list holds a new record for t1 and, if one was stored, the updated earlier record for
     * t2.
     */
    public List<BpmExecErrPo> buildBpmExecErrPoByTaskIds(String reqMethod, String actionType, String taskIds, Exception ex, BpmnAsyncStatus status, String opinion, boolean ignorePermission, String optIp) {
        List<BpmExecErrPo> list = Lists.newArrayList();
        if (StringUtil.isNotBlank(taskIds)) {
            String[] taskIdArray = taskIds.split(",");
            for (String taskId : taskIdArray) {
                BpmTaskPo bpmTaskPo = bpmTaskRepository.get(taskId);

                if (BeanUtils.isNotEmpty(bpmTaskPo)) {

                    BpmInstPo bpmInstPo = null;
                    String nodeName = null;

                    String bpmnInstanceId = bpmTaskPo.getBpmnInstId();

                    nodeName = bpmTaskPo.getName();

                    bpmInstPo = bpmInstRepository.getByInstId(bpmnInstanceId);
                    if (BeanUtils.isNotEmpty(bpmInstPo)) {
                        add(reqMethod, actionType, ex, status, list, taskId, bpmInstPo, nodeName, opinion, ignorePermission, optIp);
                    }
                } else {
                    // 任务已不在（如终止流程删除了任务）：更新之前为它记下的记录
                    BpmExecErrPo old = bpmExecErrQueryDao.getByKey("getByTaskId", b().a("taskId", taskId).a("errType", reqMethod)
                            .a("actionType", actionType).a("status", BpmnAsyncStatus.preStatus(status)).p());
                    // The earlier record keeps all its other fields; only status and message
                    // change, and it keeps its id.
                    if (BeanUtils.isNotEmpty(old)) {
                        old.setStatus(status.getValue());
                        old.setRetMsg(createErrMsg(ex));
                        // Its stored parameters are reattached from BpmExecParamsRepository by the
                        // record id, so a later save carries them along.
                        old.setBpmExecParamsPo(AppUtil.getBean(BpmExecParamsRepository.class).getByMainId(old.getId()));
                        list.add(old);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Mirrors buildBpmExecErrPoByTaskId for one task of a batch, adding the opinion and appending
     * the record to the caller's list instead of returning it.
     */
    private void add(String reqMethod, String actionType, Exception ex, BpmnAsyncStatus status, List<BpmExecErrPo> list, String taskId, BpmInstPo bpmInstPo, String nodeName, String opinion, boolean ignorePermission, String optIp) {
        String procDefId = bpmInstPo.getProcDefId();
        String procDefKey = bpmInstPo.getProcDefKey();
        String procDefName = bpmInstPo.getProcDefName();
        String bizKey = bpmInstPo.getBizKey();
        String subject = bpmInstPo.getSubject();
        String proInstId = bpmInstPo.getId();

        BpmExecErrPo tmpPo = new BpmExecErrPo();
        tmpPo.setErrType(reqMethod);
        tmpPo.setProcDefId(procDefId);
        tmpPo.setFlowKey(procDefKey);
        tmpPo.setFlowName(procDefName);
        tmpPo.setBusiDataId(bizKey);
        tmpPo.setSubject(subject);
        tmpPo.setActionType(actionType);
        tmpPo.setReqMethod(reqMethod);
        tmpPo.setProInstId(proInstId);
        tmpPo.setTaskId(taskId);
        tmpPo.setNodeName(nodeName);
        tmpPo.setOpinion(opinion);
        tmpPo.setVersion("0");
        tmpPo.setRepeatTimes(0);
        tmpPo.setStatus(status.getValue());
        tmpPo.setCreateBy(ContextUtil.getCurrentUserId());
        tmpPo.setUpdateBy(ContextUtil.getCurrentUserId());
        tmpPo.setRetMsg(createErrMsg(ex));

        // Appended early: the setters below and the id lookup act on the same object, so the list
        // entry sees every change.
        list.add(tmpPo);

        Map<String, Object> attrMap = Maps.newLinkedHashMap();
        attrMap.put("account", ContextUtil.getCurrentUserAccount());
        tmpPo.setAttrData(JacksonUtil.toJsonString(attrMap));

        BpmExecParamsPo bpmExecParamsPo = new BpmExecParamsPo();
        tmpPo.setBpmExecParamsPo(bpmExecParamsPo);

        Map<String, Object> parametersMap = Maps.newLinkedHashMap();
        parametersMap.put("ip", optIp);
        parametersMap.put("curUser", ContextUtil.getCurrentUserId());
        parametersMap.put("curUserName", ContextUtil.getCurrentUserFullName());
        parametersMap.put("curAccount", ContextUtil.getCurrentUserAccount());
        parametersMap.put("takBpmPermissionIgnore_", ignorePermission);
        bpmExecParamsPo.setParams(JacksonUtil.toJsonString(parametersMap));

        createAndSetId(reqMethod, actionType, status, taskId, tmpPo);
    }

    /**
     * Removes the parameters rows of the deleted records by their main ids once the main rows are
     * removed.
     */
    @Override
    protected void removeByIdListInternal(List<String> ids) {
        super.removeByIdListInternal(ids);
        bpmExecParams.removeByMainIdList(ids);
    }

    /**
     * Deletes the single record's parameters row by its main id after the main row.
     */
    @Override
    protected void deleteInternal(String id) {
        super.deleteInternal(id);
        bpmExecParams.deleteByMainId(id);
    }

    /**
     * Reads each parent id after the parent batch is created and copies it to the attached
     * parameters record as exec id. Records without parameters are skipped, and no batch insert
     * runs when none have parameters.
     */
    @Override
    protected void postCreateBatch(List<BpmExecErrPo> ps) {
        super.postCreateBatch(ps);
        if (BeanUtils.isEmpty(ps)) {
            return;
        }
        List<BpmExecParamsPo> bpmExecParamsPos = Lists.newArrayList();
        for (BpmExecErrPo p : ps) {
            BpmExecParamsPo bpmExecParamsPo = p.getBpmExecParamsPo();
            if (Objects.nonNull(bpmExecParamsPo)) {
                bpmExecParamsPo.setExecId(p.getId());
                bpmExecParamsPos.add(bpmExecParamsPo);
            }
        }
        if (BeanUtils.isEmpty(bpmExecParamsPos)) {
            return;
        }
        bpmExecParams.createBatch(bpmExecParamsPos);
    }

    @Override
    protected void createInternal(BpmExecErrPo p) {
        // The parent is created first so its id is available as the exec id of the parameters
        // record.
        super.createInternal(p);
        BpmExecParamsPo bpmExecParamsPo = p.getBpmExecParamsPo();
        if (Objects.nonNull(bpmExecParamsPo)) {
            bpmExecParamsPo.setExecId(p.getId());
            bpmExecParams.create(bpmExecParamsPo);
        }
    }

    /**
     * Does nothing when recoverStatus is null or when findRecoverExecStatus returns no RUNNING
     * rows for the given time. Otherwise it runs the bulk update, evicts each found id from the
     * cache and, unless messageType is blank, reloads the rows and notifies each creator.
     */
    public void recoverExecStatus(Date last, BpmnAsyncStatus recoverStatus, String retMsg) {
        if (Objects.isNull(recoverStatus)) {
            return;
        }
        List<BpmExecErrPo> ps = bpmExecErrRepository.findRecoverExecStatus(BpmnAsyncStatus.RUNNING, last);
        if (BeanUtils.isEmpty(ps)) {
            return;
        }
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("Async task recover status successful by {}", ps.size());
        }
        // The bulk statement gets last, retMsg, RUNNING as targetStatus and the recovery status as
        // status; the empty list passes no entities, so the mapped statement alone decides which
        // rows change.
        update("updateByStayRunning",
                Lists.<BpmExecErrPo>newArrayList(),
                b()
                        .a("last", last)
                        .a("retMsg", retMsg)
                        .a("targetStatus", BpmnAsyncStatus.RUNNING.getValue())
                        .a("status", recoverStatus.getValue())
                        .p());
        List<String> ids = Lists.newArrayList();
        for (BpmExecErrPo p : ps) {
            // Evicted one by one because the bulk update changes rows without going through the
            // per-id cache.
            evict(p.getId());
            ids.add(p.getId());
        }
        if (StringUtil.isBlank(messageType)) {
            return;
        }
        // Reloaded by id so that the notifications read the rows as they are after the update.
        ps = bpmExecErrRepository.findByIds(ids);
        for (BpmExecErrPo p : ps) {
            // Each record notifies only its creator.
            List<String> receivers = new ArrayList<>();
            receivers.add(p.getCreateBy());
            Map<String, Object> vars = Maps.newHashMap();
            String baseUrl = AppUtil.getProperty(TemplateVar.BASE_URL.getKey());
            vars.put(TemplateVar.BASE_URL.getKey(), baseUrl);
            String wechatBaseUrl = AppUtil.getProperty(TemplateVar.WECHAT_BASE_URL.getKey());
            vars.put(TemplateVar.WECHAT_BASE_URL.getKey(), wechatBaseUrl);
            String dingTalkBaseUrl = AppUtil.getProperty(TemplateVar.DINGTALK_BASE_URL.getKey());
            vars.put(TemplateVar.DINGTALK_BASE_URL.getKey(), dingTalkBaseUrl);
            vars.put(TemplateVar.TASK_SUBJECT.getKey(), p.getSubject());
            vars.put(TemplateVar.CAUSE.getKey(), retMsg);
            vars.put(TemplateVar.TASK_ID.getKey(), p.getTaskId());
            // Known action keys are shown by their NodeStatus value; an unknown key is sent as the
            // raw action type.
            NodeStatus nodeStatus = NodeStatus.fromKey(p.getActionType());
            vars.put(TemplateVar.ACTION_NAME.getKey(), Objects.isNull(nodeStatus) ? p.getActionType() : nodeStatus.getValue());
            vars.put("style", "error");
            // One message goes out per configured type, so a value with two comma-separated types
            // sends two messages for each record.
            String[] aryType = messageType.split(",");
            for (String type : aryType) {
                // The content type is derived from the message type name, and every message uses
                // the approval-failure template with the variables built above.
                MessageQueueProductorUtil.send("-1", null, type, receivers, null, null, null, ContentType.getByMessageType(type).name(), TemplateType.BPMN_APPROVAL_FAILURE.getKey(), vars);
            }
        }

    }

    /**
     * Returns null when there is no exception. Otherwise it builds two labelled lines: the cause,
     * taken as the second element of ExceptionUtil.analysisCauseWithState, and then the full stack
     * trace from Throwables.getStackTraceAsString.
     */
    private String createErrMsg(Exception ex) {
        if (Objects.isNull(ex))
            return null;
        StringBuilder builder = new StringBuilder();
        builder.append("原因：").append(ExceptionUtil.analysisCauseWithState(ex).getSecond());
        builder.append("\n");
        builder.append("详情：").append(Throwables.getStackTraceAsString(ex));
        return builder.toString();
    }

    /**
     * Updates each given record with the mapped "retry" statement in one batch; the columns it
     * changes are set by that statement.
     */
    public void retry(List<BpmExecErrPo> bpmExecErrPos) {
        updateBatchByKey("retry", bpmExecErrPos);
    }
}
