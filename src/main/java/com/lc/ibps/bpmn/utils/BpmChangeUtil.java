/*
 * Supports shifting workflow tasks between users. It finds the tasks a user has shifted away,
 * resolves chains of cancelled shifts back to the owner who started them, and validates a
 * requested shift against the task's handlers. It also turns shift records into owner-to-executor
 * pairs. Each method fetches repositories and services through AppUtil.getBean on every call and
 * keeps no fields, so no state is shared between calls. Two public methods write into a map or
 * list the caller supplies, and both sort the caller's change list by creation time in place.
 */
package com.lc.ibps.bpmn.utils;

import com.google.common.collect.Maps;
import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.api.base.query.QueryOP;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.db.model.DefaultQueryFilter;
import com.lc.ibps.bpmn.api.constant.NodeType;
import com.lc.ibps.bpmn.api.define.IBpmDefineReader;
import com.lc.ibps.bpmn.api.identity.BpmIdentityExtractService;
import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;
import com.lc.ibps.bpmn.api.service.BpmIdentityService;
import com.lc.ibps.bpmn.domain.BpmTaskChange;
import com.lc.ibps.bpmn.model.DefaultBpmIdentity;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskAssignPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskChangeAssignPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskChangePo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskChangeTbl;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSignPo;
import com.lc.ibps.bpmn.repository.BpmTaskAssignRepository;
import com.lc.ibps.bpmn.repository.BpmTaskChangeAssignRepository;
import com.lc.ibps.bpmn.repository.BpmTaskChangeRepository;
import com.lc.ibps.bpmn.repository.BpmTaskRepository;
import com.lc.ibps.bpmn.repository.BpmTaskSignRepository;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * 工作转办工具
 */
public class BpmChangeUtil {

	/**
	 * Returns the task ids of running shifts the user owns, minus any task on which the user is
	 * also the executor of a running shift, so a task passed back and forth between two people
	 * stays visible to them. Returns an empty list when the user owns no running shift.
	 */
	public static List<String> getNotInTaskIdsByUser(String userId) {
		List<String> notInTaskIds = new ArrayList<>();
		BpmTaskChangeRepository bpmTaskChangeRepository = AppUtil.getBean(BpmTaskChangeRepository.class);
		DefaultQueryFilter queryFilter = new DefaultQueryFilter();
		queryFilter.setPage(null);
		queryFilter.addFilterWithRealValue("OWNER_ID_", userId, userId, QueryOP.EQUAL);
		queryFilter.addFilterWithRealValue("STATUS_", BpmTaskChange.STATUS_RUNNING, BpmTaskChange.STATUS_RUNNING, QueryOP.EQUAL);
		List<BpmTaskChangePo> taskChangePos = bpmTaskChangeRepository.query(queryFilter);
		if (BeanUtils.isEmpty(taskChangePos)) {
			return notInTaskIds;
		}
		for (BpmTaskChangePo taskChangePo : taskChangePos) {
			notInTaskIds.add(taskChangePo.getTaskId());
		}
		// Only the task ids collected above are checked, so this lookup can remove ids from the
		// result but never add new ones.
		List<BpmTaskChangePo> theOwnerIsAlsoTheExecutorChangePo = bpmTaskChangeRepository.queryExecutorRunningByUserId(userId, BpmTaskChange.STATUS_RUNNING, notInTaskIds);
		if (BeanUtils.isNotEmpty(theOwnerIsAlsoTheExecutorChangePo)) {
			//如果两个人互相转办，本人同时是执行人的任务不排除
			List<String> removeTaskIds = new ArrayList<>();
			if (BeanUtils.isNotEmpty(theOwnerIsAlsoTheExecutorChangePo)) {
				for (BpmTaskChangePo taskChangePo : theOwnerIsAlsoTheExecutorChangePo) {
					// Ids are gathered first and removed in one step; removeAll drops every
					// occurrence, so a task listed by several owned shifts disappears entirely.
					if (BeanUtils.isNotEmpty(taskChangePo) && notInTaskIds.contains(taskChangePo.getTaskId())) {
						removeTaskIds.add(taskChangePo.getTaskId());
					}
				}
			}
			notInTaskIds.removeAll(removeTaskIds);
		}
		return notInTaskIds;
	}

	/**
	 * 解析已撤销的转办记录，得到 转办记录ID -> 原所有者 的映射
	 */
	public static void unlimitedParseShift(List<BpmTaskChangePo> changes, Map<String, String> shiftMap) {
		// Groups cancelled shifts into cascades and maps the id of each cascade's latest change to
		// the owner of its earliest. Example: u1 shifts to u2 (c1), then u2 shifts to u3 (c2,
		// parent c1), and both are cancelled at the same time; the cascade is [c1, c2], so
		// shiftMap gets c2 -> u1. Null or empty input, or no cancelled change, leaves shiftMap
		// untouched.
		if (BeanUtils.isEmpty(changes)) {
			return;
		}
		List<BpmTaskChangePo> revokedChanges = new ArrayList<>();
		for (BpmTaskChangePo change : changes) {
			if (change.getStatus().equals("cancel")) {
				revokedChanges.add(change);
			}
		}
		if (BeanUtils.isEmpty(revokedChanges)) {
			return;
		}
		// Sorting oldest first makes a cascade's root be visited before its children, so each
		// child is already recorded and skipped when the loop reaches it.
		revokedChanges.sort(Comparator.comparing(BpmTaskChangeTbl::getCreateTime));

		Map<String, List<BpmTaskChangePo>> revokeChangeMap = new HashMap<>();
		List<String> recordIds = new ArrayList<>();
		for (BpmTaskChangePo change: revokedChanges) {
			String changeId = change.getId();
			// A change already pulled into an earlier cascade must not start a cascade of its own.
			if (recordIds.contains(changeId)) {
				continue;
			}
			recordIds.add(changeId);
			List<BpmTaskChangePo> cascadeChanges = new ArrayList<>();
			cascadeChanges.add(change);
			revokeChangeMap.put(changeId, cascadeChanges);
			handleRevokeCascading(changeId, change, revokedChanges, recordIds, revokeChangeMap);
		}
		if (BeanUtils.isNotEmpty(revokeChangeMap)) {
			for (Map.Entry<String, List<BpmTaskChangePo>> entry : revokeChangeMap.entrySet()) {
				// Sorted again because the recursion appends children in discovery order, not time
				// order.
				entry.getValue().sort(Comparator.comparing(BpmTaskChangeTbl::getCreateTime));
				shiftMap.put(entry.getValue().get(entry.getValue().size() - 1).getId(), entry.getValue().get(0).getOwnerId());
			}
		}
	}

	/**
	 * Depth-first walk. A cancelled change is a child of the current one when its parent id equals
	 * the change id on one of the current change's assign rows and its owner is that row's
	 * executor. Both must also have been cancelled at the same instant. Each match is appended to
	 * the root's list in revokeChangeMap and marked in recordChangeIds.
	 */
	private static void handleRevokeCascading(String originalChangeId, BpmTaskChangePo change, List<BpmTaskChangePo> revokeChanges,
											 List<String> recordChangeIds, Map<String, List<BpmTaskChangePo>> revokeChangeMap) {
		List<BpmTaskChangePo> taskChangePos = revokeChangeMap.get(originalChangeId);
		for (BpmTaskChangeAssignPo changeAssign: change.getBpmTaskChangeAssignPoList()) {
			String executorId = changeAssign.getExecutor();
			String changeId = changeAssign.getTaskChangeId();
			for (BpmTaskChangePo revokeChange: revokeChanges) {
				String parentChangeId = revokeChange.getParentId();
				if (StringUtil.isNotBlank(parentChangeId)
						&& parentChangeId.equals(changeId)
						&& executorId.equals(revokeChange.getOwnerId())
						&& change.getCancelTime().equals(revokeChange.getCancelTime())) {
					recordChangeIds.add(revokeChange.getId());
					taskChangePos.add(revokeChange);
					handleRevokeCascading(originalChangeId, revokeChange, revokeChanges, recordChangeIds, revokeChangeMap);
				}
			}
		}
	}

	/**
	 * 转办是否有权限 和 被转办的不允许为原处理人
	 */
	public static void isHaveShiftRights(BpmTaskChangePo data, String currentUserId) {
		// Returns normally only when the shift is allowed; otherwise it throws. Checks run in this
		// order, so the first failure picks the error: a requested executor is an original
		// handler, a requested executor already holds the task, or the current user has no right.
		boolean isHaveRights = false;
		List<String> executorIds = new ArrayList<>();
		List<String> originAssignIds = new ArrayList<>();
		List<String> currentAssignInChangeIds = new ArrayList<>();
		List<String> originAssignInChangeIds = new ArrayList<>();
		BpmTaskAssignRepository bpmTaskAssignRepository = AppUtil.getBean(BpmTaskAssignRepository.class);
		List<BpmTaskAssignPo> taskAssigns = bpmTaskAssignRepository.getByTask(data.getTaskId());
		// Original handlers are the node's computed assignees plus executors assigned directly to
		// the task.
		List<BpmIdentity> bpmIdentities = queryPendingAssigners(data.getTaskId(), currentUserId, taskAssigns);
		for (BpmIdentity assign: bpmIdentities) {
			originAssignIds.add(assign.getId());
		}
		List<BpmTaskChangeAssignPo> changeAssigns = data.getBpmTaskChangeAssignPoList();
		for (BpmTaskChangeAssignPo changeAssignPo: changeAssigns) {
			if (originAssignIds.contains(changeAssignPo.getExecutor())) {
				originAssignInChangeIds.add(changeAssignPo.getExecutor());
			}
			executorIds.add(changeAssignPo.getExecutor());
		}
		if (BeanUtils.isNotEmpty(originAssignInChangeIds)) {
			String names = PartyUtil.findNamesStringByIds(originAssignInChangeIds);
			throw new BaseException(StateEnum.ERROR_BPMN_SHIFT_IS_ORIGIN_ASSIGN.getCode(), String.format(StateEnum.ERROR_BPMN_SHIFT_IS_ORIGIN_ASSIGN.getText(), names), names);
		}
		BpmTaskChangeRepository bpmTaskChangeRepository = AppUtil.getBean(BpmTaskChangeRepository.class);
		// Each row's "id" value is compared with both the current user and the requested
		// executors.
		List<Map<String, String>> maps = bpmTaskChangeRepository.findUserByTask(data.getTaskId(), BpmTaskChange.STATUS_RUNNING);
		if (BeanUtils.isNotEmpty(maps)) {
			for (Map<String, String> map: maps) {
				String eid = map.get("id");
				// The current user may shift when their id appears among these rows or among the
				// computed handlers checked below.
				if (eid.equals(currentUserId)) {
					isHaveRights = true;
				}
				if (executorIds.contains(eid)) {
					currentAssignInChangeIds.add(eid);
				}
			}
		}
		for (BpmIdentity bpmIdentity: bpmIdentities) {
			if (bpmIdentity.getId().equals(currentUserId)) {
				isHaveRights = true;
			}
			if (executorIds.contains(bpmIdentity.getId())) {
				currentAssignInChangeIds.add(bpmIdentity.getId());
			}
		}
		if (BeanUtils.isNotEmpty(currentAssignInChangeIds)) {
			String names = PartyUtil.findNamesStringByIds(currentAssignInChangeIds);
			throw new BaseException(StateEnum.ERROR_BPMN_SHIFT_TO_CURRENT_ASSIGN.getCode(), String.format(StateEnum.ERROR_BPMN_SHIFT_TO_CURRENT_ASSIGN.getText() ,names), names);
		}
		if (!isHaveRights) {
			throw new BaseException(StateEnum.ERROR_BPMN_SHIFT.getCode(), StateEnum.ERROR_BPMN_SHIFT.getText());
		}
	}

	/**
	 * 获取 待确定的人员
	 */
	private static List<BpmIdentity> queryPendingAssigners(String taskId, String currentUserId, List<BpmTaskAssignPo> taskAssigns) {
		// Fails with ERROR_BPMN_NO_TASK when the task id has no row. The result is the identities
		// computed from the node definition, minus voters on a sign task, plus any executor
		// assigned directly to the task.
		BpmTaskRepository bpmTaskRepository = AppUtil.getBean(BpmTaskRepository.class);
		BpmTaskPo bpmTaskPo = bpmTaskRepository.get(taskId);
		if (BeanUtils.isEmpty(bpmTaskPo)) {
			throw new BaseException(StateEnum.ERROR_BPMN_NO_TASK.getCode(), String.format(StateEnum.ERROR_BPMN_NO_TASK.getText(), taskId), taskId);
		}
		String defId = bpmTaskPo.getProcDefId();
		String nodeId = bpmTaskPo.getNodeId();
		String instId = bpmTaskPo.getProcInstId();
		List<String> excludeIds = new ArrayList<String>();
		IBpmDefineReader bpmDefineReader = AppUtil.getBean(IBpmDefineReader.class);
		IBpmNodeDefine curNode = bpmDefineReader.getNode(defId, nodeId);
		// On a countersign node, everyone in the same sign batch who has already voted is
		// excluded. The batch comes from the first sign row of this task, so such a task must have
		// at least one sign row.
		if (NodeType.SIGNTASK.equals(curNode.getType())) {
			BpmTaskSignRepository bpmTaskSignRepository = AppUtil.getBean(BpmTaskSignRepository.class);
			List<BpmTaskSignPo> signList = bpmTaskSignRepository.findByTaskId(taskId);
			BpmTaskSignPo signPo = signList.get(0);
			signList = bpmTaskSignRepository.findByBatch(signPo.getBatch());
			for (BpmTaskSignPo bpmTaskSignPo : signList) {
				if (StringUtil.isNotBlank(bpmTaskSignPo.getVoteId())) {
					excludeIds.add(bpmTaskSignPo.getQualifiedId());
				}
			}
		}
		List<BpmIdentity> bpmIdentities =  calcPendingAssigners(defId, curNode, excludeIds, instId, currentUserId);
		Set<String> userIds = bpmIdentities.stream().map(BpmIdentity::getId).collect(Collectors.toSet());
		List<BpmIdentity> addBpmIdentities = new ArrayList<>();
		if (BeanUtils.isNotEmpty(taskAssigns)) {
			for (BpmTaskAssignPo assign: taskAssigns) {
				// Only rows of the plain assign type are added, each as a nameless employee
				// identity. Executors already present are skipped to avoid duplicates.
				if (BpmTaskAssignPo.ASSIGN_TYPE_ASSIGN.equals(assign.getAssignType()) && !userIds.contains(assign.getExecutor())) {
					addBpmIdentities.add(new DefaultBpmIdentity(assign.getExecutor(), null, BpmIdentityUtil.TYPE_EMPLOYEE));
				}
			}
			if (BeanUtils.isNotEmpty(addBpmIdentities)) {
				bpmIdentities.addAll(addBpmIdentities);
			}
		}
		return bpmIdentities;
	}

	/**
	 * Resolves the node's assignee definitions into users, using the instance's variables when an
	 * instance exists; without one, the current user serves as both start user and current user.
	 */
	private static List<BpmIdentity> calcPendingAssigners(String defId, IBpmNodeDefine curNode, List<String> excludeIds, String instId, String currentUserId) {
		BpmIdentityService bpmIdentityService = AppUtil.getBean(BpmIdentityService.class);
		BpmIdentityExtractService bpmIdentityExtractService = AppUtil.getBean(BpmIdentityExtractService.class);

		Map<String, Object> variables = Maps.newHashMap();
		// 获得流程变量。
		if (StringUtil.isNotBlank(instId)) {
			variables = bpmIdentityService.createVariableMap(instId);
		} else {
			variables.put("startUser", currentUserId);
			variables.put("curUser", currentUserId);
		}

		List<BpmIdentity> bpmIdentities = bpmIdentityService.findByDefIdNodeIdData(variables, (String) variables.get("startUser"),
				defId, instId, curNode.getNodeId(), true, true);

		List<BpmIdentity> userList = bpmIdentityExtractService.extractBpmIdentity(bpmIdentities);
		// Example: userList [u1, u2, u3] with excludeIds [u2] returns [u1, u3]; with no exclusions
		// the extracted list is returned as is.
		if (BeanUtils.isNotEmpty(userList) || BeanUtils.isNotEmpty(excludeIds)) {
			List<BpmIdentity> removeBpmIdentities = new ArrayList<>();
			for (BpmIdentity bpmIdentity: userList) {
				if (excludeIds.contains(bpmIdentity.getId())) {
					removeBpmIdentities.add(bpmIdentity);
				}
			}
			if (BeanUtils.isNotEmpty(removeBpmIdentities)) {
				userList.removeAll(removeBpmIdentities);
			}
		}
		return userList;
	}
	/**
	 * 整理转办记录，生成 原处理人-执行人 的对应关系
	 */
	public static void handleTaskChangeRecord(List<BpmTaskChangePo> pos, List<Map<String, String>> rs) {
		// Adds to rs one map per pair of original owner and final executor built from the given
		// shift records. Null or empty input, or input with only empty entries, leaves rs
		// untouched.
		if (BeanUtils.isEmpty(pos)) {
			return;
		}
		List<String> changeIds = new ArrayList<>();
		for (BpmTaskChangePo change: pos) {
			if (BeanUtils.isNotEmpty(change)) {
				changeIds.add(change.getId());
			}
		}
		if (BeanUtils.isEmpty(changeIds)) {
			return;
		}
		BpmTaskChangeAssignRepository bpmTaskChangeAssignRepository = AppUtil.getBean(BpmTaskChangeAssignRepository.class);
		// Assign rows for all changes are loaded in one call and grouped by their change id.
		List<BpmTaskChangeAssignPo> changeAssigns = bpmTaskChangeAssignRepository.findByMainIds(changeIds);
		Map<String, List<BpmTaskChangeAssignPo>> assignMap = new HashMap<>();
		for (BpmTaskChangeAssignPo changeAssign: changeAssigns) {
			String taskChangeId = changeAssign.getTaskChangeId();
			if (assignMap.containsKey(taskChangeId)) {
				assignMap.get(taskChangeId).add(changeAssign);
			} else {
				List<BpmTaskChangeAssignPo> list = new ArrayList<>();
				list.add(changeAssign);
				assignMap.put(changeAssign.getTaskChangeId(), list);
			}
		}
		// Creation order matters: handleChangeAssigns must see an earlier shift before the later
		// one that passes the task on, or the chain is not collapsed.
		pos.sort(Comparator.comparing(BpmTaskChangeTbl::getCreateTime));
		Map<String, Set<String>> changeMap = new HashMap<>();
		for (BpmTaskChangePo change: pos) {
			handleChangeAssigns(change, assignMap.get(change.getId()), changeMap);
		}
		List<String> records = new ArrayList<>();
		for (BpmTaskChangeAssignPo changeAssign: changeAssigns) {
			String executorId = changeAssign.getExecutor();
			Set<String> ownerIds = changeMap.get(executorId);
			// Each executor is emitted once, and its type comes from the first of its assign rows
			// in load order.
			if (BeanUtils.isNotEmpty(ownerIds) && !records.contains(executorId)) {
				for (String ownerId: ownerIds) {
					rs.add(createChangeMap(ownerId, executorId, changeAssign.getType()));
				}
				records.add(executorId);
			}
		}
	}

	/**
	 * Keeps changeMap from each current executor to the set of owners it stands for. If this
	 * change's owner was the executor of an earlier change, its owner set moves to the new
	 * executors and its own key is removed. Example: c1 u1->u2 gives {u2:{u1}}, then c2 u2->u3
	 * gives {u3:{u1}}. An executor already in the map simply gains this owner.
	 */
	private static void handleChangeAssigns(BpmTaskChangePo change, List<BpmTaskChangeAssignPo> changeAssignList, Map<String, Set<String>> changeMap) {
		Set<String> ownerIds = new HashSet<>();
		List<String> executorIds = new ArrayList<>();
		String ownerId = change.getOwnerId();
		for (BpmTaskChangeAssignPo changeAssign: changeAssignList) {
			String executorId = changeAssign.getExecutor();
			if (changeMap.containsKey(executorId)) {
				// ownerIds now points at the existing set, so a new executor later in this same
				// change is put under that same set object.
				ownerIds = changeMap.get(executorId);
				ownerIds.add(ownerId);
			} else {
				if (changeMap.containsKey(ownerId)) {
					executorIds.add(executorId);
				} else {
					ownerIds.add(ownerId);
					changeMap.put(executorId, ownerIds);
				}
			}
		}
		if (BeanUtils.isEmpty(executorIds)) {
			return;
		}
		ownerIds = changeMap.get(ownerId);
		changeMap.remove(ownerId);
		for (String executorId: executorIds) {
			changeMap.put(executorId, ownerIds);
		}
	}
	/**
	 * Row shape: "employee" holds the assign type, "oid" the original owner and "id" the executor.
	 */
	private static Map<String, String> createChangeMap(String ownerId, String executorId, String type) {
		Map<String, String> map = new HashMap<>();
		map.put("employee", type);
		map.put("oid", ownerId);
		map.put("id", executorId);
		return map;
	}
}
