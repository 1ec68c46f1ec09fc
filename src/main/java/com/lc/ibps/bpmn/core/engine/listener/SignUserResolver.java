/*
 * Works out the voters of a countersign (multi-instance) node and caches them for the round. It
 * takes users from the action command first, then the users configured on the node, then the
 * process starter, and expands groups into user IDs. The ID list goes into signUsers_ plus the
 * node ID. A batch ID goes into signBatch_ plus the node ID, local to the scope execution.
 * TaskCreateListener reads that batch and reuses the two static lookups for ordinary tasks.
 */
package com.lc.ibps.bpmn.core.engine.listener;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.bpmn.api.cmd.ActionCmd;
import com.lc.ibps.bpmn.api.context.BpmnContextUtil;
import com.lc.ibps.bpmn.api.identity.BpmIdentityExtractService;
import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.api.service.BpmIdentityService;
import com.lc.ibps.bpmn.model.DefaultBpmIdentity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.activiti.engine.delegate.DelegateExecution;
import org.activiti.engine.impl.persistence.entity.ExecutionEntity;
import org.springframework.stereotype.Component;

/**
 * 会签节点的投票人：流程定义的多实例集合表达式 ${signUserResolver.resolve(execution)} 调用
 */
@Component("signUserResolver")
public class SignUserResolver {

	/** 会签投票人变量前缀（加节点ID） */
	public static final String SIGN_USERS = "signUsers_";
	/** 会签批次变量前缀（加节点ID），存于会签节点的执行 */
	public static final String SIGN_BATCH = "signBatch_";

	/**
	 * 节点的投票人ID（命令指定的人员，否则节点配置的人员，否则发起人；组展开为用户），存为变量 signUsers_节点ID；
	 * 本轮会签（会签节点的执行）只计算一次并生成批次，引擎为各实例再次求值时返回同一结果
	 */
	@SuppressWarnings("unchecked")
	public List<String> resolve(DelegateExecution execution) {
		String nodeId = execution.getCurrentActivityId();
		ExecutionEntity scope = (ExecutionEntity) execution;
		// When the engine evaluates on a non-scope execution, the parent is used, so the batch
		// marker is always read and written on the same execution.
		if (!scope.isScope()) {
			scope = scope.getParent();
		}
		// A present marker means this round is already resolved, and the stored list is returned
		// so each instance sees the same voters.
		if (scope.getVariableLocal(SIGN_BATCH + nodeId) != null) {
			return (List<String>) execution.getVariable(SIGN_USERS + nodeId);
		}
		String instId = (String) execution.getVariable("instanceId_");
		List<BpmIdentity> users = getCmdUsers(instId, nodeId);
		if (BeanUtils.isEmpty(users)) {
			users = getNodeUsers(instId, (String) execution.getVariable("processDefId_"), nodeId, (String) execution.getVariable("ibpsStartUser"));
		}
		List<String> userIds = new ArrayList<String>();
		// Groups and other identities are expanded here, so the result holds user IDs only.
		for (BpmIdentity user : AppUtil.getBean(BpmIdentityExtractService.class).extractBpmIdentity(users)) {
			userIds.add(user.getId());
		}
		// The list goes through setVariable while the batch goes on the scope as a local, so
		// repeat evaluations find both.
		execution.setVariable(SIGN_USERS + nodeId, userIds);
		// A fresh unique ID tags this round, and TaskCreateListener copies it onto every vote row.
		scope.setVariableLocal(SIGN_BATCH + nodeId, UniqueIdUtil.getId());
		return userIds;
	}

	/**
	 * 本次调用的命令为节点指定的人员（传递变量 bpm_node_users_，或命令的节点人员）
	 */
	@SuppressWarnings("unchecked")
	public static List<BpmIdentity> getCmdUsers(String instId, String nodeId) {
		ActionCmd cmd = BpmnContextUtil.getActionCmd(instId);
		if (cmd == null) {
			return null;
		}
		// Users passed per node in the bpm_node_users_ transit map take precedence over the
		// command's own node identities.
		Map<String, List<BpmIdentity>> nodeUsers = (Map<String, List<BpmIdentity>>) cmd.getTransitVars("bpm_node_users_");
		List<BpmIdentity> users = nodeUsers == null ? null : nodeUsers.get(nodeId);
		// The result may be null or empty when neither source has users, and callers then fall
		// back to getNodeUsers.
		return BeanUtils.isNotEmpty(users) ? users : cmd.getBpmIdentity(nodeId);
	}

	/**
	 * 节点配置的人员；没有配置时为发起人
	 */
	public static List<BpmIdentity> getNodeUsers(String instId, String defId, String nodeId, String startUser) {
		List<BpmIdentity> users = AppUtil.getBean(BpmIdentityService.class).findByDefIdNodeIdData(new HashMap<String, Object>(), startUser,
				defId, instId, nodeId, false, false);
		// The starter is used as a single employee identity only when nothing is configured and
		// the starter is not blank; otherwise the lookup result is returned as is.
		if (BeanUtils.isEmpty(users) && StringUtil.isNotBlank(startUser)) {
			users = Collections.singletonList(new DefaultBpmIdentity(startUser, null, "employee"));
		}
		return users;
	}
}
