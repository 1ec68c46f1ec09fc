/*
 * Stores and queries BPM task records (BpmTaskPo) on top of AbstractRepository. Most lookups go
 * through inherited findByKey or queryByKey helpers, which are given a row-query key and an
 * id-query key along with the parameters. Pending-task queries first write visibility parameters
 * into the caller's QueryFilter; these come from four boolean config flags and are then passed to
 * BpmTaskQueryDao. Results can be enriched with authorization rights from BpmAuthRepository and
 * identity lists from BpmIdentityService. The flags and injected collaborators are set once and
 * only read afterwards.
 */
package com.lc.ibps.bpmn.repository.impl;

import com.lc.ibps.api.base.page.Page;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.core.exception.NotRequiredI18nException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.core.util.string.StringValidator;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.api.service.BpmIdentityService;
import com.lc.ibps.bpmn.builder.BpmTaskBuilder;
import com.lc.ibps.bpmn.domain.BpmTask;
import com.lc.ibps.bpmn.model.DefaultBpmIdentity;
import com.lc.ibps.bpmn.model.statistics.PandingStatVO;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskAssignPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.persistence.model.AuthorizeRightVo;
import com.lc.ibps.bpmn.repository.BpmAuthRepository;
import com.lc.ibps.bpmn.repository.BpmTaskAssignRepository;
import com.lc.ibps.bpmn.repository.BpmTaskRepository;
import com.lc.ibps.bpmn.utils.BpmChangeUtil;
import com.lc.ibps.bpmn.utils.BpmIdentityUtil;
import com.lc.ibps.bpmn.utils.BpmTaskQueryUtil;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.org.api.IPartyEntityService;
import com.lc.ibps.org.vo.PartyEntityTransResultVo;
import com.lc.ibps.org.vo.PartyEntityTransVo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Repository;

@Repository
public class BpmTaskRepositoryImpl extends AbstractRepository<String, BpmTaskPo, BpmTask> implements BpmTaskRepository {

	/**
	 * When true, every count query here uses the key without the "Default" suffix; for example
	 * getCountByUser is used instead of getCountByUserDefault.
	 */
	@Value("${auto.sync.task.pending.open:false}")
	private boolean penddingOptimizeEnabled;// 是否启动任务持续化表

	/**
	 * When false, user queries also exclude the task ids that BpmChangeUtil returns for the
	 * assignee.
	 */
	@Value("${bpm.delegator.visible:false}")
	private boolean delegatorVisible;// 代理是否可见
	/**
	 * Sent to SQL as "1" when true and "0" when false, never as a boolean.
	 */
	@Value("${bpm.lock.visible:false}")
	private boolean lockVisible;// 锁定的任务是否可见

	/**
	 * When true, the QueryFilter-based query methods add asyncFilterable "0"; the userId/groupMap
	 * overloads never add it.
	 */
	@Value("${com.lc.ibps.async.business.enabled:false}")
	private boolean businessAsync;// 是否启动发起任务异步化

	private BpmTaskQueryDao bpmTaskQueryDao;
	private BpmTaskAssignRepository bpmTaskAssignRepository;
	private BpmAuthRepository bpmAuthRepository;
	private IPartyEntityService partyEntityService;
	private BpmIdentityService bpmIdentityService;

	@Autowired
	public void setBpmTaskQueryDao(BpmTaskQueryDao bpmTaskQueryDao) {
		this.bpmTaskQueryDao = bpmTaskQueryDao;
	}

	@Autowired
	public void setBpmTaskAssignRepository(BpmTaskAssignRepository bpmTaskAssignRepository) {
		this.bpmTaskAssignRepository = bpmTaskAssignRepository;
	}

	@Autowired
	public void setBpmAuthRepository(BpmAuthRepository bpmAuthRepository) {
		this.bpmAuthRepository = bpmAuthRepository;
	}

	@Autowired
	public void setPartyEntityService(IPartyEntityService partyEntityService) {
		this.partyEntityService = partyEntityService;
	}

	@Autowired
	public void setBpmIdentityService(BpmIdentityService bpmIdentityService) {
		this.bpmIdentityService = bpmIdentityService;
	}

	@Override
	public Class<BpmTaskPo> getPoClass() {
		return BpmTaskPo.class;
	}

	@Override
	protected IQueryDao<String, BpmTaskPo> getQueryDao() {
		return bpmTaskQueryDao;
	}

	@Override
	public String getInternalCacheName() {
		return "ibps.bpm.running";
	}

	/**
	 * A null or empty list is returned untouched; any other list is handed to
	 * BpmTaskQueryUtil.transfer.
	 */
	@Override
	protected void buildInternalList(List<BpmTaskPo> list) {
		if (BeanUtils.isEmpty(list)) {
			return;
		}
		BpmTaskQueryUtil.transfer(list);
	}

	/**
	 * Only the id is read through getIdByRelateTask, and the full record is then loaded with
	 * get(id); returns null when no task matches.
	 */
	@Override
	public BpmTaskPo getByRelateTask(String relateTaskId) {
		BpmTaskPo po = bpmTaskQueryDao.getByKey("getIdByRelateTask", relateTaskId);
		if (BeanUtils.isEmpty(po)) return null;
		return get(po.getId());
	}

	@Override
	public List<BpmTaskPo> findByUser(String userId, Map<String, String> groupMap) {

		return bpmTaskQueryDao.findByUser(userId, groupMap);
	}

	@Override
	public List<BpmTaskPo> queryByUser(String userId, Map<String, String> groupMap, Page page) {
		return bpmTaskQueryDao.queryByUser(userId, groupMap, page);
	}
	
	/**
	 * Mutates the caller's filter through addParamsFilter before counting, so a filter used here
	 * carries the visibility keys afterwards.
	 */
	@Override
	public Integer queryByUserCount(String userId, Map<String, String> groupMap, QueryFilter queryFilter){
		addParamsFilter(userId, groupMap, queryFilter);
		String countSqlKey = "getCountByUserDefault";
		if (penddingOptimizeEnabled) {
			countSqlKey = "getCountByUser";
		}

		return bpmTaskQueryDao.countByKey(countSqlKey, queryFilter.getParams());
	}
	
	/**
	 * groupMap reaches the DAO twice: as a direct argument and inside the filter params.
	 */
	@Override
	public List<BpmTaskPo> queryByUser(String userId, Map<String, String> groupMap, QueryFilter queryFilter) {
		addParamsFilter(userId, groupMap, queryFilter);

		return bpmTaskQueryDao.queryByUser(userId, groupMap, queryFilter);
	}

	@Override
	public List<PandingStatVO> queryPendingStat(String userId,Map<String, String> groupMap,QueryFilter queryFilter){
		addParamsFilter(userId, groupMap, queryFilter);
		return bpmTaskQueryDao.queryPendingStat(queryFilter.getParams());
	}
	
	/**
	 * Writes the fixed parameters for a user's running, non-cancelled employee tasks. For example,
	 * with delegatorVisible false and lockVisible true the filter gets delegatorVisible "N",
	 * notInTaskIds for userId, and lockVisible "1".
	 */
	private void addParamsFilter(String userId, Map<String, String> groupMap, QueryFilter queryFilter) {
		queryFilter.addParamsFilter("groupMap", groupMap);
		queryFilter.addParamsFilter("assignee", userId);
		queryFilter.addParamsFilter("tcStatus", "running");
		queryFilter.addParamsFilter("tccStatus", "cancel");
		queryFilter.addParamsFilter("typeUser", "employee");

		if (delegatorVisible) {
			queryFilter.addParamsFilter("delegatorVisible", "Y");
		} else {
			queryFilter.addParamsFilter("delegatorVisible", "N");
			queryFilter.addParamsFilter("notInTaskIds", BpmChangeUtil.getNotInTaskIdsByUser(userId));
		}

		if (lockVisible) {
			queryFilter.addParamsFilter("lockVisible", "1");
		} else {
			queryFilter.addParamsFilter("lockVisible", "0");
		}

	}

	/**
	 * Passes the row key and the id key together with the instId/nodeId parameter map.
	 */
	@Override
	public List<BpmTaskPo> findByInstAndNode(String instId, String nodeId) {
		Map<String, Object> params = b().a("instId", instId).a("nodeId", nodeId).p();
		return findByKey("getByInstAndNode", "getIdByInstAndNode", params);
	}

	@Override
	public List<BpmTaskPo> findByInstUser(String instId, String userId) {
		Map<String, Object> params = b().a("instId", instId).a("assigneeId", userId).a("typeUser", "employee").p();
		return findByKey("getByInstUser", "getIdByInstUser", params);
	}

	/**
	 * Returns null, not an empty list, when the task has no assignments. Each assignment becomes
	 * one identity. Any type other than employee is turned into a party identity whose group type
	 * keeps the assignment's own type.
	 */
	@Override
	public List<BpmIdentity> findIdentitysByTask(String taskId) {
		List<BpmTaskAssignPo> assigns = bpmTaskAssignRepository.getByTask(taskId);

		if (BeanUtils.isEmpty(assigns)) return null;

		List<BpmIdentity> identityList = new ArrayList<>();

		for (BpmTaskAssignPo assign : assigns) {
			BpmIdentity identity = new DefaultBpmIdentity();
			identity.setId(assign.getExecutor());
			identity.setType(BpmIdentityUtil.TYPE_EMPLOYEE);
			if (!BpmIdentityUtil.TYPE_EMPLOYEE.equals(assign.getType())) {
				identity.setType(BpmIdentityUtil.TYPE_PARTY);
				identity.setGroupType(assign.getType());
			}
			identityList.add(identity);
		}
		return identityList;
	}

	@Override
	public List<BpmTaskPo> findByInstUserGroup(String bpmnInstId, String userId, List<BpmIdentity> groupList) {
		Map<String, Object> params = b().a("bpmnInstId", bpmnInstId).a("userId", userId).a("groupList", groupList).p();
		// typeUser is added after the builder's p(), which only works if p() returns a mutable
		// map.
		params.put("typeUser", "employee");
		return findByKey("getByInstUserGroup", "getIdByInstUserGroup", params);
	}

	/**
	 * Collects every descendant of taskId depth-first, without taskId itself. Each child is
	 * followed by its own subtree, so if A has children B and C and B has child D, the result is
	 * [B, D, C].
	 */
	@Override
	public List<BpmTaskPo> findChildsByTask(String taskId) {
		List<BpmTaskPo> list = findByParent(taskId);
		List<BpmTaskPo> rtnList = new ArrayList<BpmTaskPo>();
		for (BpmTaskPo task : list) {
			getByParent(task, rtnList);
		}
		return rtnList;
	}

	/**
	 * Adds the task before its children, which gives the pre-order; the recursion stops at tasks
	 * with no children.
	 */
	private void getByParent(BpmTaskPo task, List<BpmTaskPo> rtnList) {
		rtnList.add(task);
		List<BpmTaskPo> list = findByParent(task.getId());
		if (BeanUtils.isEmpty(list)) {
			return;
		}
		for (BpmTaskPo tmp : list) {
			getByParent(tmp, rtnList);
		}
	}

	@Override
	public List<BpmTaskPo> findByParent(String parentId) {
		return findByKey("getByParent", "getIdByParent", parentId);
	}

	/**
	 * Non-super users get the actRights and isNeedRight filters from their "task" authorizations.
	 * Super users skip these, so hasRight is false and convertInfo gives every task one shared
	 * right of type "Y". hasRight is true only for non-super users whose authRightMap is
	 * non-empty.
	 */
	@Override
	public List<BpmTaskPo> query(QueryFilter queryFilter, String curUser, boolean isSuper) {
		String isNeedRight = null;
		Map<String, AuthorizeRightVo> authorizeRightMap = null;
		if (!isSuper) {
			isNeedRight = "yes";
			Map<String, Object> actRightMap = bpmAuthRepository.getActRightByUserId(curUser, "task", true, false);
			String actRights = (String) actRightMap.get("authIds");
			if (StringUtil.isNotEmpty(actRights)) {
				queryFilter.addParamsFilter("actRights", actRights);
			}
			// Unchecked cast: the map under "authRightMap" is assumed to be keyed by process
			// definition key.
			authorizeRightMap = (Map<String, AuthorizeRightVo>) actRightMap.get("authRightMap");
			queryFilter.addParamsFilter("isNeedRight", isNeedRight);
		}

		if (businessAsync) {
			queryFilter.addParamsFilter("asyncFilterable", "0");// 是否异步化的数据
		}

		List<BpmTaskPo> list = query(queryFilter);
		Boolean hasRight = StringUtil.isNotBlank(isNeedRight) && BeanUtils.isNotEmpty(authorizeRightMap);

		convertInfo(list, true, hasRight, authorizeRightMap);

		return list;
	}

	/**
	 * Returns a null list as is and skips empty entries. If hasActRight is true and hasRight is
	 * false, one AuthorizeRightVo of type "Y"/"task" is shared by all tasks. If both are true and
	 * the map is non-empty, each task gets the entry for its procDefKey, which may be null. The
	 * identity list is attached whatever the rights flags are.
	 */
	@Override
	public List<BpmTaskPo> convertInfo(final List<BpmTaskPo> list, Boolean hasActRight, Boolean hasRight, final Map<String, AuthorizeRightVo> authorizeRightMap) {
		AuthorizeRightVo authorizeRight = null;
		if (list == null) {
			return list;
		}
		if (!hasRight && hasActRight) {
			authorizeRight = new AuthorizeRightVo();
			authorizeRight.setRightByAuthorizeType("Y", "task");
		}

		for (BpmTaskPo bpmTask : list) {
			if (BeanUtils.isEmpty(bpmTask)) continue;

			if (hasActRight) {
				if (hasRight && BeanUtils.isNotEmpty(authorizeRightMap)) {
					authorizeRight = authorizeRightMap.get(bpmTask.getProcDefKey());
				}
				bpmTask.setAuthorizeRight(authorizeRight);
			}

			List<BpmIdentity> identityList = bpmIdentityService.getByBpmTask(bpmTask);
			bpmTask.setIdentityList(identityList);
		}

		return list;
	}

	@Override
	public List<BpmTaskPo> findReminderTask() {
		return findByKey("findReminderTask", "findIds4ReminderTask", null);
	}

	@Override
	public List<BpmTaskPo> findByInst(List<String> instIds) {
		return findByKey("getByInst", "getIdByInst", b().a("instIds", instIds).p());
	}

	/**
	 * Unlike convertInfo, this uses getListByBpmTask to build the identity list, and it does so
	 * only when the task exists.
	 */
	@Override
	public BpmTaskPo getTaskId(String taskId) {
		BpmTaskPo bpmTask = get(taskId);
		if (bpmTask != null) {
			List<BpmIdentity> identityList = bpmIdentityService.getListByBpmTask(bpmTask);
			bpmTask.setIdentityList(identityList);
		}
		return bpmTask;
	}

	@Override
	public List<BpmTaskPo> findByInstId(String instId) {
		return findByKey("findByInstId", "findIdsByInstId", instId);
	}

	/**
	 * Returns false when the task does not exist or the party service sends back no result for it.
	 * The translation request is built for the current context user, while validateExecutor checks
	 * the userId argument. A failed APIResult is rethrown as NotRequiredI18nException carrying its
	 * state and cause.
	 */
	@Override
	public boolean isCandidate(String taskId, String userId) {
		List<BpmTaskPo> list = new ArrayList<BpmTaskPo>();
		BpmTaskPo task = get(taskId);
		if (task == null) {
			return false;
		}
		list.add(task);
		PartyEntityTransVo trans = BpmTaskBuilder.buildTrans(list, ContextUtil.getCurrentUserId());
		APIResult<PartyEntityTransResultVo> result = partyEntityService.trans(trans);
		if (result.isFailed()) {
			throw new NotRequiredI18nException(result.getState(), result.getCause());
		}
		PartyEntityTransResultVo resultVo = result.getData();
		// The list holds only the one task loaded above, so at most one translation result is
		// checked.
		for (BpmTaskPo po : list) {
			PartyEntityTransResultVo.TransResultVo vo = resultVo.getTransResultVo(po.getId());
			if (null != vo) {
				return vo.validateExecutor(userId);
			}
		}
		return false;
	}

	/**
	 * Returns the lock user id, or "" when the task is missing or its lockUser is what
	 * StringValidator.isZeroEmpty treats as zero or empty.
	 */
	@Override
	public String isLock(String taskId) {
		BpmTaskPo po = get(taskId);
		return !BeanUtils.isEmpty(po) && !StringValidator.isZeroEmpty(po.getLockUser()) ? po.getLockUser() : "";
	}

	/**
	 * Same as isLock, except that a lock held by userId itself also yields "". A non-empty result
	 * means someone else holds the lock.
	 */
	@Override
	public String isLockByUserId(String taskId, String userId) {
		BpmTaskPo po = get(taskId);
		String result = "";
		if (BeanUtils.isNotEmpty(po) && !StringValidator.isZeroEmpty(po.getLockUser()) && !po.getLockUser().equals(userId)) {
			result = po.getLockUser();
		}
		return result;
	}

	@Override
	public List<BpmTaskPo> findByDefId(List<String> defIds) {
		// The same key serves as both the row key and the id key.
		return findByKey("findIdsByDefId", "findIdsByDefId", b().a("defIds", defIds).p());
	}

	/**
	 * Unlike addParamsFilter, this adds no groupMap, assignee or typeUser. When delegators are
	 * hidden, the assignee must already be a String in the filter params, because it is read back
	 * from there.
	 */
	private void setVisible(QueryFilter queryFilter) {
		Map<String, Object> params = b().a("tcStatus", "running").a("tccStatus", "cancel").p();
		if (delegatorVisible) {
			queryFilter.addParamsFilter("delegatorVisible", "Y");
		} else {
			queryFilter.addParamsFilter("delegatorVisible", "N");
			queryFilter.addParamsFilter("notInTaskIds", BpmChangeUtil.getNotInTaskIdsByUser((String) queryFilter.getParams().get("assignee")));
		}

		if (lockVisible) {
			queryFilter.addParamsFilter("lockVisible", "1");
		} else {
			queryFilter.addParamsFilter("lockVisible", "0");
		}
		// The running/cancel status pair is merged in last as one map.
		queryFilter.addParamsFilter(params);
	}

	/**
	 * The chosen count key travels inside the params as countSqlKey, and queryByKey also receives
	 * a separate batch key.
	 */
	@Override
	public List<BpmTaskPo> queryByUser(QueryFilter queryFilter) {
		setVisible(queryFilter);
		String countSqlKey = "queryCountByUserDefault";
		if (penddingOptimizeEnabled) {
			countSqlKey = "queryCountByUser";
		}
		queryFilter.addParamsFilter("countSqlKey", countSqlKey);
		if (businessAsync) {
			queryFilter.addParamsFilter("asyncFilterable", "0");// 是否异步化的数据
		}
		return queryByKey("queryByUser", "queryByUser", "queryByUserBatch", queryFilter);
	}

	/**
	 * Builds the same filter as queryByUser but runs only the count key directly on the DAO.
	 */
	@Override
	public Integer queryByUserCount(QueryFilter queryFilter){
		setVisible(queryFilter);
		String countSqlKey = "queryCountByUserDefault";
		if (penddingOptimizeEnabled){
			countSqlKey = "queryCountByUser";
		}
		if (businessAsync) {
			queryFilter.addParamsFilter("asyncFilterable", "0");// 是否异步化的数据
		}
		return bpmTaskQueryDao.countByKey(countSqlKey,queryFilter.getParams());
	}
	
	/**
	 * Same pattern as queryByUser with the group keys, but without a batch key.
	 */
	@Override
	public List<BpmTaskPo> queryByGroup(QueryFilter queryFilter) {
		setVisible(queryFilter);
		String countSqlKey = "queryCountByGroupDefault";
		if (penddingOptimizeEnabled) {
			countSqlKey = "queryCountByGroup";
		}
		if (businessAsync) {
			queryFilter.addParamsFilter("asyncFilterable", "0");// 是否异步化的数据
		}
		queryFilter.addParamsFilter("countSqlKey", countSqlKey);
		return queryByKey("queryByGroup", "queryByGroup", queryFilter);
	}

	/**
	 * Count counterpart of queryByGroup; it adds no countSqlKey param.
	 */
	@Override
	public Integer queryByGroupCount(QueryFilter queryFilter){
		setVisible(queryFilter);
		String countSqlKey = "queryCountByGroupDefault";
		if (penddingOptimizeEnabled) {
			countSqlKey = "queryCountByGroup";
		}
		if (businessAsync) {
			queryFilter.addParamsFilter("asyncFilterable", "0");// 是否异步化的数据
		}
		return bpmTaskQueryDao.countByKey(countSqlKey, queryFilter.getParams());
	}

	/**
	 * Same pattern as queryByGroup with the shift keys.
	 */
	@Override
	public List<BpmTaskPo> queryByShift(QueryFilter queryFilter) {
		setVisible(queryFilter);

		String countSqlKey = "queryCountByShiftDefault";
		if (penddingOptimizeEnabled) {
			countSqlKey = "queryCountByShift";
		}
		if (businessAsync) {
			queryFilter.addParamsFilter("asyncFilterable", "0");// 是否异步化的数据
		}
		queryFilter.addParamsFilter("countSqlKey", countSqlKey);
		return queryByKey("queryByShift", "queryByShift", queryFilter);
	}

	/**
	 * Unlike the user and group counts, this also writes countSqlKey into the params before
	 * counting.
	 */
	@Override
	public Integer queryByShiftCount(QueryFilter queryFilter){
		setVisible(queryFilter);
		String countSqlKey = "queryCountByShiftDefault";
		if (penddingOptimizeEnabled) {
			countSqlKey = "queryCountByShift";
		}
		if (businessAsync) {
			queryFilter.addParamsFilter("asyncFilterable", "0");// 是否异步化的数据
		}
		queryFilter.addParamsFilter("countSqlKey", countSqlKey);

		return bpmTaskQueryDao.countByKey(countSqlKey, queryFilter.getParams());
	}

	@Override
	public List<BpmTaskPo> findByDefIdAndNodes(String defId, List<String> nodeIds) {

		// defId and nodeIds go into one map for both the row and the id keys.
		return findByKey("findByDefIdNodeIds", "findIdsByDefIdNodeIds", b().a("defId", defId).a("nodeIds", nodeIds).p());
	}

	@Override
	public List<BpmTaskPo> findByDefKey(List<String> defKeys) {
		return findByKey("findByDefKey", "findIdsByDefKey", b().a("defKeys", defKeys).p());
	}

}
