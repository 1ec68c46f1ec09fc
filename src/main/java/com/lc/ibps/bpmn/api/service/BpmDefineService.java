/*
 * Contract for managing process definitions: lookups, deployment and drafts, enabling, disabling,
 * suspending and resuming, versions, node and variable definition queries, file retrieval and
 * import. Some methods take the platform's definition ID, others the engine's definition ID or
 * deployment ID, so callers must pass the kind each parameter names.
 */
package com.lc.ibps.bpmn.api.service;

import com.lc.ibps.api.base.page.Page;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.core.util.optional.Pair;
import com.lc.ibps.bpmn.api.model.define.IBpmDefine;
import com.lc.ibps.bpmn.api.model.define.IBpmProcDefine;
import com.lc.ibps.bpmn.api.model.define.IBpmProcExtendDefine;
import com.lc.ibps.bpmn.api.model.define.IBpmVariableDefine;
import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;
import com.lc.ibps.bpmn.api.model.node.ProcBoDefine;

import java.util.Date;
import java.util.List;

/**
 * 流程定义服务
 */
public interface BpmDefineService {

	IBpmDefine getBpmDefinitionByDefId(String defId);

	IBpmDefine getBpmDefinitionByDefKey(String defKey);

	IBpmDefine getBpmDefinitionByDefKey(String defKey, boolean needData);

	/**
	 * 发布流程
	 */
	@Deprecated
	boolean deploy(IBpmDefine bpmDefinition);

	/**
	 * Unlike deploy, returns a Pair holding the boolean outcome together with a string.
	 */
	Pair<Boolean, String> deployNew(IBpmDefine bpmDefinition);

	boolean saveDraft(IBpmDefine bpmDefinition);

	/**
	 * 根据流程引擎的定义ID和节点ID获取节点
	 */
	IBpmNodeDefine getBpmNodeDef(String bpmnDefId, String nodeId);

	/**
	 * Takes the platform's definition ID, whereas getBpmNodeDef takes the engine's.
	 */
	IBpmNodeDefine getBpmNodeDefByDefIdNodeId(String procDefId, String nodeId);

	IBpmNodeDefine getStartBpmNodeDef(String defId);

	List<IBpmNodeDefine> getEndNode(String defId);

	IBpmProcDefine<IBpmProcExtendDefine> getBpmProcessDef(String bpmnDefId);

	boolean hasExternalSubprocess(String defId);

	boolean removeBpmDefinition(String defId);

	boolean disabledBpmDefinition(String defId);

	boolean disabledBpmDefinitionInst(String defId);

	boolean enabledBpmDefinition(String defId);

	boolean updateBpmDefinition(IBpmDefine bpmDefinition);

	boolean updateTreeType(String defId, String typeId);

	List<IBpmDefine> getAllVersions(String defId);

	List<IBpmDefine> getAllHistoryVersions(String defId);

	List<IBpmDefine> getAll(QueryFilter queryFilter);

	List<IBpmDefine> getProcessDefinitionByUserId(String userId);

	List<IBpmDefine> getProcessDefinitionByUserId(String userId, QueryFilter queryFilter);

	String getDesignFile(String defId);

	String getBpmnFile(String defId);

	List<IBpmDefine> getByType(String typeId);

	List<IBpmDefine> getByType(String typeId, Page page);

	List<IBpmDefine> getByType(String typeId, QueryFilter filter);

	boolean isDefCodeExist(String defCode);

	/**
	 * Maps an engine definition ID back to the platform ID; getByBpmnDefId returns the whole
	 * definition instead.
	 */
	String getDefIdByBpmnDefId(String bpmnDefId);

	/**
	 * BPMN XML can be fetched either by engine definition ID or by deployment ID.
	 */
	String getBpmnXmlByBpmnDefId(String bpmnDefId);

	String getBpmnXmlByDeployId(String deployId);

	/**
	 * 流程级变量定义
	 */
	List<IBpmVariableDefine> getVariableDefs(String defId);

	/**
	 * 节点的变量定义，nodeId为空时返回流程级变量
	 */
	List<IBpmVariableDefine> getVariableDefs(String defId, String nodeId);

	void switchMainVersion(String defId);

	/**
	 * 清除测试流程的数据
	 */
	void cleanData(String defId);

	IBpmDefine getByBpmnDefId(String bpmnDefId);

	ProcBoDefine getProcBoDefineByDefId(String defId);

	void importBpm(String unZipFilePath, String curUserId);

	boolean suspendProcDefById(String processDefinitionId, boolean suspendProcessInstances, Date suspensionDate);

	/**
	 * The batch forms take all their IDs in a single String and share the instance flag and date
	 * with the single forms.
	 */
	boolean batchSuspendProcDefById(String processDefinitionIds, boolean suspendProcessInstances, Date suspensionDate);

	boolean recoverProcDefById(String processDefinitionId, boolean activateProcessInstances, Date activationDate);

	boolean batchRecoverProcDefById(String processDefinitionIds, boolean activateProcessInstances, Date activationDate);

	boolean isSuspendByInstById(String processDefId);

	String query(QueryFilter queryFilter, String userId, boolean isSuper);

	void updateBoInfo();

	/**
	 * Varargs, so it can be called with zero, one or many business object codes.
	 */
	List<IBpmDefine> findByBoCodes(String... codes);

	/**
	 * Matches one code at one exact version; the version is a primitive int and cannot be null.
	 */
	List<IBpmDefine> findByBoCodeVersion(String code, int version);
}
