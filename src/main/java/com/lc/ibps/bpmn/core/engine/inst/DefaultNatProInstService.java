/*
 * Starts, suspends, activates and ends process instances in the embedded engine, and reads
 * execution variables. A start sets the engine's thread-local authenticated user to the given
 * starter for the duration of the call and then restores the caller's value. With a destination
 * list, a custom command creates the instance positioned at the first listed node instead of at
 * the start event. The instance-callback entry is removed from the variables before either path,
 * so it never becomes a process variable.
 */
package com.lc.ibps.bpmn.core.engine.inst;

import com.lc.ibps.bpmn.api.nat.inst.NatProInstService;
import com.lc.ibps.bpmn.domain.ActExecution;

import java.util.HashMap;
import java.util.Map;

import org.activiti.engine.ActivitiException;
import org.activiti.engine.ActivitiObjectNotFoundException;
import org.activiti.engine.ProcessEngine;
import org.activiti.engine.RuntimeService;
import org.activiti.engine.impl.identity.Authentication;
import org.activiti.engine.impl.interceptor.Command;
import org.activiti.engine.impl.interceptor.CommandContext;
import org.activiti.engine.impl.persistence.deploy.DeploymentManager;
import org.activiti.engine.impl.persistence.entity.ExecutionEntity;
import org.activiti.engine.impl.persistence.entity.ProcessDefinitionEntity;
import org.activiti.engine.impl.pvm.process.ActivityImpl;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 流程引擎（Activiti）的流程实例服务
 */
@Service
public class DefaultNatProInstService implements NatProInstService {

	/** 启动命令携带的实例创建回调，只给流程启动监听使用，不进入流程引擎 */
	public static final String PROCESS_INSTANCE_FUNCTION = "processInstanceFunction";

	private RuntimeService runtimeService;
	private ProcessEngine processEngine;

	@Autowired
	public void setRuntimeService(RuntimeService runtimeService) {
		this.runtimeService = runtimeService;
	}

	@Autowired
	public void setProcessEngine(ProcessEngine processEngine) {
		this.processEngine = processEngine;
	}

	@Override
	public String startProcInst(String bpmnDefId, String businessKey, Map<String, Object> variables, String startUser) {
		return startProcInst(bpmnDefId, businessKey, variables, startUser, null);
	}

	/**
	 * 启动流程实例；给出节点时实例从第一个节点开始（引擎没有该接口，由命令完成）
	 */
	@Override
	public String startProcInst(String bpmnDefId, String businessKey, Map<String, Object> variables, String startUser, String[] destinations) {
		// Copies the map so removing the callback entry leaves the caller's map untouched; a null
		// variables map makes this constructor throw.
		Map<String, Object> vars = new HashMap<String, Object>(variables);
		vars.remove(PROCESS_INSTANCE_FUNCTION);
		String authUser = Authentication.getAuthenticatedUserId();
		// Activiti records the authenticated user as the new instance's start user.
		Authentication.setAuthenticatedUserId(startUser);
		try {
			if (destinations == null || destinations.length == 0) {
				return runtimeService.startProcessInstanceById(bpmnDefId, businessKey, vars).getId();
			}
			// Only the first destination is used; any others are ignored.
			return processEngine.getManagementService().executeCommand(new StartAtNodeCmd(bpmnDefId, businessKey, vars, destinations[0]));
		} finally {
			// Restored in finally, so a failed start does not leave the starter as the user of
			// this thread for later work.
			Authentication.setAuthenticatedUserId(authUser);
		}
	}

	@Override
	public void suspendProcInstById(String bpmnInstId) {
		runtimeService.suspendProcessInstanceById(bpmnInstId);
	}

	@Override
	public void activateProcInstById(String bpmnInstId) {
		runtimeService.activateProcessInstanceById(bpmnInstId);
	}

	/**
	 * 结束（删除）引擎中的流程实例；调用方已归档，流程结束监听不再处理
	 */
	@Override
	public void endProcInst(String bpmnInstId) {
		runtimeService.deleteProcessInstance(bpmnInstId, ActExecution.DELETE_REASON);
	}

	@Override
	public Object getVariable(String executionId, String name) {
		// The engine also looks the name up in parent scopes when the execution itself does not
		// hold it.
		return runtimeService.getVariable(executionId, name);
	}

	/**
	 * 启动流程实例并使其从给定节点开始
	 */
	private static class StartAtNodeCmd implements Command<String> {
		private final String bpmnDefId;
		private final String businessKey;
		private final Map<String, Object> variables;
		private final String nodeId;

		StartAtNodeCmd(String bpmnDefId, String businessKey, Map<String, Object> variables, String nodeId) {
			this.bpmnDefId = bpmnDefId;
			this.businessKey = businessKey;
			this.variables = variables;
			this.nodeId = nodeId;
		}

		@Override
		public String execute(CommandContext commandContext) {
			DeploymentManager deploymentManager = commandContext.getProcessEngineConfiguration().getDeploymentManager();
			ProcessDefinitionEntity definition = deploymentManager.findDeployedProcessDefinitionById(bpmnDefId);
			// A suspended definition is refused here, as it is on the normal start path.
			if (deploymentManager.isProcessDefinitionSuspended(definition.getId())) {
				throw new ActivitiException("Cannot start process instance. Process definition " + bpmnDefId + " is suspended");
			}
			// findActivity also searches nested scopes, so a node inside a subprocess can be named
			// as well.
			ActivityImpl initial = definition.findActivity(nodeId);
			if (initial == null) {
				throw new ActivitiObjectNotFoundException("No node " + nodeId + " in process definition " + bpmnDefId, ActivityImpl.class);
			}
			ExecutionEntity processInstance = definition.createProcessInstance(businessKey, initial);
			// Variables are set before start(), so the process start listener and the first
			// activity already see them.
			processInstance.setVariables(variables);
			processInstance.start();
			return processInstance.getId();
		}
	}
}
