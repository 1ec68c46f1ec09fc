/*
 * Static helpers that turn a process-start request into an IbpsProcInstCmd and answer related
 * questions about process instances. Each getStartCmd overload resolves a definition and fills the
 * routing fields. It then calls isStarted to reject a business id that already has an instance,
 * and hands off to createCmd. createCmd attaches business data, either through setBusData and
 * getDatasaveType or by loading a stored record by id, plus operator, tenant and version. Start
 * variables come from getProcStartVars. The class has no fields, so all state travels in the cmd
 * and the services passed in. Other helpers strip key fields from copied form data, gather diagram
 * data, compute candidate users per node, flatten gateway outgoing nodes and find a definition
 * from a command.
 */
package com.lc.ibps.bpmn.utils;

import com.google.common.collect.Maps;
import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.api.base.model.User;
import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.persistence.vo.DataObjectVo;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.exception.NotRequiredI18nException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.ConvertUtil;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.MapUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.base.saas.context.TenantContext;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.bpmn.api.cmd.ProcInstCmd;
import com.lc.ibps.bpmn.api.constant.NodeType;
import com.lc.ibps.bpmn.api.constant.ProcInstStatus;
import com.lc.ibps.bpmn.api.context.BpmnContextUtil;
import com.lc.ibps.bpmn.api.define.IBpmDefineReader;
import com.lc.ibps.bpmn.api.exception.StartFlowException;
import com.lc.ibps.bpmn.api.identity.BpmIdentityExtractService;
import com.lc.ibps.bpmn.api.model.def.BpmDefLayout;
import com.lc.ibps.bpmn.api.model.define.IBpmDefine;
import com.lc.ibps.bpmn.api.model.define.IBpmProcDefine;
import com.lc.ibps.bpmn.api.model.define.IBpmProcExtendDefine;
import com.lc.ibps.bpmn.api.model.define.IBpmVariableDefine;
import com.lc.ibps.bpmn.api.model.form.FormCategory;
import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.api.model.image.BpmProcessStatusColor;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;
import com.lc.ibps.bpmn.api.model.node.IExtForm;
import com.lc.ibps.bpmn.api.model.node.ProcBoDefine;
import com.lc.ibps.bpmn.api.service.BpmBoService;
import com.lc.ibps.bpmn.api.service.BpmDefineService;
import com.lc.ibps.bpmn.api.service.BpmFormService;
import com.lc.ibps.bpmn.api.service.BpmIdentityService;
import com.lc.ibps.bpmn.api.service.DiagramService;
import com.lc.ibps.bpmn.cmd.IbpsProcInstCmd;
import com.lc.ibps.bpmn.cmd.IbpsTaskFinishCmd;
import com.lc.ibps.bpmn.core.model.var.BpmVariableDefine;
import com.lc.ibps.bpmn.model.define.BpmProcExtendDefine;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;
import com.lc.ibps.bpmn.persistence.entity.BpmInstHisPo;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import com.lc.ibps.bpmn.repository.BpmDefineRepository;
import com.lc.ibps.bpmn.repository.BpmInstHisRepository;
import com.lc.ibps.bpmn.repository.BpmInstRepository;
import com.lc.ibps.cloud.entity.APIRequest;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.utils.RequestUtil;
import com.lc.ibps.form.api.IBoDefService;
import com.lc.ibps.form.api.IBoInstanceService;
import com.lc.ibps.org.party.persistence.entity.PartyUserPo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.servlet.http.HttpServletRequest;

/**
 * @ClassName BpmInstUtil
 * @Description 流程实例相关工具类
 */
public class BpmInstUtil {

    /**
     * 获取流程启动信息<br>
     * <p>
     * 1.新增时为id赋新值<br>
     * 2.更新时直接将原有id进行回值<br>
     * </p>
     *
     * @param bpmDefineService bpm定义服务
     * @param bpmDefineReader  bpm定义读取器
     * @param bpmFormService   bpm表单服务
     * @param boInstanceService BO实例服务
     * @param httpRequest      http请求
     * @param request          请求
     * @return {@link IbpsProcInstCmd} 流程实例指令
     */
    public static IbpsProcInstCmd getStartCmd(BpmDefineService bpmDefineService, BpmInstRepository bpmInstRepository, IBpmDefineReader bpmDefineReader, BpmFormService bpmFormService, IBoInstanceService boInstanceService, HttpServletRequest httpRequest, APIRequest request, String defKey, String busData, String id) {
        // 判读是更新还是新增流程
        boolean upd = StringUtil.isNotBlank(id);
        // 新增的时候进行id的自动生成
        id = upd ? id : UniqueIdUtil.getId();

        // The definition is looked up by key, with false as the second argument. An empty result
        // stops the start before any command is built, and the key is used as the message
        // argument.
        IBpmDefine bpmDefine = bpmDefineService.getBpmDefinitionByDefKey(defKey, false);
        if (BeanUtils.isEmpty(bpmDefine)) {
            throw new BaseException(StateEnum.ERROR_BPMN_NOT_EXISTED_KEY.getCode(), String.format(StateEnum.ERROR_BPMN_NOT_EXISTED_KEY.getText(), defKey), defKey);
        }

        // 获取参数信息
        String jumpType = RequestUtil.getString(request, "jumpType", "common");
        // Routing comes from the API request. jumpType defaults to common and destination to an
        // empty string. nodeUsers has no default and is parsed by BpmIdentityUtil into a map of
        // identity lists keyed by string.
        String destination = RequestUtil.getString(request, "destination", "");
        String nodeUsers = RequestUtil.getString(request, "nodeUsers");
        Map<String, List<BpmIdentity>> specUserMap = BpmIdentityUtil.getBpmIdentity(nodeUsers);

        IbpsProcInstCmd cmd = new IbpsProcInstCmd();
        // The business key is either the caller's id or the one just generated. An update
        // therefore reuses the existing record id, and an add gets a fresh one.
        cmd.setBusinessKey(id);
        cmd.setFlowKey(defKey);
        cmd.setDestination(destination);
        cmd.setJumpType(jumpType);
        cmd.setNodeUsers(nodeUsers);

        // Fails if this defKey and business id already have an instance. The check only runs when
        // the bpm.instance.business-key.repeat property is false; its default is true.
        isStarted(bpmInstRepository, id, defKey);
        cmd.setDestination(destination);
        cmd.setNodeUsers(nodeUsers);

        // Version 0 is passed, and the business id doubles as busDataId. When busData is blank,
        // createCmd loads the stored record by this id instead.
        createCmd(bpmDefineReader, bpmFormService, boInstanceService, httpRequest, bpmDefine.getDefId(), 0, specUserMap, cmd, id, busData);

        // Null is passed for vars, so only the definition's declared variable list feeds the start
        // variables.
        cmd.setVariables(getProcStartVars(bpmDefineService, bpmDefine.getDefId(), null));

        // 是否后台业务bo数据
        BpmCmdVariableUtil.setIsSaveBusinessData(cmd, true);
        // 保存业务数据模式
        BpmCmdVariableUtil.setSaveBusinessDataMode(cmd, upd ? "default" : "add");

        // The returned cmd always asks for business data to be saved. The mode follows the id
        // argument: blank id gives mode add with a generated key, and a given id gives mode
        // default.
        return cmd;
    }

    /**
     * 获取流程启动信息
     *
     * @param bpmDefineService bpm定义服务
     * @param bpmDefineReader  bpm定义读取器
     * @param bpmFormService   bpm表单服务
     * @param boInstanceService BO实例服务
     * @param request          http请求
     * @param defKey
     * @param destination
     * @param nodeUsers
     * @param busData
     * @param extraArgs   附加参数，非空时不校验业务数据是否已启动流程
     * @return {@link IbpsProcInstCmd} 流程实例指令
     */
    public static IbpsProcInstCmd getStartCmd(BpmDefineService bpmDefineService, BpmInstRepository bpmInstRepository, IBpmDefineReader bpmDefineReader, BpmFormService bpmFormService, IBoInstanceService boInstanceService, HttpServletRequest request, String defKey, String destination, String nodeUsers, String busData, String id, Object... extraArgs) {
        // 判读是更新还是新增流程
        boolean upd = StringUtil.isNotBlank(id);
        // 新增的时候进行id的自动生成
        id = upd ? id : UniqueIdUtil.getId();

        // Same definition lookup as the overload above. Here destination and nodeUsers arrive as
        // arguments rather than request parameters, and jumpType is never set on the cmd.
        IBpmDefine bpmDefine = bpmDefineService.getBpmDefinitionByDefKey(defKey, false);
        if (BeanUtils.isEmpty(bpmDefine)) {
            throw new BaseException(StateEnum.ERROR_BPMN_NOT_EXISTED_KEY.getCode(), String.format(StateEnum.ERROR_BPMN_NOT_EXISTED_KEY.getText(), defKey), defKey);
        }

        // A blank nodeUsers becomes an empty JSON array. The identity parser then receives a list,
        // and the cmd stores [] rather than a blank value.
        if (StringUtil.isBlank(nodeUsers)) {
            nodeUsers = "[]";
        }
        Map<String, List<BpmIdentity>> specUserMap = BpmIdentityUtil.getBpmIdentity(nodeUsers);

        IbpsProcInstCmd cmd = new IbpsProcInstCmd();
        cmd.setFlowKey(defKey);
        cmd.setBusinessKey(id);
        // extraArgs is passed through to isStarted. Any non-empty extraArgs skips the
        // duplicate-instance check. For example, a caller passing one extra object can start the
        // same business id again even when repeats are disabled.
        isStarted(bpmInstRepository, id, defKey, extraArgs);
        cmd.setDestination(destination);
        cmd.setNodeUsers(nodeUsers);

        // As in the overload above, version is 0 and the business id also serves as the data id
        // for loading a stored record.
        createCmd(bpmDefineReader, bpmFormService, boInstanceService, request, bpmDefine.getDefId(), 0, specUserMap, cmd, id, busData);

        cmd.setVariables(getProcStartVars(bpmDefineService, bpmDefine.getDefId(), null));

        // 是否后台业务bo数据
        BpmCmdVariableUtil.setIsSaveBusinessData(cmd, true);
        // 保存业务数据模式
        BpmCmdVariableUtil.setSaveBusinessDataMode(cmd, upd ? "default" : "add");

        return cmd;
    }


    /**
     * 获取流程startCmd
     *
     * @param bpmDefineService 为流程服务的各种服务
     * @param bpmDefineReader  为流程服务的各种服务
     * @param bpmFormService   为流程服务的各种服务
     * @param boDefService     为流程服务的各种服务
     * @param boInstanceService 为流程服务的各种服务
     * @param request          http请求
     * @return
     */
    public static IbpsProcInstCmd getStartCmd(BpmDefineService bpmDefineService, BpmInstRepository bpmInstRepository, IBpmDefineReader bpmDefineReader, BpmFormService bpmFormService, IBoDefService boDefService, IBoInstanceService boInstanceService, HttpServletRequest httpRequest, APIRequest request) {

        /**
         * 分别为流程接口的defId参数 和 defKey参数 若都没有，则抛出异常
         */
        String defId = RequestUtil.getString(request, "defId");
        // Either defId or defKey must be supplied, and defId wins when both are present. Whichever
        // lookup succeeds fills in the other value, so the cmd carries both.
        String defKey = RequestUtil.getString(request, "defKey");

        /**
         * 先通过defId获取BpmDefine
         */
        IBpmDefine bpmDefine = null;
        if (StringUtil.isNotBlank(defId)) {
            bpmDefine = bpmDefineService.getBpmDefinitionByDefId(defId);
            if (BeanUtils.isEmpty(bpmDefine)) {
                throw new BaseException(StateEnum.ERROR_BPMN_DEFINITION_ID_DOES_NOT_EXIST.getCode(), String.format(StateEnum.ERROR_BPMN_DEFINITION_ID_DOES_NOT_EXIST.getText(), defId), defId);
            }
            // The requested defKey is replaced by the definition's own key, so a defKey that does
            // not match the defId is ignored.
            defKey = bpmDefine.getDefKey();
        }

        // Runs only when no defId was given. An unknown key raises a key-specific error, distinct
        // from the id error above.
        if (bpmDefine == null && StringUtil.isNotBlank(defKey)) {
            bpmDefine = bpmDefineService.getBpmDefinitionByDefKey(defKey, false);
            if (BeanUtils.isEmpty(bpmDefine)) {
                throw new BaseException(StateEnum.ERROR_BPMN_DEFINITION_KEY_DOES_NOT_EXIST.getCode(), String.format(StateEnum.ERROR_BPMN_DEFINITION_KEY_DOES_NOT_EXIST.getText(), defKey), defKey);
            }
            defId = bpmDefine.getDefId();
        }

        // The definition can still be empty here only when both defId and defKey were blank.
        if (BeanUtils.isEmpty(bpmDefine)) {
            throw new BaseException(StateEnum.ERROR_BPMN_PARAMS_ERRORS.getCode(),StateEnum.ERROR_BPMN_PARAMS_ERRORS.getText());
        }

        /**
         * 若bpmDefine存在，且其状态为挂起，则抛出异常
         */
        if (BeanUtils.isNotEmpty(bpmDefine) && "suspend".equals(bpmDefine.getStatus())) {
            // A definition whose status is suspend cannot start a new instance, and the error
            // carries the definition name.
            throw new BaseException(StateEnum.ERROR_BPMN_INSTANCE_HAS_BEEN_SUSPENDED.getCode(), String.format(StateEnum.ERROR_BPMN_INSTANCE_HAS_BEEN_SUSPENDED.getText(), bpmDefine.getName()), bpmDefine.getName());
        }

        /**
         * 初始化一些字段，包括：instId,version,jumpType,destination,nodeUsers
         */
        String instId = RequestUtil.getString(request, "proInstId");
        // version defaults to 0 and is copied onto the cmd by createCmd.
        int version = RequestUtil.getInt(request, "version", 0);
        String jumpType = RequestUtil.getString(request, "jumpType", "common");
        String destination = RequestUtil.getString(request, "destination", "");
        String nodeUsers = RequestUtil.getString(request, "nodeUsers");
        // startUser is optional. The cmd's start user and name are set only when PartyUtil returns
        // a user for that id; otherwise the value is ignored without error.
        String startUserId = RequestUtil.getString(request, "startUser");
        Map<String, List<BpmIdentity>> specUserMap = BpmIdentityUtil.getBpmIdentity(nodeUsers);

        IbpsProcInstCmd cmd = new IbpsProcInstCmd();
        cmd.setProcDefId(defId);
        cmd.setFlowKey(defKey);
        cmd.setDestination(destination);
        cmd.setJumpType(jumpType);
        cmd.setNodeUsers(nodeUsers);

        if (StringUtil.isNotBlank(startUserId)) {
            PartyUserPo startUser = PartyUtil.getUser(startUserId);
            if (BeanUtils.isNotEmpty(startUser)) {
                cmd.setStartUser(startUserId);
                cmd.setStartUserName(startUser.getName());
            }
        }

        // operateType starts as add and becomes update only when a draft instance is resumed. It
        // is the fallback save mode when the request supplies none.
        BpmInstPo bpmInst = null;
        String operateType = "add";
        if (StringUtil.isNotBlank(instId)) {
            // An existing instance id is accepted only if that instance is a draft; any other
            // status is an error. An id that matches no instance is still set on the cmd.
            bpmInst = bpmInstRepository.get(instId);
            if (BeanUtils.isNotEmpty(bpmInst)) {
                if (!ProcInstStatus.STATUS_DRAFT.getKey().equals(bpmInst.getStatus())) {
                    throw new BaseException(StateEnum.ERROR_BPMN_INST_ID_HAS_BEEN_EXISTED.getCode(), String.format(StateEnum.ERROR_BPMN_INST_ID_HAS_BEEN_EXISTED.getText(), instId), instId);
                }
            }
            cmd.setInstId(instId);
        }

        String busData = RequestUtil.getString(request, "data");
        /**
         * 业务相关ID
         */
        String busDataId = RequestUtil.getString(request, "dataId");

        // This is the request's explicit save mode. It may be replaced below when a primary-key
        // value is found in the posted data.
        String saveBusinessDataMode = RequestUtil.getString(request, "saveBusinessDataMode");

        // Runs before the business key is chosen. createCmd attaches data, form settings and
        // operator details but never sets the business key itself.
        createCmd(bpmDefineReader, bpmFormService, boInstanceService, httpRequest, defId, version, specUserMap, cmd, busDataId, busData);

        /**
         * 当流程实例为草稿，或者busData存在，而业务表单Id不存在的情况下
         *
         */
        if (BeanUtils.isNotEmpty(bpmInst)&&ProcInstStatus.STATUS_DRAFT.getKey().equals(bpmInst.getStatus())) {
            // Resuming a draft keeps the draft's original business key and switches the fallback
            // mode to update.
            cmd.setBusinessKey(bpmInst.getBizKey());
            operateType = "update";
        } else if (JacksonUtil.isNotEmpty(busData) && StringUtil.isBlank(busDataId)) {
            /**
             * 1.通过defId获取BpmProcessDef
             */
            IBpmProcDefine<BpmProcExtendDefine> bpmProcessDef = bpmDefineReader.getBpmProcDefine(defId);
            // Data was posted without a dataId. The key is then read from the primary-key field of
            // the BO bound to the process, unless that BO's save type is none.
            ProcBoDefine boDefine = bpmProcessDef.getBpmProcExtendDefine().getBoDefine();
            if (BeanUtils.isNotEmpty(boDefine) && !"none".equals(boDefine.getSaveType())) {
                String boKey = boDefine.getKey();
                APIResult<BoDefPo> boResult = boDefService.getByCode(boKey);
                if (boResult.isSuccess()) {
                    BoDefPo boDef = boResult.getData();
                    String pk = boDef.getPkAttr().getCode();
                    // pk is the code of the BO definition's primary-key attribute. For example,
                    // with pk code id and busData {"id":"42"}, pkValue is 42; it becomes the
                    // business key and the mode turns to upd.
                    String pkValue = JacksonUtil.getString(busData, pk);
                    // The duplicate-instance check runs on the value extracted from the posted
                    // data, against this defKey.
                    isStarted(bpmInstRepository, pkValue, defKey);
                    if (StringUtil.isNotBlank(pkValue)) {
                        cmd.setBusinessKey(pkValue);
                        saveBusinessDataMode = "upd";
                    } else {
                        // No primary-key value in the posted data means a new record, so a fresh
                        // key is generated.
                        cmd.setBusinessKey(UniqueIdUtil.getId());
                    }
                } else {
                    // If the BO definition cannot be fetched, the start continues with a generated
                    // key rather than failing.
                    cmd.setBusinessKey(UniqueIdUtil.getId());
                }
            } else {
                cmd.setBusinessKey(UniqueIdUtil.getId());
            }
        } else {
            // With no data and no dataId, a new key is generated. With a dataId, that id is
            // checked for an existing instance and then used as the business key.
            if (StringUtil.isBlank(busDataId)) {
                cmd.setBusinessKey(UniqueIdUtil.getId());
            } else {
                isStarted(bpmInstRepository, busDataId, defKey);
                cmd.setBusinessKey(busDataId);
            }
        }
        String vars = RequestUtil.getString(request, "vars");
        // vars is a JSON string from the request. It is converted to a map and combined with the
        // definition's variable list by BpmCmdVariableUtil.setGlobalVariable.
        cmd.setVariables(getProcStartVars(bpmDefineService, defId, vars));

        String isSaveBusinessDataStr = RequestUtil.getString(request, "isSaveBusinessData");
        // An absent isSaveBusinessData stays null rather than false, leaving the default to
        // BpmCmdVariableUtil. Any other text goes through Boolean.valueOf, so only true, in any
        // letter case, yields true.
        Boolean isSaveBusinessData = BeanUtils.isEmpty(isSaveBusinessDataStr) ? null : Boolean.valueOf(isSaveBusinessDataStr);

        // 是否保存业务数据
        BpmCmdVariableUtil.setIsSaveBusinessData(cmd, isSaveBusinessData);
        // [新增|默认|追加]模式
        BpmCmdVariableUtil.setSaveBusinessDataMode(cmd, StringUtil.isBlank(saveBusinessDataMode) ? operateType : saveBusinessDataMode);

        // Reads back the flag the cmd actually holds after BpmCmdVariableUtil has applied it. A
        // missing or non-convertible value counts as false.
        Object objValue = cmd.getVariable(BpmCmdVariableUtil.IS_SAVE_BUSINESS_DATA);
        objValue = Optional.ofNullable(objValue).orElse(Boolean.FALSE);

        Boolean booleanValue = ConvertUtil.convertValueIfNecessary(objValue, Boolean.class);
        booleanValue = Optional.ofNullable(booleanValue).orElse(false);

        // If data is not being saved, a dataId is required. For example, isSaveBusinessData=false
        // with no dataId fails here, even though a business key was generated above.
        if (!booleanValue && BeanUtils.isEmpty(busDataId)) {
            throw new BaseException(StateEnum.ERROR_BPMN_DATA_ID.getCode(), StateEnum.ERROR_BPMN_DATA_ID.getText());
        }

        return cmd;
    }

    /**
     * 创建流程实例
     *
     * @param bpmDefineReader
     * @param bpmFormService
     * @param request
     * @param defId
     * @param specUserMap
     * @param cmd
     */
    private static void createCmd(IBpmDefineReader bpmDefineReader, BpmFormService bpmFormService, IBoInstanceService boInstanceService, HttpServletRequest request, String defId, int version, Map<String, List<BpmIdentity>> specUserMap, IbpsProcInstCmd cmd, String busDataId, String busData) {
        // 保存业务数据
        if (StringUtil.isNotBlank(busData)) {
            // Posted data takes priority over a data id. The text is stored as-is on the cmd, with
            // a data mode derived from the global form.
            setBusData(bpmDefineReader, bpmFormService, defId, cmd, busData);
        } else if (StringUtil.isNotBlank(busDataId)) {// 如果业务Id不为空,就去查询业务数据
            /**
             * 1.通过defId获取BpmProcessDef
             */
            IBpmProcDefine<BpmProcExtendDefine> bpmProcessDef = bpmDefineReader.getBpmProcDefine(defId);
            BpmProcExtendDefine bpmProcExtendDefine = bpmProcessDef.getBpmProcExtendDefine();
            String dataSaveMode = "table";
            // With only a data id, the global form's type decides the data mode, and that type is
            // also stored as variable form_type_.
            IExtForm form = bpmProcExtendDefine.getGlobalForm();
            //表单类型对象
            FormCategory formCategory = form.getType();
            cmd.addVariable("form_type_", formCategory);
            if (FormCategory.INNER.equals(formCategory)) {
                ProcBoDefine boDef = bpmProcExtendDefine.getBoDefine();
                // For an inner form, the stored record is fetched using the BO's save type, key
                // and version, and its data becomes the cmd's busData. A failed fetch rethrows the
                // service's state and cause.
                dataSaveMode = boDef.getSaveType();
                // 进行数据获取操作
                APIResult<DataObjectModel> boResult = boInstanceService.getDataObject(dataSaveMode, busDataId, boDef.getKey(), boDef.getVersion());
                DataObjectModel dataObject = null;
                if (boResult.isSuccess()) {
                    dataObject = boResult.getData();
                } else {
                    throw new NotRequiredI18nException(boResult.getState(), boResult.getCause());
                }
                cmd.setDataMode(dataSaveMode);
                cmd.setBusData(dataObject.getData());
            } else if (FormCategory.URL_LOAD.equals(formCategory)) {
                // URL-loaded forms use pair mode and frame forms use pk mode. No data is loaded
                // for either.
                cmd.setDataMode("pair");
            } else if (FormCategory.FRAME.equals(formCategory)) {
                cmd.setDataMode("pk");
            } else if (FormCategory.NONE.equals(formCategory)) {
                // A form of type NONE also uses pk mode. form_type_ is set to NONE, the same value
                // already stored above.
                cmd.addVariable("form_type_", FormCategory.NONE);
                cmd.setDataMode("pk");
            }
        }
        // Chosen node users are added to transit variables under bpm_node_users_ only when at
        // least one entry was parsed.
        if (BeanUtils.isNotEmpty(specUserMap) && specUserMap.size() > 0) {
            cmd.addTransitVars("bpm_node_users_", specUserMap);
        }

        // Operator id, name and account come from ContextUtil and the tenant from TenantContext. A
        // current user must therefore be present when any start command is built.
        User curUser = ContextUtil.getCurrentUser();
        cmd.setOptIp(RequestUtil.getIpAddr(request));
        cmd.setCurUser(curUser.getUserId());
        cmd.setCurUserName(curUser.getFullname());
        cmd.setCurAccount(curUser.getAccount());
        cmd.setTenantId(TenantContext.getCurrentTenantId());
        // This is the version from the request in the API overload, and 0 in the two key-based
        // overloads.
        cmd.setVersion(version);
    }

    /**
     * 业务数据设置
     *
     * @param bpmDefineReader
     * @param bpmFormService
     * @param defId
     * @param cmd
     * @param busData
     */
    private static void setBusData(IBpmDefineReader bpmDefineReader, BpmFormService bpmFormService, String defId, IbpsProcInstCmd cmd, String busData) {
        // The mode is derived first because getDatasaveType throws when no global form is
        // configured. As a result, busData is only attached when a form exists.
        String dataSaveMode = getDatasaveType(bpmDefineReader, bpmFormService, defId, cmd);
        cmd.setDataMode(dataSaveMode);
        cmd.setBusData(busData);
    }

    /**
     * 获取数据保存类型
     *
     * @param bpmDefineReader
     * @param bpmFormService
     * @param defId
     * @param cmd
     * @return
     */
    private static String getDatasaveType(IBpmDefineReader bpmDefineReader, BpmFormService bpmFormService, String defId, IbpsProcInstCmd cmd) {
        IBpmProcDefine<BpmProcExtendDefine> bpmProcessDef = bpmDefineReader.getBpmProcDefine(defId);
        BpmProcExtendDefine bpmProcExtendDefine = bpmProcessDef.getBpmProcExtendDefine();
        String dataSaveMode = "table";
        IExtForm form = bpmProcExtendDefine.getGlobalForm();
        // A missing global form, or a form with a blank form value, is reported as a
        // form-configuration error.
        if (BeanUtils.isEmpty(form) || StringUtil.isBlank(form.getFormValue())) {
            throw new BaseException(StateEnum.ERROR_BPMN_FORM_CONFIGURATION.getCode(), StateEnum.ERROR_BPMN_FORM_CONFIGURATION.getText());
        }
        FormCategory formCategory = form.getType();
        if (FormCategory.INNER.equals(formCategory)) {
            ProcBoDefine boDef = bpmProcExtendDefine.getBoDefine();
            // Inner forms take the BO's save type and also have their form options set on the cmd
            // through bpmFormService. URL forms give pair, frame forms give pk, and any other type
            // keeps table. Unlike createCmd, a NONE form here stays table.
            dataSaveMode = boDef.getSaveType();
            // 设置表单选项
            bpmFormService.setFormOptions(cmd, defId);
        } else if (FormCategory.URL_LOAD.equals(formCategory)) {
            dataSaveMode = "pair";
        } else if (FormCategory.FRAME.equals(formCategory)) {
            dataSaveMode = "pk";
        }
        return dataSaveMode;
    }

    /**
     * 获取流程启动变量
     *
     * @param bpmDefineService
     * @param defId
     * @return
     */
    private static Map<String, Object> getProcStartVars(BpmDefineService bpmDefineService, String defId) {
        // Each declared variable is converted from the text of its default value according to its
        // data type, and stored under its key.
        Map<String, Object> params = new HashMap<String, Object>();
        List<IBpmVariableDefine> list = bpmDefineService.getVariableDefs(defId);
        if (BeanUtils.isEmpty(list)) {
            return params;
        }
        for (IBpmVariableDefine varDef : list) {
            params.put(varDef.getKey(), BpmVariableDefine.getValue(varDef.getDataType(), varDef.getDefaultVal().toString()));
        }
        return params;
    }


    /**
     * 获取流程启动变量
     *
     * @param bpmDefineService
     * @param defId
     * @return
     */
    public static Map<String, Object> getProcStartVars(BpmDefineService bpmDefineService, String defId, String vars) {
        // If the definition declares no variables, an empty map is returned and the vars text is
        // not read at all.
        Map<String, Object> params = new HashMap<String, Object>();
        List<IBpmVariableDefine> list = bpmDefineService.getVariableDefs(defId);
        if (BeanUtils.isEmpty(list)) {
            return params;
        }
        // 把设计数据串上的值也放进去 - 第三方实际的数据
        return BpmCmdVariableUtil.setGlobalVariable(JacksonUtil.toMap(vars), list, params);
    }


    /**
     * 获取数据对象
     *
     * @param bpmBoService
     * @param bpmInstRepository
     * @param proInstId
     * @param defId
     * @return
     */
    public static DataObjectModel getDataObject(BpmBoService bpmBoService, BpmInstRepository bpmInstRepository, String proInstId, String defId) {
        // With an instance id, the data object is built from that instance's record. Otherwise it
        // is built from the definition alone.
        DataObjectModel dataObject = null;
        if (StringUtil.isNotBlank(proInstId)) {
            dataObject = bpmBoService.getDataObjectModelByInst(bpmInstRepository.get(proInstId));
        } else {
            dataObject = bpmBoService.getDataObjectModelByDefId(defId);
        }
        return dataObject;
    }

    /**
     * 数据拷贝处理，去除主键，外键信息
     *
     * @param boDefService
     * @param dataObject
     * @param copy
     */
    public static void dealCopyFormData(IBoDefService boDefService, DataObjectModel dataObject, boolean copy) {
        // Does nothing unless copy is true and a data object exists. Every exception inside,
        // including the service error thrown below, is rewrapped as a copy-form-data error
        // carrying the original message.
        try {
            // 是否复制表单数据
            if (!copy) {
                return;
            }
            // 数据为空
            if (dataObject == null) {
                return;
            }
            Map<String, Object> data = null;
            if (BeanUtils.isNotEmpty(dataObject)) {
                data = JacksonUtil.toMap(dataObject.getData());
            }
            Map<String, Object> boDefObject = null;
            // The BO definition is fetched as JSON by the data object's definition id. A blank
            // response leaves boDefObject null, so nothing is stripped.
            APIResult<String> boDefPoResult = boDefService.manage(dataObject.getDefId());
            if (boDefPoResult.isSuccess()) {
                if (StringUtil.isNotBlank(boDefPoResult.getData())) {
                    boDefObject = JacksonUtil.toMap(boDefPoResult.getData());
                }
            } else {
                throw new NotRequiredI18nException(boDefPoResult.getState(), boDefPoResult.getCause());
            }
            if (data != null && boDefObject != null) {
                dealRemovePKData(data, boDefObject);
                // The stripped map is serialised back to JSON and replaces the data object's data
                // in place.
                dataObject.setData(JacksonUtil.toJsonString(data));
            }
        }catch (Exception e){
            throw new BaseException(StateEnum.ERROR_FORM_DEAL_COPY_FORM_DATA.getCode(), String.format(StateEnum.ERROR_FORM_DEAL_COPY_FORM_DATA.getText(), e.getMessage()), e.getMessage());
        }
    }

    /**
     * 去除主键和外键数据
     *
     * @param data        表单数据
     * @param boDefObject 表单定义
     */
    private static void dealRemovePKData(Map<String, Object> data, Map<String, Object> boDefObject) {
        // Removes the entries named by the definition's pk and fk codes, using an empty name when
        // a code is absent. It then recurses into each sub-definition's data by its code.
        if (data == null || data.isEmpty()) return;
        if (boDefObject == null || boDefObject.isEmpty()) return;
        // 删除主键、外键
        data.remove(MapUtil.getString(boDefObject, "pk", ""));
        data.remove(MapUtil.getString(boDefObject, "fk", ""));
        // For example, definition {pk:id, subBoDefs:[{code:items, pk:id, fk:parentId}]} with data
        // {id:1, items:[{id:2, parentId:1}]} ends as {items:[{}]}.
        List<Map> subBoDefs = (List) MapUtil.get(boDefObject, "subBoDefs");
        if (subBoDefs != null && subBoDefs.size() > 0) {
            for (int i = 0; i < subBoDefs.size(); i++) {// 循环处理各子表数据
                Map subBoDefObj = subBoDefs.get(i);
                String code = MapUtil.getString(subBoDefObj, "code", "");
                Object subDataObject = MapUtil.get(data, code, null, null);
                //如果子表数据是列表格式，则循环递归进行主键、外键的删除
                if (subDataObject instanceof List) {
                    List<Map<String, Object>> subDatas = (List) MapUtil.get(data, code, null, null);
                    if (!BeanUtils.isEmpty(subDatas)) {
                        for (int j = 0; j < subDatas.size(); j++) {
                            dealRemovePKData(subDatas.get(j), subBoDefObj);
                        }
                    }
                } else if (subDataObject instanceof Map) {
                    dealRemovePKData((Map) subDataObject, subBoDefObj);
                }
            }
        }
    }

    /**
     * <pre>
     * 获取a[map]流程状态相关的颜色等其他显示信息，在绘制流程图上面会使用到信息
     * </pre>
     *
     * @param id
     * @return
     */
    public static Map<String, Object> getFlowImage(BpmInstRepository bpmInstRepository, BpmInstHisRepository bpmInstHisRepository, DiagramService diagramService, String id) {

        // With a blank id, no lookups run: the instance and layout entries are null and only the
        // status colour list is filled.
        Map<String, Object> getFlowImageMap = Maps.newHashMap();
        //实例对象
        BpmInstPo bpmInstPo = null;
        //实例历史对象
        BpmInstHisPo bpmInstHisPo = null;
        //布局对象
        BpmDefLayout bpmDefLayout = null;
        //通过实例id查询流程实例定义相关信息
        if (StringUtil.isNotBlank(id)) {
            bpmInstPo = bpmInstRepository.get(id);
            //如果流程实例对象为空，就去查询历史相关信息
            if (BeanUtils.isEmpty(bpmInstPo)) {
                // The history table is queried only when the live instance table has no row for
                // this id.
                bpmInstHisPo = bpmInstHisRepository.get(id);
            }

            if (BeanUtils.isEmpty(bpmInstPo) && BeanUtils.isEmpty(bpmInstHisPo)) {
                throw new BaseException(StateEnum.ERROR_BPMN_INSTANCE_NOT_EXIST.getCode(), StateEnum.ERROR_BPMN_INSTANCE_NOT_EXIST.getText());
            }
            // The layout is taken from the definition of whichever record was found, live or
            // historical.
            String defId = BeanUtils.isNotEmpty(bpmInstPo) ? bpmInstPo.getProcDefId() : bpmInstHisPo.getProcDefId();
            bpmDefLayout = diagramService.getLayoutByDefId(defId);
        }

        //获取流程状态列表对象
        List<BpmProcessStatusColor> list = FlowStatusColorUtil.getProcessStatusColorList();


        /**
         *  以下是把获取流程图相关信息放进map里面
         */
        getFlowImageMap.put("bpmProcInst", BeanUtils.isNotEmpty(bpmInstPo) ? bpmInstPo : bpmInstHisPo);
        // The map keys are bpmProcInst, instId, bpmDefLayout and statusColorList. bpmProcInst
        // holds the live record when present, otherwise the history record.
        getFlowImageMap.put("instId", id);
        getFlowImageMap.put("bpmDefLayout", bpmDefLayout);
        getFlowImageMap.put("statusColorList", list);

        return getFlowImageMap;
    }

    /**
     * 根据业务数据创建BO数据对象，并将任务完成指令放进流程上下文
     *
     * @param bpmDefineReader
     * @param boInstanceService
     * @param defId
     * @param instId
     * @param busData
     */
    public static void setCmd(IBpmDefineReader bpmDefineReader, IBoInstanceService boInstanceService, String defId, String instId, String busData) {
        // Builds a BO data object from the posted JSON using the process's BO key and version. It
        // stores the object under its BO code in transit variable bo_inst_ and sets a task-finish
        // cmd on BpmnContextUtil.
        Map<String, DataObjectModel> map = new HashMap<>();
        IBpmProcDefine<IBpmProcExtendDefine> bpmProcessDef = bpmDefineReader.getBpmProcDefine(defId);
        BpmProcExtendDefine bpmProcessDefExt = (BpmProcExtendDefine) bpmProcessDef.getBpmProcExtendDefine();
        ProcBoDefine boDef = bpmProcessDefExt.getBoDefine();
        String key = boDef.getKey();
        DataObjectModel dataObject = null;
        APIResult<DataObjectModel> dataObjectResult = boInstanceService.createDataObject(new DataObjectVo(key, boDef.getVersion(), busData));
        if (dataObjectResult.isSuccess()) {
            dataObject = dataObjectResult.getData();
        } else {
            // A failed creation rethrows the service's state and cause, so no cmd is set in the
            // context.
            throw new NotRequiredI18nException(dataObjectResult.getState(), dataObjectResult.getCause());
        }
        if (BeanUtils.isNotEmpty(dataObject)) {
            map.put(dataObject.getBoDef().getCode(), dataObject);
        }
        IbpsTaskFinishCmd cmd = new IbpsTaskFinishCmd();
        cmd.setInstId(instId);
        cmd.setBusData(busData);
        cmd.addTransitVars("bo_inst_", map);
        /**
         * 把cmd放进系统上下文里面
         */
        BpmnContextUtil.setActionCmd(cmd);
    }

    /**
     * 计算下个节点的人员信息
     *
     * @param bpmIdentityService
     * @param bpmIdentityExtractService
     * @param startId
     * @param defId
     * @param instId
     * @param nodeList
     * @param result
     * @param key
     * @param runtimePreview
     * @param preview
     */
    public static void calcUsers(BpmIdentityService bpmIdentityService, BpmIdentityExtractService bpmIdentityExtractService, String startId, String defId, String instId, List<IBpmNodeDefine> nodeList, APIResult<Void> result, String key, boolean runtimePreview, boolean preview) {
        if (BeanUtils.isNotEmpty(nodeList)) {
            // Variables are built once from the instance and reused for every node. Each node's
            // identities are resolved and then extracted into user maps keyed by node id.
            Map<String, Object> variables = bpmIdentityService.createVariableMap(instId);
            Map<String, List<Map<String, String>>> userListMap = new HashMap<>();
            for (IBpmNodeDefine nodeDef : nodeList) {
                List<BpmIdentity> userList = bpmIdentityService.findByDefIdNodeIdData(variables, startId, defId, instId, nodeDef.getNodeId(), runtimePreview, preview);
                List<Map<String, String>> userMapList = bpmIdentityExtractService.extractUser(userList);
                userListMap.put(nodeDef.getNodeId(), userMapList);
            }
            // result gets two variables: the key holds the map as JSON text, and key plus Object
            // holds the map itself. For example, key nextUsers gives nextUsers and
            // nextUsersObject. An empty nodeList adds neither.
            result.addVariable(key, JacksonUtil.toJsonString(userListMap));
            result.addVariable(StringUtil.build(key, "Object"), userListMap);
        }
    }

    /**
     * 寻找出正确的出口节点，主要是为了处理排他网关、包容网关以及并行网关，将其里面的节点提取出来
     *
     * @param outgoingNodes           出口节点
     * @param nodeSupportSelectPath   节点支持选路
     * @param support                 是否支持通道选择
     * @return {@link List<IBpmNodeDefine>} 提取后的出口节点列表
     */
    public static List<IBpmNodeDefine> handlerSelectOutgoingNodes(List<IBpmNodeDefine> outgoingNodes, Map<String, String> nodeSupportSelectPath, boolean support) {
        // Gateways are replaced by their own outgoing nodes, recursively, so the returned list
        // holds only non-gateway nodes, in traversal order.
        if (BeanUtils.isEmpty(outgoingNodes)) return Collections.emptyList();

        List<IBpmNodeDefine> returnList = new ArrayList<>();

        for (IBpmNodeDefine bpmNodeDef : outgoingNodes) {
            NodeType nodeType = bpmNodeDef.getType();
            // 排他网关 需要支持选路
            if (NodeType.EXCLUSIVEGATEWAY.equals(nodeType)) {
                // Nodes reached through an exclusive gateway are marked selectable. The support
                // flag passed down replaces the caller's value for that branch.
                returnList.addAll(handlerSelectOutgoingNodes(bpmNodeDef.getOutgoingNodeList(), nodeSupportSelectPath, true));
            }
            // 包容网关、并行网关，不需要为前端提供选路 则不支持选路
            else if (NodeType.INCLUSIVEGATEWAY.equals(nodeType) || NodeType.PARALLELGATEWAY.equals(nodeType)) {
                // Nodes behind inclusive or parallel gateways are marked false, even when nested
                // under an exclusive gateway. For example, exclusive then parallel then a user
                // task gives false.
                returnList.addAll(handlerSelectOutgoingNodes(bpmNodeDef.getOutgoingNodeList(), nodeSupportSelectPath, false));
            }
            // 其它属性直接保存
            else {
                if (null != nodeSupportSelectPath) {
                    // Records the flag as the text true or false per node id when a map is given.
                    // A node reached through two paths keeps the last value written; top-level
                    // nodes get the caller's support value.
                    nodeSupportSelectPath.put(bpmNodeDef.getNodeId(), Boolean.valueOf(support).toString());
                }
                returnList.add(bpmNodeDef);
            }
        }

        return returnList;
    }

    /**
     * 验证id是否已经开启流程
     * <p>
     *     若开启流程，则抛出异常
     * @param id
     */
    public static void isStarted(BpmInstRepository bpmInstRepository, String id, String defKey, Object... extraArgs) {


        // The property defaults to true. The duplicate check therefore runs only when
        // bpm.instance.business-key.repeat is explicitly set to false.
        Boolean businessKeyRepeatable = AppUtil.getProperty("bpm.instance.business-key.repeat", Boolean.class, true);
        // 若配置文件配置允许，那就就不用鉴权该业务数据id的流程是否开启了，因为允许一个业务数据多次开启
        if (businessKeyRepeatable) {
            return;
        }

        /**
         * 若不允许重复开启，并且没有附加参数的情况下，进行业务数据id的查重
         * ps:若形参中还有多余参数，那就不用鉴权该业务数据id的流程是否开启了
         */
        if (extraArgs != null && extraArgs.length != 0) {
            // Passing any extra argument skips the lookup, even when repeats are disabled.
            return;
        }

        // An existing instance for the same defKey and business id fails the start, with the id in
        // the message.
        IBpmProcInst bpmInstPo = bpmInstRepository.getByDefKeyBizKey(defKey, id);
        if (BeanUtils.isNotEmpty(bpmInstPo)){
            throw new BaseException(StateEnum.ERROR_BPMN_DEFINITION_EXISTING_INSTANCE.getCode(), String.format(StateEnum.ERROR_BPMN_DEFINITION_EXISTING_INSTANCE.getText(), id), id);
        }
    }

    /**
     * 用于通过cmd获取流程定义
     * @param procInstCmd
     * @return
     */
    public static BpmDefinePo getDefByCmd(BpmDefineRepository bpmDefineRepository, ProcInstCmd procInstCmd) {
        BpmDefinePo bpmDefine = null;

        // At least one of procDefId, flowKey or bpmnDefId must be non-empty, or a
        // StartFlowException is thrown.
        if (StringUtil.isEmpty(procInstCmd.getProcDefId()) && StringUtil.isEmpty(procInstCmd.getFlowKey()) && StringUtil.isEmpty(procInstCmd.getBpmnDefId())) {
            throw new StartFlowException("没有传入流程定义ID,请传入ProcDefId,FlowKey,BpmnDefId中的任何一个");
        }

        // Lookup priority is procDefId, then flowKey, then bpmnDefId mapped to a definition id. A
        // lookup that finds nothing returns whatever the repository gives, and no error is raised
        // here.
        if (StringUtil.isNotEmpty(procInstCmd.getProcDefId())) {
            bpmDefine = bpmDefineRepository.get(procInstCmd.getProcDefId());
        } else if (StringUtil.isNotEmpty(procInstCmd.getFlowKey())) {
            bpmDefine = bpmDefineRepository.getByDefKey(procInstCmd.getFlowKey(), false);
        } else {
            String defId = bpmDefineRepository.getDefIdByBpmnDefId(procInstCmd.getBpmnDefId());
            bpmDefine = bpmDefineRepository.get(defId);
        }

        return bpmDefine;
    }
}
