/*
 * Supplies people-related data to process handling: a variable map for an instance, the users
 * configured on a definition node, and a task's candidates. createVariableMap combines Activiti
 * runtime variables with startUser and curUser. getListByBpmTask chains getByBpmTask into the
 * extract service to turn candidate groups into named users. Instance records come from
 * BpmInstRepository, node definitions from IBpmDefineReader, and assignments from
 * BpmTaskAssignRepository.
 */
package com.lc.ibps.bpmn.service.impl;

import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.bpmn.api.define.IBpmDefineReader;
import com.lc.ibps.bpmn.api.identity.BpmIdentityExtractService;
import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.api.model.node.BaseNodeDefine;
import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;
import com.lc.ibps.bpmn.api.model.task.IBpmTask;
import com.lc.ibps.bpmn.api.service.BpmIdentityService;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskAssignPo;
import com.lc.ibps.bpmn.repository.BpmInstRepository;
import com.lc.ibps.bpmn.repository.BpmTaskAssignRepository;
import com.lc.ibps.bpmn.utils.BpmIdentityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.activiti.engine.RuntimeService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 流程人员服务：节点配置的人员、任务的候选人
 */
@Service
public class DefaultBpmIdentityService implements BpmIdentityService {

	private IBpmDefineReader bpmDefineReader;
	private BpmInstRepository bpmInstRepository;
	private BpmTaskAssignRepository bpmTaskAssignRepository;
	private BpmIdentityExtractService bpmIdentityExtractService;
	private RuntimeService runtimeService;

	@Autowired
	public void setBpmDefineReader(IBpmDefineReader bpmDefineReader) {
		this.bpmDefineReader = bpmDefineReader;
	}

	@Autowired
	public void setBpmInstRepository(BpmInstRepository bpmInstRepository) {
		this.bpmInstRepository = bpmInstRepository;
	}

	@Autowired
	public void setBpmTaskAssignRepository(BpmTaskAssignRepository bpmTaskAssignRepository) {
		this.bpmTaskAssignRepository = bpmTaskAssignRepository;
	}

	@Autowired
	public void setBpmIdentityExtractService(BpmIdentityExtractService bpmIdentityExtractService) {
		this.bpmIdentityExtractService = bpmIdentityExtractService;
	}

	@Autowired
	public void setRuntimeService(RuntimeService runtimeService) {
		this.runtimeService = runtimeService;
	}

	/**
	 * 运行中实例的流程变量，加 startUser（发起人）、curUser（当前用户）；没有实例时发起人为当前用户
	 */
	@Override
	public Map<String, Object> createVariableMap(String instId) {
		Map<String, Object> variables = new HashMap<String, Object>();
		// The current user is read once and serves as both curUser and the startUser fallback.
		String curUser = ContextUtil.getCurrentUserId();
		BpmInstPo inst = StringUtil.isBlank(instId) ? null : bpmInstRepository.get(instId);
		// Runtime variables are read only when the record has an engine instance id and Activiti
		// still reports a running process instance for it. Ended or unknown instances therefore
		// never reach getVariables.
		if (inst != null && StringUtil.isNotBlank(inst.getBpmnInstId())
				&& runtimeService.createProcessInstanceQuery().processInstanceId(inst.getBpmnInstId()).count() > 0) {
			variables.putAll(runtimeService.getVariables(inst.getBpmnInstId()));
		}
		// These keys are put after the runtime variables, so they override engine variables of the
		// same name. When instId is blank or unknown, startUser equals curUser.
		variables.put("startUser", inst != null ? inst.getCreateBy() : curUser);
		variables.put("curUser", curUser);
		return variables;
	}

	/**
	 * 节点配置的人员（设计文件中节点的 users）
	 */
	@Override
	public List<BpmIdentity> findByDefIdNodeIdData(Map<String, Object> variables, String startUserId, String defId,
			String instId, String nodeId, boolean runtimePreview, boolean preview) {
		// Only the node's static users list is returned. variables, startUserId, instId and both
		// preview flags are not used here. An unknown node, or one that is not a BaseNodeDefine,
		// gives an empty list.
		List<BpmIdentity> list = new ArrayList<BpmIdentity>();
		IBpmNodeDefine node = bpmDefineReader.getNode(defId, nodeId);
		if (node instanceof BaseNodeDefine && ((BaseNodeDefine) node).getUsers() != null) {
			// Copied into a new list, so callers can change the result without touching the node
			// definition.
			list.addAll(((BaseNodeDefine) node).getUsers());
		}
		return list;
	}

	/**
	 * 任务的候选人（人员或组）
	 */
	@Override
	public List<BpmIdentity> getByBpmTask(IBpmTask bpmTask) {
		List<BpmIdentity> list = new ArrayList<BpmIdentity>();
		for (BpmTaskAssignPo assign : bpmTaskAssignRepository.getByTask(bpmTask.getId())) {
			// One identity per assignment record, with the executor id, the assignment type and a
			// null name, in repository order.
			list.add(BpmIdentityUtil.create(assign.getExecutor(), null, assign.getType()));
		}
		return list;
	}

	/**
	 * 任务的候选人展开为的用户（带姓名）
	 */
	@Override
	public List<BpmIdentity> getListByBpmTask(IBpmTask bpmTask) {
		// Groups are expanded into users named by their fullname. A user candidate that the
		// organization service does not return keeps the null name set in getByBpmTask.
		return bpmIdentityExtractService.extractBpmIdentity(getByBpmTask(bpmTask));
	}
}
