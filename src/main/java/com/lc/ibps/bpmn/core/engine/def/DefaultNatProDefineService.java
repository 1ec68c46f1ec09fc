/*
 * Wraps the Activiti repository service. It deploys BPMN XML as a single named resource, finds the
 * definition id a deployment produced, suspends and activates definitions, and overwrites a
 * deployed XML resource in place. The overwrite runs inside an engine command, so the SQL update
 * and the removal of cached definitions use the engine's command context and connection.
 */
package com.lc.ibps.bpmn.core.engine.def;

import com.lc.ibps.bpmn.api.nat.def.NatProDefineService;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import org.activiti.engine.ActivitiException;
import org.activiti.engine.ProcessEngine;
import org.activiti.engine.RepositoryService;
import org.activiti.engine.impl.persistence.deploy.DeploymentManager;
import org.activiti.engine.repository.ProcessDefinition;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * 基于 Activiti RepositoryService 的流程定义服务
 */
@Service
public class DefaultNatProDefineService implements NatProDefineService {

	/** 部署中流程xml的资源名 */
	public static final String RESOURCE_NAME = "process.bpmn20.xml";

	private RepositoryService repositoryService;

	private ProcessEngine processEngine;

	@Autowired
	@Lazy
	public void setRepositoryService(RepositoryService repositoryService) {
		this.repositoryService = repositoryService;
	}

	@Autowired
	@Lazy
	public void setProcessEngine(ProcessEngine processEngine) {
		this.processEngine = processEngine;
	}

	@Override
	public String deploy(String category, String name, String bpmnXml) throws UnsupportedEncodingException {
		// Schema validation is disabled, so the XML is not checked against the BPMN schema. The
		// text is encoded as UTF-8 and always stored under RESOURCE_NAME, the name writeDefXml
		// later updates.
		return repositoryService.createDeployment().category(category).name(name).disableSchemaValidation()
				.addInputStream(RESOURCE_NAME, new ByteArrayInputStream(bpmnXml.getBytes("UTF-8"))).deploy().getId();
	}

	@Override
	public String getProcessDefinitionIdByDeployId(String deployId) {
		// singleResult throws when the deployment holds more than one process definition; none
		// gives null.
		ProcessDefinition def = repositoryService.createProcessDefinitionQuery().deploymentId(deployId).singleResult();
		return def == null ? null : def.getId();
	}

	/**
	 * 改写 ACT_GE_BYTEARRAY 中的部署资源，并清除引擎对该部署流程定义的缓存，引擎下次使用时重新解析；草稿（未部署）不处理
	 */
	@Override
	public void writeDefXml(String deployId, String bpmnXml) {
		if (deployId == null || deployId.isEmpty()) {
			return;
		}
		// Definition ids are collected before the command runs, because the engine caches are
		// keyed by definition id, not by deployment id.
		List<ProcessDefinition> defs = repositoryService.createProcessDefinitionQuery().deploymentId(deployId).list();
		processEngine.getManagementService().executeCommand(ctx -> {
			String sql = "UPDATE ACT_GE_BYTEARRAY SET BYTES_ = ? WHERE DEPLOYMENT_ID_ = ? AND NAME_ = ?";
			// Uses the connection of the command's own SQL session, so the update is part of the
			// command's transaction.
			try (PreparedStatement ps = ctx.getDbSqlSession().getSqlSession().getConnection().prepareStatement(sql)) {
				// Encoded as UTF-8, the same as in deploy.
				ps.setBytes(1, bpmnXml.getBytes(StandardCharsets.UTF_8));
				ps.setString(2, deployId);
				ps.setString(3, RESOURCE_NAME);
				// No matching row is not treated as an error; the caches are still cleared.
				ps.executeUpdate();
			} catch (SQLException e) {
				throw new ActivitiException("改写流程部署资源失败：" + deployId, e);
			}
			DeploymentManager manager = ctx.getProcessEngineConfiguration().getDeploymentManager();
			for (ProcessDefinition def : defs) {
				// Both the parsed definition and its BpmnModel are dropped; if either stayed, one
				// view of the process would lag behind the new XML.
				manager.getProcessDefinitionCache().remove(def.getId());
				manager.getBpmnModelCache().remove(def.getId());
			}
			return null;
		});
	}

	@Override
	public void suspendProcessDefinitionById(String processDefinitionId, boolean suspendProcessInstances, Date suspensionDate) {
		repositoryService.suspendProcessDefinitionById(processDefinitionId, suspendProcessInstances, suspensionDate);
	}

	@Override
	public void activateProcessDefinitionById(String processDefinitionId, boolean activateProcessInstances, Date activationDate) {
		repositoryService.activateProcessDefinitionById(processDefinitionId, activateProcessInstances, activationDate);
	}
}
