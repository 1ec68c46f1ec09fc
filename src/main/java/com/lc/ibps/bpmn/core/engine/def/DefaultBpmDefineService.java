/*
 * Answers questions about process definitions and changes their state, working through four
 * collaborators. The repository holds stored definition records. The reader gives parsed node
 * lists and extension data. The definition domain object performs writes, and the native engine
 * service suspends and activates definitions on the engine side. Lookups that start from an
 * engine-side bpmn definition id first resolve the local definition id through the repository,
 * then ask the reader. Suspend and recover change the engine definition first, then the stored
 * status, then optionally cascade to each non-draft instance of that definition.
 */
package com.lc.ibps.bpmn.core.engine.def;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.api.base.page.Page;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.api.base.query.QueryOP;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.optional.Pair;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.db.model.DefaultQueryFilter;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.bpmn.api.constant.BpmOperTypeEnum;
import com.lc.ibps.bpmn.api.constant.NodeType;
import com.lc.ibps.bpmn.api.constant.ProcInstStatus;
import com.lc.ibps.bpmn.api.define.IBpmDefineReader;
import com.lc.ibps.bpmn.api.exception.ProcessDefException;
import com.lc.ibps.bpmn.api.model.define.IBpmDefine;
import com.lc.ibps.bpmn.api.model.define.IBpmProcDefine;
import com.lc.ibps.bpmn.api.model.define.IBpmProcExtendDefine;
import com.lc.ibps.bpmn.api.model.define.IBpmVariableDefine;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.api.model.node.CallActivityNodeDefine;
import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;
import com.lc.ibps.bpmn.api.model.node.ProcBoDefine;
import com.lc.ibps.bpmn.api.nat.def.NatProDefineService;
import com.lc.ibps.bpmn.api.service.BpmDefineService;
import com.lc.ibps.bpmn.api.service.BpmProcInstService;
import com.lc.ibps.bpmn.domain.BpmDefine;
import com.lc.ibps.bpmn.domain.BpmInst;
import com.lc.ibps.bpmn.domain.BpmInstHis;
import com.lc.ibps.bpmn.model.define.BpmProcExtendDefine;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import com.lc.ibps.bpmn.repository.BpmDefineRepository;
import com.lc.ibps.bpmn.repository.BpmInstRepository;
import com.lc.ibps.bpmn.utils.BpmOperUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.transaction.annotation.Transactional;

@Transactional
public class DefaultBpmDefineService implements BpmDefineService {

	/**
	 * Supplies parsed definitions, such as node lists, nodes by type and the extension definition
	 * holding variables and BO data, keyed by local definition id.
	 */
	private IBpmDefineReader bpmDefineReader;

	private BpmDefineRepository bpmDefineRepository;

	private BpmInstRepository bpmInstRepository;

	/**
	 * Used to flag instances forbidden or not by definition key, and to remove test instances
	 * during cleanData.
	 */
	private BpmInst bpmInstDomain;

	/**
	 * Used only by cleanData, to remove test instances from the history side as well.
	 */
	private BpmInstHis bpmInstHisDomain;

	private NatProDefineService natProDefineService;

	/**
	 * Also injected lazily; used only for the per-instance cascade in suspend and recover.
	 */
	private BpmProcInstService bpmProcInstService;

	private BpmDefine bpmDefineDomain;

	/**
	 * @param bpmDefineReader
	 *            the bpmDefineReader to set
	 */
	@Autowired
	public void setBpmDefineReader(IBpmDefineReader bpmDefineReader) {
		this.bpmDefineReader = bpmDefineReader;
	}

	/**
	 * @param bpmDefineRepository
	 *            the bpmDefineRepository to set
	 */
	@Autowired
	@Lazy
	public void setBpmDefineRepository(BpmDefineRepository bpmDefineRepository) {
		this.bpmDefineRepository = bpmDefineRepository;
	}

	/**
	 * @param bpmInstRepository
	 *            the bpmInstRepository to set
	 */
	@Autowired
	public void setBpmInstRepository(BpmInstRepository bpmInstRepository) {
		this.bpmInstRepository = bpmInstRepository;
	}

	/**
	 * @param bpmInstDomain
	 *            the bpmInstDomain to set
	 */
	@Autowired
	public void setBpmInstDomain(BpmInst bpmInstDomain) {
		this.bpmInstDomain = bpmInstDomain;
	}

	/**
	 * @param bpmInstHisDomain
	 *            the bpmInstHisDomain to set
	 */
	@Autowired
	public void setBpmInstHisDomain(BpmInstHis bpmInstHisDomain) {
		this.bpmInstHisDomain = bpmInstHisDomain;
	}

	/**
	 * @param natProDefineService
	 *            the natProDefineService to set
	 */
	@Autowired
	public void setNatProDefineService(NatProDefineService natProDefineService) {
		this.natProDefineService = natProDefineService;
	}

	/**
	 * @param bpmProcInstService
	 *            the bpmProcInstService to set
	 */
	@Autowired
	@Lazy
	public void setBpmProcInstService(BpmProcInstService bpmProcInstService) {
		this.bpmProcInstService = bpmProcInstService;
	}

	/**
	 * @param bpmDefineDomain
	 *            the bpmDefineDomain to set
	 */
	@Autowired
	public void setBpmDefineDomain(BpmDefine bpmDefineDomain) {
		this.bpmDefineDomain = bpmDefineDomain;
	}

	@Override
	public IBpmDefine getBpmDefinitionByDefId(String defId) {
		return bpmDefineRepository.get(defId);
	}

	@Override
	public IBpmDefine getBpmDefinitionByDefKey(String defKey) {
		// Delegates with needData set to false; use the three-argument overload to ask for the
		// extra data.
		return bpmDefineRepository.getByDefKey(defKey, false);
	}

	@Override
	public IBpmDefine getBpmDefinitionByDefKey(String defKey, boolean needData) {
		return bpmDefineRepository.getByDefKey(defKey, needData);
	}

	/**
	 * 发布流程。
	 */
	@Deprecated
	@Override
	public boolean deploy(IBpmDefine bpmDefinition) {
		return bpmDefineDomain.deploy(bpmDefinition);
	}

	@Override
	public Pair<Boolean, String> deployNew(IBpmDefine bpmDefinition) {
		// Unlike the deprecated deploy, this returns a pair of a success flag and a string from
		// the domain deploy.
		return bpmDefineDomain.deployNew(bpmDefinition);
	}

	@Override
	public boolean saveDraft(IBpmDefine bpmDefinition) {
		return bpmDefineDomain.saveDraft(bpmDefinition);
	}

	@Override
	public IBpmNodeDefine getBpmNodeDef(String bpmnDefId, String nodeId) {
		/**
		 * 通过BpmnDefId获取流程定义，并获取节点。
		 */
		String defId = bpmDefineRepository.getDefIdByBpmnDefId(bpmnDefId);
		// The defId resolved from the bpmn definition id on the previous line is the key the
		// reader expects for node lookup.
		return bpmDefineReader.getNode(defId, nodeId);
	}

	@Override
	public IBpmNodeDefine getBpmNodeDefByDefIdNodeId(String procDefId, String nodeId) {
		// Takes the local definition id directly, so no repository lookup happens here.
		return bpmDefineReader.getNode(procDefId, nodeId);
	}

	@Override
	public IBpmNodeDefine getStartBpmNodeDef(String defId) {
		List<IBpmNodeDefine> bpmNodeDefs = getAllBpmNodeDefs(defId);
		// The start node is taken as the first entry of the reader's node list; an empty list
		// yields null rather than an exception.
		return bpmNodeDefs.size() > 0 ? bpmNodeDefs.get(0) : null;
	}

	/**
	 * 返回End节点，存在多个end的情况。
	 */
	@Override
	public List<IBpmNodeDefine> getEndNode(String defId) {
		List<IBpmNodeDefine> endNodeDefs = new ArrayList<IBpmNodeDefine>();
		List<IBpmNodeDefine> bpmNodeDefs = getAllBpmNodeDefs(defId);
		for (IBpmNodeDefine bpmNodeDef : bpmNodeDefs) {
			// An end node is any node with no outgoing nodes. A process whose two branches each
			// terminate separately returns both; a process with none returns an empty list.
			if (bpmNodeDef.getOutgoingNodeList().size() == 0) {
				endNodeDefs.add(bpmNodeDef);
			}
		}
		return endNodeDefs;
	}

	@SuppressWarnings("unused")
	public List<IBpmNodeDefine> getAllBpmNodeDefs(String defId) {
		// Shared by getStartBpmNodeDef and getEndNode, which both depend on this list's order and
		// contents.
		return bpmDefineReader.getBpmProcDefine(defId).getBpmNodeDefineList();
	}

	@Override
	public IBpmProcDefine<IBpmProcExtendDefine> getBpmProcessDef(String bpmnDefId) {
		return bpmDefineReader.getBpmProcDefine(bpmDefineRepository.getDefIdByBpmnDefId(bpmnDefId));
	}

	@Override
	public boolean hasExternalSubprocess(String defId) {
		// True as soon as the definition contains at least one call-activity node.
		return !bpmDefineReader.findNodeByType(defId, NodeType.CALLACTIVITY).isEmpty();
	}

	@Override
	public boolean removeBpmDefinition(String defId) {
		bpmDefineDomain.remove(defId);
		// Always returns true; any failure can only surface as an exception from the domain call.
		return true;
	}

	@Override
	public boolean disabledBpmDefinition(String defId) {
		bpmDefineDomain.updateStatus(defId, "forbidden");
		return true;
	}

	@Override
	public boolean disabledBpmDefinitionInst(String defId) {
		bpmDefineDomain.updateStatus(defId, "forbidden_instance");
		// Instances are matched by definition key, which all versions share (getAllVersions finds
		// versions by the same key). Instances of every version are therefore flagged, not only
		// those started from this defId.
		bpmInstDomain.updForbiddenByDefKey(bpmDefineRepository.getByDefId(defId).getDefKey(), IBpmProcInst.FORBIDDEN_YES);
		return true;
	}

	@Override
	public boolean enabledBpmDefinition(String defId) {
		bpmDefineDomain.updateStatus(defId, "deploy");
		// Sets the status back to "deploy" and clears the forbidden flag on instances for the key,
		// so it reverses both "forbidden" and "forbidden_instance".
		bpmInstDomain.updForbiddenByDefKey(bpmDefineRepository.getByDefId(defId).getDefKey(), IBpmProcInst.FORBIDDEN_NO);
		return true;
	}

	@Override
	public boolean updateBpmDefinition(IBpmDefine bpmDefinition) {
		return bpmDefineDomain.update(bpmDefinition);
	}

	@Override
	public boolean updateTreeType(String defId, String typeId) {
		List<String> defIds = new ArrayList<String>();
		// The domain method updates a list of ids, so the single id is wrapped in a one-element
		// list.
		defIds.add(defId);
		bpmDefineDomain.updateDefineType(typeId, defIds);

		return true;
	}

	@Override
	public List<IBpmDefine> getAllVersions(String defId) {
		// Resolves the key from the id, then loads every record sharing that key, so the given
		// version is included in the result.
		return transfer(bpmDefineRepository.findByDefKey(bpmDefineRepository.getByDefId(defId).getDefKey()));
	}

	@Override
	public List<IBpmDefine> getAllHistoryVersions(String defId) {
		List<IBpmDefine> versions = getAllVersions(defId);
		// Keeps only records whose isMain is "N". Versions flagged Y, N, N return two entries. The
		// cast holds because transfer adds BpmDefinePo objects, and removeIf works because
		// transfer returns a new ArrayList.
		versions.removeIf(define -> !"N".equals(((BpmDefinePo) define).getIsMain()));
		return versions;
	}

	@Override
	public List<IBpmDefine> getAll(QueryFilter queryFilter) {
		return transfer(bpmDefineRepository.query(queryFilter));
	}

	@Override
	public List<IBpmDefine> getProcessDefinitionByUserId(String userId) {
		return getProcessDefinitionByUserId(userId, new DefaultQueryFilter());
	}

	@Override
	public List<IBpmDefine> getProcessDefinitionByUserId(String userId, QueryFilter queryFilter) {
		// Passes isSuper as false, so the repository applies its per-user rules for this userId.
		return transfer(bpmDefineRepository.query(queryFilter, userId, false));
	}

	@Override
	public String getDesignFile(String defId) {
		return bpmDefineRepository.get(defId).getDefXml();
	}

	@Override
	public String getBpmnFile(String defId) {
		return bpmDefineRepository.get(defId).getBpmnXml();
	}

	@Override
	public List<IBpmDefine> getByType(String typeId) {
		// The cast picks the Page overload over the QueryFilter one; a null page leaves the filter
		// unpaged.
		return getByType(typeId, (Page) null);
	}

	@Override
	public List<IBpmDefine> getByType(String typeId, Page page) {
		QueryFilter filter = new DefaultQueryFilter();
		filter.setPage(page);
		return getByType(typeId, filter);
	}

	@Override
	public List<IBpmDefine> getByType(String typeId, QueryFilter filter) {
		// Adds the type and IS_MAIN_ "Y" conditions to the caller's filter object, so a filter
		// passed in comes back carrying them.
		filter.addFilterWithRealValue("TYPE_ID_", typeId, typeId, QueryOP.EQUAL);
		filter.addFilterWithRealValue("IS_MAIN_", "Y", "Y", QueryOP.EQUAL);
		return getAll(filter);
	}

	@Override
	public boolean isDefCodeExist(String defCode) {
		// True when any stored version, main or not, uses this key.
		return BeanUtils.isNotEmpty(bpmDefineRepository.findByDefKey(defCode));
	}

	@Override
	public String getDefIdByBpmnDefId(String bpmnDefId) {
		return bpmDefineRepository.getDefIdByBpmnDefId(bpmnDefId);
	}

	@Override
	public String getBpmnXmlByBpmnDefId(String bpmnDefId) {
		return getBpmnFile(getDefIdByBpmnDefId(bpmnDefId));
	}

	@Override
	public String getBpmnXmlByDeployId(String deployId) {
		// Resolves in three steps: deployment id to engine definition id through the native
		// service, then to the local id, then to its bpmn XML.
		return getBpmnXmlByBpmnDefId(natProDefineService.getProcessDefinitionIdByDeployId(deployId));
	}

	@Override
	public List<IBpmVariableDefine> getVariableDefs(String defId) {
		return getVariableDefs(defId, null);
	}

	@Override
	public List<IBpmVariableDefine> getVariableDefs(String defId, String nodeId) {
		// An empty defId returns null, not an empty list, so callers must check for null.
		if (StringUtil.isEmpty(defId)) {
			return null;
		}
		IBpmProcDefine<BpmProcExtendDefine> bpmProcessDef = bpmDefineReader.getBpmProcDefine(defId);
		// 默认返回主流程变量
		if (StringUtil.isNotBlank(nodeId)) {
			// A non-blank nodeId selects that node's variables; otherwise the process-level
			// variable list is returned.
			return bpmProcessDef.getBpmProcExtendDefine().getVarList(nodeId);
		}
		
		return bpmProcessDef.getBpmProcExtendDefine().getVarList();
	}

	@Override
	public void switchMainVersion(String defId) {
		bpmDefineDomain.updateMainVersion(defId);
	}

	@Override
	public void cleanData(String defId) {
		BpmDefinePo bpmDefine = bpmDefineRepository.get(defId);
		// Only definitions whose test status is "test" may be cleaned; any other value, including
		// null, throws.
		if (!"test".equals(bpmDefine.getTestStatus())) {
			throw new ProcessDefException("非测试状态的流程不能清除数据");
		}

		String defKey = bpmDefine.getDefKey();

		// A set, so the main key and any subprocess keys collapse to one entry each even when
		// several versions call the same subprocess.
		Set<String> defKeys = Sets.newHashSet(defKey);

		// 清除主流程关联的子流程数据
		List<BpmDefinePo> defs = bpmDefineRepository.findByDefKey(defKey);
		// Every version with this key is scanned, because different versions may call different
		// subprocesses. Only call activities found in these definitions are followed, one level
		// deep.
		for (BpmDefinePo def : defs) {
			List<IBpmNodeDefine> callActivityNodes = bpmDefineReader.findNodeByType(def.getDefId(), NodeType.CALLACTIVITY);
			for (IBpmNodeDefine callActivityNode : callActivityNodes) {
				CallActivityNodeDefine callActivityNodeDefine = (CallActivityNodeDefine) callActivityNode;
				defKeys.add(callActivityNodeDefine.getFlowKey());
			}
		}

		// The same key list is passed to both the instance and history domains, removing their
		// test instances for the main process and its called subprocesses.
		bpmInstDomain.removeTestInstByDefKey(Lists.newArrayList(defKeys.iterator()));
		bpmInstHisDomain.removeTestInstByDefKey(Lists.newArrayList(defKeys.iterator()));

		// Records the clean-data operation against this defId and the current user after both
		// removals have run.
		BpmOperUtil.saveDefineLog(BpmOperTypeEnum.CLEAN_DATA, ContextUtil.getCurrentUserId(), "", defId);
	}

	@Override
	public IBpmDefine getByBpmnDefId(String bpmnDefId) {
		return bpmDefineRepository.getByBpmnDefId(bpmnDefId);
	}

	@Override
	public ProcBoDefine getProcBoDefineByDefId(String defId) {
		IBpmProcDefine<BpmProcExtendDefine> bpmProcessDef = bpmDefineReader.getBpmProcDefine(defId);
		// The BO definition comes from the parsed extension definition, not from the stored boCode
		// and boVersion columns that updateBoInfo fills.
		return bpmProcessDef.getBpmProcExtendDefine().getBoDefine();
	}

	@Override
	public void importBpm(String unZipFilePath, String curUserId) {
		bpmDefineDomain.importBpm(unZipFilePath, curUserId);
	}
	
	@Override
	public boolean suspendProcDefById(String processDefinitionId,boolean suspendProcessInstances, Date suspensionDate) {
		// Checks run in order: missing definition, draft, already suspended. A "deploy" definition
		// passes all three and ends as "suspend".
		BpmDefinePo define = bpmDefineRepository.get(processDefinitionId);
		if(BeanUtils.isEmpty(define)){
			throw new BaseException(StateEnum.ERROR_BPMN_DEFINITION_DOES_NOT_EXIST.getCode(),StateEnum.ERROR_BPMN_DEFINITION_DOES_NOT_EXIST.getText());
		}
		if("draft".equals(define.getStatus())){
			throw new BaseException(StateEnum.ERROR_BPMN_DEFINITION_DRAFT_DOES_NOT_OPERATE.getCode(),StateEnum.ERROR_BPMN_DEFINITION_DRAFT_DOES_NOT_OPERATE.getText());
		}
		if("suspend".equals(define.getStatus())){
			String name = StringUtil.build("[",define.getName(),"]");
			throw new BaseException(StateEnum.EXCEPTION_SPI_BPMN_HANG_CANNOT_REPEAT_OPERATION.getCode(),String.format(StateEnum.EXCEPTION_SPI_BPMN_HANG_CANNOT_REPEAT_OPERATION.getText(),name),name);
		}
		// The engine definition is suspended before the stored status changes, so an exception
		// from the engine leaves the stored status as it was.
		natProDefineService.suspendProcessDefinitionById(define.getBpmnDefId(), suspendProcessInstances, suspensionDate);
		//关闭时将处于挂起状态的后续流程实例也处于挂起状态。
		define.setStatus("suspend");
		bpmDefineDomain.update(define);
		// The cascade loads instances by this defId only and skips those in draft status; each
		// remaining instance is suspended with a fixed reason text.
		if(suspendProcessInstances){
			List<BpmInstPo> instList = bpmInstRepository.findByDefId(processDefinitionId);
			if(BeanUtils.isNotEmpty(instList)){
				for (BpmInstPo bpmInst : instList) {
					if(!ProcInstStatus.STATUS_DRAFT.getKey().equals(bpmInst.getStatus())){
						bpmProcInstService.suspendProcInst(null, bpmInst.getBpmnInstId(), suspendProcessInstances,"级联操作");
					}
				}
			}
		}
		return true;
	}
	
	@Override
	public boolean batchSuspendProcDefById(String processDefinitionIds, boolean suspendProcessInstances, Date suspensionDate) {
		// StringUtils.split drops empty tokens, so "a,,b" processes a and b, and each id goes
		// through every check in suspendProcDefById.
		String[] ids = StringUtils.split(processDefinitionIds,",");
		for (String processDefinitionId : ids) {
			suspendProcDefById(processDefinitionId, suspendProcessInstances, suspensionDate);
		}
		return true;
	}
	
	/***
	 * 激活流程
	 */
	@Override
	public boolean recoverProcDefById(String processDefinitionId, boolean activateProcessInstances, Date activationDate) {
		BpmDefinePo define = bpmDefineRepository.get(processDefinitionId);
		if(BeanUtils.isEmpty(define)){
			throw new BaseException(StateEnum.ERROR_BPMN_DEFINITION_DOES_NOT_EXIST.getCode(),StateEnum.ERROR_BPMN_DEFINITION_DOES_NOT_EXIST.getText());
		}
		if("draft".equals(define.getStatus())){
			throw new BaseException(StateEnum.ERROR_BPMN_DEFINITION_DRAFT_DOES_NOT_OPERATE.getCode(),StateEnum.ERROR_BPMN_DEFINITION_DRAFT_DOES_NOT_OPERATE.getText());
		}
		// Only a definition whose status is exactly "suspend" can be recovered; it is set back to
		// "deploy" after engine activation.
		if(!"suspend".equals(define.getStatus())){
			String name = StringUtil.build("[",define.getName(),"]");
			throw new BaseException(StateEnum.EXCEPTION_SPI_BPMN_NOT_HANG_CANNOT_RESTORE.getCode(),String.format(StateEnum.EXCEPTION_SPI_BPMN_NOT_HANG_CANNOT_RESTORE.getText(),name),name);
		}
		natProDefineService.activateProcessDefinitionById(define.getBpmnDefId(), activateProcessInstances, activationDate);
		define.setStatus("deploy");
		bpmDefineDomain.update(define);
		
		//激活流程实例
		if(activateProcessInstances){
			List<BpmInstPo> instList = bpmInstRepository.findByDefId(processDefinitionId);
			if(BeanUtils.isNotEmpty(instList)){
				for (BpmInstPo bpmInst : instList) {
					if(!ProcInstStatus.STATUS_DRAFT.getKey().equals(bpmInst.getStatus())){
						bpmProcInstService.recoverProcInst(null, bpmInst.getBpmnInstId(), activateProcessInstances, "级联操作");
					}
				}
			}
		}
		return true;
	}
	
	@Override
	public boolean batchRecoverProcDefById(String processDefinitionIds, boolean activateProcessInstances, Date activationDate) {
		// Same splitting rules as batchSuspendProcDefById; an exception for one id stops the loop.
		String[] ids = StringUtils.split(processDefinitionIds,",");
		for (String processDefinitionId : ids) {
			recoverProcDefById(processDefinitionId, activateProcessInstances, activationDate);
		}
		return true;
	}

	@Override
	public boolean isSuspendByInstById(String processDefId) {
		//判断流程定义ID是否为null
		if(StringUtil.isEmpty(processDefId)){
			throw new BaseException(StateEnum.ERROR_BPMN_DEFINITION_ID_EMPTY.getCode(),StateEnum.ERROR_BPMN_DEFINITION_ID_EMPTY.getText());
		}
		//判断流程定义是否存在
		BpmDefinePo define = bpmDefineRepository.get(processDefId);
		if(BeanUtils.isEmpty(define)){
			throw new BaseException(StateEnum.ERROR_BPMN_DEFINITION_DOES_NOT_EXIST.getCode(),StateEnum.ERROR_BPMN_DEFINITION_DOES_NOT_EXIST.getText());
		}
		//判断流程定义是否为挂起状态
		return "suspend".equals(define.getStatus());
	}

	@Override
    public String query(QueryFilter queryFilter, String userId, boolean isSuper) {
	    List<BpmDefinePo> list = bpmDefineRepository.query(queryFilter, userId, isSuper);
	    // Returns null for an empty result; otherwise the list's toString, whose text depends on
	    // the toString of BpmDefinePo.
	    return BeanUtils.isEmpty(list)?null :list.toString();
    }

	@Override
    public void updateBoInfo() {
		// Walks every stored definition and copies the BO key and version from its parsed
		// extension into the record, saving each one.
		List<BpmDefinePo> allDefine = bpmDefineRepository.findAll();
		if(BeanUtils.isEmpty(allDefine)){
			return;
		}
		ProcBoDefine boDefine = null;
	    for (BpmDefinePo define : allDefine) {
	        boDefine = getProcBoDefineByDefId(define.getDefId());
	        // Definitions without a BO definition or with a blank BO key are skipped and keep
	        // their stored values.
	        if(BeanUtils.isEmpty(boDefine) || StringUtil.isBlank(boDefine.getKey())){
	        	continue;
	        }
	        define.setBoCode(boDefine.getKey());
	        define.setBoVersion(boDefine.getVersion());
	        bpmDefineDomain.update(define);
        }
    }

	@Override
	public List<IBpmDefine> findByBoCodes(String... codes) {
		return this.transfer(bpmDefineRepository.findByBoCodes(codes));
	}

	private List<IBpmDefine> transfer(List<BpmDefinePo> bpmDefines) {
		List<IBpmDefine> result = new ArrayList<IBpmDefine>();
		// Null or empty input gives a new empty list; otherwise a new list holding the same
		// objects, which callers may change freely.
		if(BeanUtils.isEmpty(bpmDefines)){
			return result;
		}
		for (BpmDefinePo po : bpmDefines) {
			result.add(po);
		}
		return result;
	}

	@Override
	public List<IBpmDefine> findByBoCodeVersion(String code, int version) {
		// Matches both BO code and version, unlike findByBoCodes, which takes only codes.
		return this.transfer(bpmDefineRepository.findByBoCodeVersion(code, version));
	}
}
