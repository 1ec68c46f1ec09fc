/*
 * Reads and lists process-instance records through BpmInstQueryDao and the inherited
 * findByKey/queryByKey helpers, falling back to the history repository when a running record is
 * missing. It builds instance subjects from a rule, walks parent/child instance trees, attaches
 * per-user instance rights to listings and works out which instances a user may delete. It also
 * builds the list of tasks a user can still revoke: either from the revokable-task table, when the
 * `open` flag is set, or by rebuilding it from running instances and their exec records. Calls to
 * BpmExecRepository in that rebuild are wrapped in setSkipInternal/removeSkipInternal pairs.
 */
package com.lc.ibps.bpmn.repository.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.lc.ibps.api.base.page.Page;
import com.lc.ibps.api.base.query.Direction;
import com.lc.ibps.api.base.query.FieldSort;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.api.base.query.QueryOP;
import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.bo.persistence.vo.DataObjectVo;
import com.lc.ibps.base.core.exception.NotRequiredI18nException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.I18nUtil;
import com.lc.ibps.base.core.util.optional.Pair;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.core.util.string.StringValidator;
import com.lc.ibps.base.core.util.time.DateUtil;
import com.lc.ibps.base.db.model.DefaultQueryFilter;
import com.lc.ibps.base.framework.builder.Builder;
import com.lc.ibps.base.framework.page.PageList;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.persistence.entity.AbstractPo;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.base.framework.utils.PageUtil;
import com.lc.ibps.bpmn.api.cmd.ProcInstCmd;
import com.lc.ibps.bpmn.api.constant.NodeType;
import com.lc.ibps.bpmn.api.constant.ProcInstStatus;
import com.lc.ibps.bpmn.api.model.define.IBpmProcDefine;
import com.lc.ibps.bpmn.api.model.define.IBpmProcExtendDefine;
import com.lc.ibps.bpmn.api.model.form.FormCategory;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.api.model.node.ProcBoDefine;
import com.lc.ibps.bpmn.cmd.IbpsProcInstCmd;
import com.lc.ibps.bpmn.domain.BpmInst;
import com.lc.ibps.bpmn.model.define.BpmProcExtendDefine;
import com.lc.ibps.bpmn.model.statistics.RunningStatVO;
import com.lc.ibps.bpmn.persistence.dao.BpmInstQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;
import com.lc.ibps.bpmn.persistence.entity.BpmExecPo;
import com.lc.ibps.bpmn.persistence.entity.BpmInstHisPo;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskRevokablePo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskRevokableTbl;
import com.lc.ibps.bpmn.persistence.model.AuthorizeRightVo;
import com.lc.ibps.bpmn.repository.BpmAuthRepository;
import com.lc.ibps.bpmn.repository.BpmDefineRepository;
import com.lc.ibps.bpmn.repository.BpmExecRepository;
import com.lc.ibps.bpmn.repository.BpmInstHisRepository;
import com.lc.ibps.bpmn.repository.BpmInstRepository;
import com.lc.ibps.bpmn.repository.BpmTaskRevokableRepository;
import com.lc.ibps.bpmn.utils.BpmUtil;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.form.api.IBoInstanceService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Repository;

@Repository
public class BpmInstRepositoryImpl extends AbstractRepository<String, BpmInstPo, BpmInst> implements BpmInstRepository {
	private BpmInstQueryDao bpmInstQueryDao;

	private BpmInstHisRepository bpmInstHisRepository;

	private BpmAuthRepository bpmAuthRepository;

	private IBoInstanceService boInstanceService;

	private BpmDefineRepository bpmDefineRepository;

	private BpmExecRepository bpmExecRepository;
	private BpmTaskRevokableRepository bpmTaskRevokableRepository;

	/**
	 * When true, revokable lists and counts come from bpmTaskRevokableRepository filtered by
	 * EXER_ID_. When false, they are rebuilt from instances and exec records and paged in memory.
	 */
	@Value("${auto.sync.task.revokable.open:false}")
	private boolean open;

	/**
	 * When true, every revoke query gets the extra param asyncFilterable=0 before it takes either
	 * path.
	 */
	@Value("${com.lc.ibps.async.business.enabled:false}")
	private boolean businessAsync;

	@Autowired
	public void setBpmTaskRevokableRepository(BpmTaskRevokableRepository bpmTaskRevokableRepository) {
		this.bpmTaskRevokableRepository = bpmTaskRevokableRepository;
	}

	@Autowired
	public void setBpmInstQueryDao(BpmInstQueryDao bpmInstQueryDao) {
		this.bpmInstQueryDao = bpmInstQueryDao;
	}

	@Autowired
	public void setBpmInstHisRepository(BpmInstHisRepository bpmInstHisRepository) {
		this.bpmInstHisRepository = bpmInstHisRepository;
	}

	@Autowired
	public void setBpmAuthRepository(BpmAuthRepository bpmAuthRepository) {
		this.bpmAuthRepository = bpmAuthRepository;
	}

	@Autowired
	public void setBoInstanceService(IBoInstanceService boInstanceService) {
		this.boInstanceService = boInstanceService;
	}

	/**
	 * Injected as a lazy proxy, so the define repository is resolved on first use, which is in
	 * cannotDelete2.
	 */
	@Autowired
	@Lazy
	public void setBpmDefineRepository(BpmDefineRepository bpmDefineRepository) {
		this.bpmDefineRepository = bpmDefineRepository;
	}

	@Autowired
	public void setBpmExecRepository(BpmExecRepository bpmExecRepository) {
		this.bpmExecRepository = bpmExecRepository;
	}

	@Override
	public Class<BpmInstPo> getPoClass() {
		return BpmInstPo.class;
	}

	@Override
	protected IQueryDao<String, BpmInstPo> getQueryDao() {
		return bpmInstQueryDao;
	}

	@Override
	public String getInternalCacheName() {
		return "ibps.bpm.running";
	}

	/**
	 * An explicit subject in the command wins. Otherwise the definition's subject rule is parsed
	 * against a map of built-in values plus the command variables. A data object is included only
	 * when business data is present and the global form is INNER. The command must be an
	 * IbpsProcInstCmd, because its variables are read through that cast.
	 */
	@Override
	public String getSubject(IBpmProcDefine<IBpmProcExtendDefine> bpmDefinition, ProcInstCmd procInstCmd, BpmInstPo defaultBpmProcessInstance) {
		if (StringUtil.isNotEmpty(procInstCmd.getSubject())) {
			return procInstCmd.getSubject();
		}
		DataObjectModel dataObject = null;
		if (StringUtil.isNotEmpty(procInstCmd.getBusData())) {
			BpmProcExtendDefine bpmProcExtendDefine = (BpmProcExtendDefine) bpmDefinition.getBpmProcExtendDefine();
			FormCategory formCategory = bpmProcExtendDefine.getGlobalForm().getType();
			if (FormCategory.INNER.equals(formCategory)) {
				ProcBoDefine boDef = bpmProcExtendDefine.getBoDefine();
				APIResult<DataObjectModel> dataObjectResult = boInstanceService.createDataObject(new DataObjectVo(boDef.getKey(), boDef.getVersion(), procInstCmd.getBusData()));
				// A failed data-object build stops subject creation with the service's state and
				// cause, instead of parsing the rule without form data.
				if (!dataObjectResult.isSuccess()) {
					throw new NotRequiredI18nException(dataObjectResult.getState(), dataObjectResult.getCause());
				}
				dataObject = dataObjectResult.getData();
			}
		}
		BpmProcExtendDefine defExt = (BpmProcExtendDefine) bpmDefinition.getBpmProcExtendDefine();
		// Falls back to the current user's name when no start user name is given, for example for
		// a draft started by the caller.
		String startUserName = StringUtil.isNotBlank(procInstCmd.getStartUserName()) ? procInstCmd.getStartUserName() : procInstCmd.getCurUserName();
		String rule = defExt.getExtendAttributes().getSubjectRule();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("title", bpmDefinition.getProcDefineName());
		map.put("startorName", startUserName);
		map.put("startDate", DateUtil.getCurrentTime("yyyy-MM-dd"));
		map.put("startTime", DateUtil.getCurrentTime());
		map.put("businessKey", procInstCmd.getBusinessKey());
		// Added after the built-in keys, so a command variable named "title" or "businessKey"
		// replaces the built-in value in the rule.
		map.putAll(((IbpsProcInstCmd) procInstCmd).getVariables());
		return BpmUtil.parseRule(rule, dataObject, map);
	}

	/**
	 * Looks in the running store first and then in history, then climbs to the root. Example: C
	 * has parent B, B has parent A, and A's parent id is zero, so the result is A.
	 */
	@Override
	public IBpmProcInst getTopBpmProcInst(String proceInstId) {
		IBpmProcInst instance = get(proceInstId);
		if (BeanUtils.isEmpty(instance)) {
			instance = getHistoryById(proceInstId);
		}
		return findParentInst(instance);
	}

	private IBpmProcInst findParentInst(IBpmProcInst instance) {
		// Recursion stops when the parent id is zero or empty, or when the parent is found in
		// neither store; in those cases the current instance is the top.
		if (!StringValidator.isZeroEmpty(instance.getParentInstId())) {
			IBpmProcInst parent = get(instance.getParentInstId());
			if (BeanUtils.isEmpty(parent)) {
				parent = getHistoryById(instance.getParentInstId());
			}
			if (BeanUtils.isNotEmpty(parent)) {
				return findParentInst(parent);
			}
		}
		return instance;
	}

	/**
	 * Running record first; when it is empty, the history record is copied into a running-type
	 * object.
	 */
	@Override
	public BpmInstPo getBpmInstById(String instId) {
		BpmInstPo po = get(instId);
		if (BeanUtils.isEmpty(po)) {
			po = getHistoryById(instId);
		}
		return po;
	}

	/**
	 * Two steps: the bpmn engine instance id is first mapped to this table's id, then the full
	 * record is loaded with get. Returns null when no row matches.
	 */
	@Override
	public BpmInstPo getByInstId(String bpmnInstId) {
		BpmInstPo po = bpmInstQueryDao.getByKey("getIdByBpmnInstId", bpmnInstId);
		if (BeanUtils.isEmpty(po)) {
			return null;
		}

		return get(po.getId());
	}

	/**
	 * Copies only the non-null properties of the history record into a fresh BpmInstPo, so callers
	 * get the running type whichever store the data came from.
	 */
	@Override
	public BpmInstPo getHistoryById(String id) {
		BpmInstHisPo po = bpmInstHisRepository.get(id);
		BpmInstPo newPo = new BpmInstPo();
		BeanUtils.copyNotNullProperties(newPo, po);
		return newPo;
	}

	@Override
	public List<BpmInstPo> findByUserId(String userId) {
		return this.findByKey("getByUserId", "getIdByUserId", userId);
	}

	@Override
	public List<BpmInstPo> queryByUserId(String userId, Page page) {
		// Builds its own filter, so only userId and the given page reach the query.
		DefaultQueryFilter queryFilter = new DefaultQueryFilter();
		queryFilter.addParamsFilter("userId", userId);
		queryFilter.setPage(page);
		return this.queryByKey("getByUserId", "getIdByUserId", queryFilter);
	}

	@Override
	public List<BpmInstPo> findByUserIdGroupList(String userId, List<String> groupList) {
		return this.findByKey("getByUserIdGroupList", "getIdByUserIdGroupList", b().a("userId", userId).a("groupList", groupList).p());
	}

	@Override
	public List<BpmInstPo> queryByUserIdGroupList(String userId, List<String> groupList, Page page) {
		DefaultQueryFilter queryFilter = new DefaultQueryFilter();
		queryFilter.setPage(page);
		queryFilter.addParamsFilter("userId", userId);
		queryFilter.addParamsFilter("groupList", groupList);

		return this.queryByKey("getByUserIdGroupList", "getIdByUserIdGroupList", queryFilter);
	}

	@Override
	public List<BpmInstPo> findByAttendUserId(String usreId) {
		return this.findByKey("getByAttendUserId", "getIdByAttendUserId", usreId);
	}

	@Override
	public List<BpmInstPo> queryByAttendUserId(String userId, Page page) {
		DefaultQueryFilter queryFilter = new DefaultQueryFilter();
		queryFilter.setPage(page);
		queryFilter.addParamsFilter("userId", userId);
		return this.queryByKey("getByAttendUserId", "getIdByAttendUserId", queryFilter);
	}

	@Override
	public List<BpmInstPo> findByBpmnDefKey(String bpmDefKey) {
		return this.findByKey("getListByBpmnDefKey", "getIdListByBpmnDefKey", bpmDefKey);
	}

	/**
	 * Adds userId as an equality filter to the caller's filter, which therefore keeps this
	 * condition after the call.
	 */
	@Override
	public List<BpmInstPo> queryByAttendUserId(String userId, QueryFilter queryFilter) {
		queryFilter.addFilterWithRealValue("userId", userId, userId, QueryOP.EQUAL);
		return this.queryByKey("getByAttendUserId", "getIdByAttendUserId", queryFilter);
	}

	@Override
	public List<BpmInstPo> queryByUserIdGroupList(String userId, List<String> groupList, QueryFilter queryFilter) {
		// Both userId and the group list are added as EQUAL filters with their real values on the
		// caller's filter.
		queryFilter.addFilterWithRealValue("userId", userId, userId, QueryOP.EQUAL);
		queryFilter.addFilterWithRealValue("groupList", groupList, groupList, QueryOP.EQUAL);
		return this.queryByKey("getByUserIdGroupList", "getIdByUserIdGroupList", queryFilter);
	}

	@Override
	public List<BpmInstPo> queryByUserId(String userId, QueryFilter queryFilter) {
		queryFilter.addFilterWithRealValue("userId", userId, userId, QueryOP.EQUAL);
		return this.queryByKey("getByUserId", "getIdByUserId", queryFilter);
	}

	/**
	 * Passes the count statement key in the params next to userId, so it travels with the filter
	 * used by getMyRequest.
	 */
	@Override
	public List<BpmInstPo> queryRequest(String userId, QueryFilter queryFilter) {
		queryFilter.addParamsFilter("userId", userId);
		queryFilter.addParamsFilter("countSqlKey", "getMyRequestCount");

		return this.queryByKey("getMyRequest", "getId4MyRequest", queryFilter);
	}

	@Override
	public Integer queryRequestCount(String userId, QueryFilter queryFilter) {
		// Uses the same params as queryRequest, so the count matches the list for the same filter.
		queryFilter.addParamsFilter("userId", userId);

		return this.bpmInstQueryDao.countByKey("getMyRequestCount", queryFilter.getParams());
	}

	@Override
	public List<BpmInstPo> queryDrafts(String userId, QueryFilter queryFilter) {
		queryFilter.addParamsFilter("userId", userId);
		queryFilter.addParamsFilter("countSqlKey", "getMyDraftsCount");

		return this.queryByKey("getMyDrafts", "getId4MyDrafts", queryFilter);
	}

	@Override
	public Integer queryDraftsCount(String userId, QueryFilter queryFilter) {
		queryFilter.addParamsFilter("userId", userId);

		return this.bpmInstQueryDao.countByKey("getMyDraftsCount", queryFilter.getParams());
	}

	@Override
	public List<BpmInstPo> queryHandled(String userId, QueryFilter queryFilter) {
		// Only userId is added here; no count statement key is passed, unlike queryRequest and
		// queryDrafts.
		queryFilter.addParamsFilter("userId", userId);
		return this.queryByKey("getHandled", "getId4Handled", queryFilter);
	}

	/**
	 * Returns the subtree depth first, each node before its children. Example: A has children B
	 * and D, and B has child C; with includeSelf the list is [A, B, C, D], without it [B, C, D].
	 * With includeSelf the first entry is whatever get returns for parentId, which may be empty.
	 */
	@Override
	public List<BpmInstPo> findByParentId(String parentId, boolean includeSelf) {
		List<BpmInstPo> list = new ArrayList<BpmInstPo>();
		if (includeSelf) {
			BpmInstPo instance = get(parentId);
			list.add(instance);
		}

		List<BpmInstPo> instances = this.findByParentId(parentId);
		if (BeanUtils.isEmpty(instances)) {
			return list;
		}
		for (BpmInstPo instance : instances) {
			recursionByParent(instance, list);
		}
		return list;
	}

	@Override
	public List<String> findIdsByParentId(String parentId, boolean includeSelf) {
		List<BpmInstPo> plist = this.findByParentId(parentId, includeSelf);
		List<String> list = new ArrayList<String>();
		for (BpmInstPo instance : plist) {
			// Skips empty entries, such as the self entry when parentId has no running record.
			if (BeanUtils.isNotEmpty(instance)) {
				list.add(instance.getId());
			}
		}
		return list;
	}

	/**
	 * 递归查询实例
	 *
	 * @param parentInst
	 * @param list
	 */
	private void recursionByParent(BpmInstPo parentInst, List<BpmInstPo> list) {
		// Adds the node before its children, which gives the pre-order that findByParentId
		// returns.
		list.add(parentInst);
		List<BpmInstPo> instances = this.findByParentId(parentInst.getId());
		if (BeanUtils.isEmpty(instances)) {
			return;
		}
		for (BpmInstPo instance : instances) {
			recursionByParent(instance, list);
		}
	}

	/**
	 * For non-super users the rights for the "instance" type are loaded, and their ids and the
	 * isNeedRight flag go into the filter params before the query runs. Each row then gets the
	 * right from the map, keyed by its definition key. Super users, or calls where no map came
	 * back, give every row one shared right object built with "Y".
	 */
	@Override
	public List<BpmInstPo> query(QueryFilter queryFilter, String curUserId, boolean isSuper) {
		String isNeedRight = null;
		Map<String, AuthorizeRightVo> authorizeRightMap = null;
		if (!isSuper) {// 若是超级管理员，则不进行实例权限过滤
			isNeedRight = "yes";
			// 用户的实例流程权限ID
			Map<String, Object> actRightMap = bpmAuthRepository.getActRightByUserId(curUserId, "instance", true, false);
			String actRights = (String) actRightMap.get("authIds");
			if (StringUtil.isNotEmpty(actRights)) {
				queryFilter.addParamsFilter("actRights", actRights);
			}
			authorizeRightMap = (Map<String, AuthorizeRightVo>) actRightMap.get("authRightMap");
			queryFilter.addParamsFilter("isNeedRight", isNeedRight);
		}
		List<BpmInstPo> bpmInstList = this.query(queryFilter);
		// 增加权限
		if (StringUtil.isNotEmpty(isNeedRight) && authorizeRightMap != null) {
			for (BpmInstPo bpmInst : bpmInstList) {
				// A definition key missing from the map leaves that row with a null right.
				bpmInst.setAuthorizeRight(authorizeRightMap.get(bpmInst.getProcDefKey()));
			}
		} else {
			AuthorizeRightVo authorizeRight = new AuthorizeRightVo();
			authorizeRight.setRightByAuthorizeType("Y", "instance");// 授予权限
			for (BpmInstPo bpmProcessInstance : bpmInstList) {
				bpmProcessInstance.setAuthorizeRight(authorizeRight);
			}
		}
		return bpmInstList;
	}

	@Override
	public List<BpmInstPo> findByDefId(String defId) {
		return this.findByKey("getListByDefId", "getIdListByDefId", defId);
	}

	@Override
	public IBpmProcInst getTopBpmProcInst(IBpmProcInst instance) {
		return getTopBpmProcInst(instance.getId());
	}

	@Override
	public BpmInstPo getHistoryByInstId(String instId) {
		BpmInstHisPo hisPo = bpmInstHisRepository.getByInstId(instId);
		BpmInstPo po = new BpmInstPo();
		BeanUtils.copyNotNullProperties(po, hisPo);
		return po;
	}

	/**
	 * Draft instances are excluded and the set is limited to the given ids; rows the user cannot
	 * see under instance rights never appear in either output. Instances of definitions the user
	 * created can be deleted outright; the rest need instanceDel "Y". Example: ids 1, 2 and 3,
	 * where 1's definition was created by the user, 2 has instanceDel "Y" and 3 has "N";
	 * canDeleteIds is [1, 2] and the message names 3's definition.
	 */
	@Override
	public Map<String, Object> cannotDelete2(QueryFilter queryFilter, String curUser, String... ids) {
		Map<String, Object> result = new HashMap<String, Object>();
		queryFilter.addFilterWithRealValue("status_", ProcInstStatus.STATUS_DRAFT.getKey(), ProcInstStatus.STATUS_DRAFT.getKey(), QueryOP.NOT_EQUAL);
		queryFilter.addFilterWithRealValue("id_", ids, ids, QueryOP.IN);

		List<String> canDelIds = new ArrayList<String>();

		List<BpmInstPo> authInsts = this.query(queryFilter, curUser, false);
		// 获取当前用户创建的流程定义
		List<BpmDefinePo> myList = bpmDefineRepository.findByCreatorId(curUser);
		Set<String> defKeys = new HashSet<String>();
		for (BpmDefinePo bpmDefinePo : myList) {
			defKeys.add(bpmDefinePo.getDefKey());
		}
		// 移除掉
		for (Iterator<BpmInstPo> iterator = authInsts.iterator(); iterator.hasNext();) {
			BpmInstPo bpmInstPo = iterator.next();
			if (defKeys.contains(bpmInstPo.getProcDefKey())) {
				iterator.remove();
				canDelIds.add(bpmInstPo.getId());
			}
		}

		StringBuilder message = new StringBuilder();

		// 有实例不能删除
		BpmInstPo inst = null;
		AuthorizeRightVo authorizeRight = null;
		String instanceDel = null;
		for (int i = 0, len = authInsts.size(); i < len; i++) {
			inst = authInsts.get(i);
			authorizeRight = inst.getAuthorizeRight();
			instanceDel = authorizeRight.getInstanceDel();
			// Each refused instance appends one localized message, so the text grows with each
			// failure and is empty when every instance can be deleted.
			if (!"Y".equals(instanceDel)) {
				message.append(I18nUtil.getMessage("com.lc.ibps.bpmn.provider.BpmInstProvider.remove.failure", inst.getProcDefName()));
			} else { // 可以删除的流程实例
				canDelIds.add(inst.getId());
			}
		}
		result.put("canDeleteIds", canDelIds);
		result.put("message", message.toString());
		return result;
	}

	/**
	 * Applies the same rights params as query, but the per-definition right map is not used; the
	 * DAO's statistics are returned as they are.
	 */
	@Override
	public List<RunningStatVO> queryRunningStat(QueryFilter queryFilter, String curUserId, boolean isSuper) {
		String isNeedRight = null;
		Map<String, AuthorizeRightVo> authorizeRightMap = null;
		if (!isSuper) {// 若是超级管理员，则不进行实例权限过滤
			isNeedRight = "yes";
			// 用户的实例流程权限ID
			Map<String, Object> actRightMap = bpmAuthRepository.getActRightByUserId(curUserId, "instance", true, false);
			String actRights = (String) actRightMap.get("authIds");
			if (StringUtil.isNotEmpty(actRights)) {
				queryFilter.addParamsFilter("actRights", actRights);
			}
			authorizeRightMap = (Map<String, AuthorizeRightVo>) actRightMap.get("authRightMap");
			queryFilter.addParamsFilter("isNeedRight", isNeedRight);
		}
		return this.bpmInstQueryDao.queryRunningStat(queryFilter);
	}

	@Override
	public IBpmProcInst getHistoryByBizKey(String bizKey) {
		return bpmInstHisRepository.getByBizKey(bizKey);
	}

	@Override
	public IBpmProcInst getInfoByBizKey(String bizKey) {
		BpmInstPo po = bpmInstQueryDao.getByKey("getId4InfoByBizKey", bizKey);
		if (BeanUtils.isEmpty(po)) {
			return null;
		}

		return get(po.getId());
	}

	@Override
	public IBpmProcInst getByDefKeyBizKey(String defKey, String bizKey) {
		// Among instances with this definition and business key, returns the first one with no
		// parent (parent id zero or empty), and null if there is none.
		List<BpmInstPo> insts = findByKey("getByDefKeyBizKey", "getIdByDefKeyBizKey", b().a("defKey", defKey).a("bizKey", bizKey).p());
		if (BeanUtils.isNotEmpty(insts)) {
			for (BpmInstPo inst : insts) {
				if (BeanUtils.isNotEmpty(inst) && StringValidator.isZeroEmpty(inst.getParentInstId())) {
					return inst;
				}
			}
		}
		return null;
	}

	@Deprecated
	@Override
	public List<BpmInstPo> queryRevoke(final String userId, final QueryFilter queryFilter) {
		queryFilter.addParamsFilter("userId", userId);
		return this.queryByKey("getRevoke", "getId4Revoke", queryFilter);
	}

	/**
	 * A blank task id or "0" is ignored. Otherwise the exec record of the task gives the instance
	 * id, and the cache entry built from "getRevokeCacheSql.<instId>" is evicted. Example:
	 * instance 100 gives "getRevokeCacheSql.100", the same prefix queryRevokeInstsInner passes as
	 * its cache key.
	 */
	@Override
	public void evictRevokable(String taskId) {
		if (StringUtil.isBlank(taskId) || "0".equalsIgnoreCase(taskId)) {
			return;
		}
		BpmExecPo bpmExecPo = this.bpmExecRepository.getByTaskId(taskId);
		if (BeanUtils.isNotEmpty(bpmExecPo)) {
			String instId = bpmExecPo.getProcInstId();
			this.evict(this.getPKString(StringUtil.build("getRevokeCacheSql", ".", instId)));
		}
	}

	@Override
	public List<BpmTaskRevokablePo> queryRevokeIncludeSign(final String userId, final QueryFilter queryFilter) {
		List<BpmTaskRevokablePo> result = queryRevokeInsts(userId, queryFilter, false);

		// When the revokable table is used, the result comes straight from that repository's query
		// with the caller's filter, so no paging is done here.
		if(open) {
			return result;
		}

		// 在内存中分页
		if (BeanUtils.isEmpty(queryFilter.getPage())) {
			return result;
		}
		// The rebuilt list is complete, so it is sliced here; its size is passed as the total.
		// Example: 25 revokable rows with page 2 of size 10 give PageUtil the 25 rows and a total
		// of 25.
		return PageUtil.buildList(result, queryFilter.getPage().getPageNo(), queryFilter.getPage().getPageSize(), result.size());
	}

	@Override
	public Integer queryRevokeIncludeSignCount(final String userId, final QueryFilter queryFilter) {
		// Without the table, the count rebuilds the whole revokable list only to read its size.
		if(open) {
			queryFilter.addFilterWithRealValue("EXER_ID_", userId,userId, QueryOP.EQUAL);
			return this.bpmTaskRevokableRepository.countByQueryFilter("countByQueryFilter", queryFilter);
		}
		List<BpmTaskRevokablePo> result = queryRevokeInsts(userId, queryFilter, false);
		return result.size();
	}

	/**
	 * self forces the rebuild from instances even when `open` is set; the async param is added
	 * before either path.
	 */
	@Override
	public List<BpmTaskRevokablePo> queryRevokeInsts(String userId, QueryFilter queryFilter, boolean self) {
		if(businessAsync) {
			queryFilter.addParamsFilter("asyncFilterable", "0");
		}
		if(self) {
			return queryRevokeInstsInner(userId, queryFilter);
		}
		if(open) {
			queryFilter.addFilterWithRealValue("EXER_ID_", userId,userId, QueryOP.EQUAL);
			return this.bpmTaskRevokableRepository.query(queryFilter);
		}
		return queryRevokeInstsInner(userId, queryFilter);
	}

	/**
	 * Copies the logic, sorts and original params into a new filter with no page, so every
	 * candidate instance is loaded before filtering. The caller's filter is read but not changed.
	 * Each candidate's id has the form procInstId.sourceExecId.taskId, which is the key used for
	 * matching the exec records below.
	 */
	private List<BpmTaskRevokablePo> queryRevokeInstsInner(final String userId, final QueryFilter queryFilter) {
		// 不分页,查询全部实例
		DefaultQueryFilter defaultQueryFilter = new DefaultQueryFilter();
		defaultQueryFilter.setFieldLogic(queryFilter.getFieldLogic());
		defaultQueryFilter.setFieldSortList(queryFilter.getFieldSortList());
		defaultQueryFilter.setPage(null);

		// 直接将参数拷贝过来
		defaultQueryFilter.addParamsFilter(queryFilter.getOriginParams());
		defaultQueryFilter.addParamsFilter("userId", userId);
		final List<BpmInstPo> instList = this.queryByKey("getRevoke", "getId4Revoke", "getRevokeCacheSql", defaultQueryFilter);
		if (BeanUtils.isEmpty(instList)) {
			return Lists.newArrayList();
		}

		final List<BpmInstPo> result = Collections.synchronizedList(Lists.newArrayList());
		final Set<String> execIds = Sets.newHashSet();
		final Map<String, BpmInstPo> instMap = Maps.newHashMap();
		for (final BpmInstPo bpmInstPo : instList) {
			if (BeanUtils.isEmpty(bpmInstPo)) {
				continue;
			}
			// Duplicate exec ids collapse in the set, so each exec is fetched once; instMap keeps
			// the last row for a repeated id.
			execIds.add(bpmInstPo.getExecId());
			instMap.put(bpmInstPo.getId(), bpmInstPo);
		}

		// The skip flag is removed right after the exec lookup, so later calls on that repository
		// behave normally.
		bpmExecRepository.setSkipInternal();

		List<FieldSort> sorts = queryFilter.getFieldSortList();
		// The direction of the first field sort, or DESC when there is none, orders the following
		// exec records.
		String sort = Direction.DESC.name();
		if (BeanUtils.isNotEmpty(sorts)) {
			sort = sorts.get(0).getDirection().name();
		}

		// 获取到执行信息
		List<BpmExecPo> behandExecList = this.bpmExecRepository.findBehandExecs(Lists.newArrayList(execIds.iterator()),sort);
		bpmExecRepository.removeSkipInternal();
		for (final BpmExecPo nextExec : behandExecList) {
			// "0" stands in for an exec with no source execs. Example: instance P1 with first
			// source exec E7 and task T9 gives "P1.E7.T9"; with no source execs it gives
			// "P1.0.T9".
			String primaryExecId = "0";
			List<BpmExecPo> srcExecList = nextExec.getSrcExecList();
			if (BeanUtils.isNotEmpty(srcExecList)) {
				primaryExecId = srcExecList.get(0).getId();
			}
			String id = nextExec.getProcInstId() + "." + primaryExecId + "." + nextExec.getTaskId();
			BpmInstPo bpmInstPo = instMap.get(id);

			// 排他网关,取其后唯一的用户任务
			if (NodeType.EXCLUSIVEGATEWAY.getKey().equals(nextExec.getNodeType())) {
				Pair<Boolean, String> next = getNextUserTaskNode(nextExec.getId());
				if (next.getFirst()) {
					id = nextExec.getProcInstId() + "." + primaryExecId + "." + next.getSecond();
					bpmInstPo = instMap.get(id);
					if (BeanUtils.isNotEmpty(bpmInstPo)) {
						result.add(bpmInstPo);
					}
				}
				continue;
			}

			// 非排他网关,合并也是一个执行进度
			if (BeanUtils.isNotEmpty(bpmInstPo)) {
				result.add(bpmInstPo);
			}
		}
		return convertInstToRevokable(result);
	}

	/**
	 * Copies thirteen fields, the tenant id included, into BpmTaskRevokablePo, so both the table
	 * path and the rebuild path return the same type. An empty input gives an empty list.
	 */
	private List<BpmTaskRevokablePo> convertInstToRevokable(List<BpmInstPo> result) {
		List<BpmTaskRevokablePo> revokables = Lists.newArrayList();
		if(BeanUtils.isEmpty(result)) {
			return revokables;
		}
		for(BpmInstPo bpmInstPo : result) {
			revokables.add(Builder.of(BpmTaskRevokablePo::new).
					with(BpmTaskRevokableTbl::setId,bpmInstPo.getId()).
					with(BpmTaskRevokableTbl::setTypeId,bpmInstPo.getTypeId()).
					with(BpmTaskRevokableTbl::setSubject,bpmInstPo.getSubject()).
					with(BpmTaskRevokableTbl::setProcDefId,bpmInstPo.getProcDefId()).
					with(BpmTaskRevokableTbl::setProcDefName,bpmInstPo.getProcDefName()).
					with(BpmTaskRevokableTbl::setProcInstId,bpmInstPo.getProcInstId()).
					with(BpmTaskRevokableTbl::setTaskId,bpmInstPo.getTaskId()).
					with(BpmTaskRevokableTbl::setTaskEndTime,bpmInstPo.getTaskEndTime()).
					with(BpmTaskRevokableTbl::setExecId,bpmInstPo.getExecId()).
					with(BpmTaskRevokableTbl::setExerId,bpmInstPo.getExerId()).
					with(BpmTaskRevokableTbl::setMyNode,bpmInstPo.getMyNode()).
					with(BpmTaskRevokableTbl::setCurNode,bpmInstPo.getCurNode()).
					with(AbstractPo::setTenantId,bpmInstPo.getTenantId()).
					build());
		}
		return revokables;
	}

	/**
	 * Follows chains of exclusive gateways to the first node that is not a gateway. Example: G1
	 * leads only to G2, which leads only to task T5, giving (true, T5's task id). Zero next execs,
	 * or more than one, give (false, "-1").
	 */
	private Pair<Boolean, String> getNextUserTaskNode(String execId) {
		bpmExecRepository.setSkipInternal();
		List<BpmExecPo> nextExecs = this.bpmExecRepository.findBehandExecs(execId);
		bpmExecRepository.removeSkipInternal();
		if (BeanUtils.isEmpty(nextExecs) || nextExecs.size() > 1) {
			// 所有分支应该只有一个再跟进
			return Pair.of(false, "-1");
		}
		final BpmExecPo nextExec = nextExecs.get(0);
		Pair<Boolean, String> result = Pair.of(true, nextExec.getTaskId());
		if (NodeType.EXCLUSIVEGATEWAY.getKey().equals(nextExec.getNodeType())) {
			result = getNextUserTaskNode(nextExec.getId());
		}
		return result;
	}

	/**
	 * Counts by loading the whole handled list, with this repository's skip flag set around the
	 * query; a null list counts as 0.
	 */
	@Override
	public Integer queryAllHandledCount(QueryFilter queryFilter) {
		setSkipInternal();
		List<BpmInstPo> list = this.queryByKey("getAllHandled", "getId4AllHandled", queryFilter);
		removeSkipInternal();
		return null == list ? 0 : list.size();
	}

	@Override
	public List<BpmInstPo> queryAllHandled(QueryFilter queryFilter) {
		return this.queryByKey("getAllHandled", "getId4AllHandled", queryFilter);
	}

	@Override
	public List<String> findInstIdsByIds(List<String> instIdList) {
		return bpmInstQueryDao.findInstIdsByIds(instIdList);
	}

	@Override
	public List<BpmInstPo> findByDefKeyFormal(String defKey, String formal) {
		return this.findByKey("getByDefKeyFormal", "getIdByDefKeyFormal", b().a("defKey", defKey).a("formal", formal).p());
	}

	@Override
	public List<BpmInstPo> findByDefId(List<String> defIds) {
		// Both statement keys are the same, so the full query and the id query use one statement.
		return this.findByKey("findIdsByDefId", "findIdsByDefId", b().a("defIds", defIds).p());
	}

	@Override
	public List<BpmInstPo> findByParentId(String parentId) {
		return this.findByKey("getByParentId", "getIdByParentId", parentId);
	}

	@Override
	public List<Map<String, Object>> findRequestIn7Days(String userId) {
		return bpmInstQueryDao.findRequestIn7Days(userId);
	}

	@Override
	public List<Map<String, Object>> findCompletedIn7Days(String userId) {
		return bpmInstQueryDao.findCompletedIn7Days(userId);
	}

	/**
	 * Keyed by instance id; a repeated id keeps the last row, and no ids found gives an empty map.
	 */
	@Override
	public Map<String, BpmInstPo> findByIdsAsMap(List<String> ids) {
		Map<String, BpmInstPo> map = new HashMap<String, BpmInstPo>();
		List<BpmInstPo> list = this.findByIds(ids);
		if (BeanUtils.isNotEmpty(list)) {
			for (BpmInstPo bpmInstPo : list) {
				map.put(bpmInstPo.getId(), bpmInstPo);
			}
		}
		return map;
	}

	@Override
	public void evict(String pk) {
		// 直接委托父类实现
		super.evict(pk);
	}

	/**
	 * A null input gives an empty PageList. A PageList input keeps its page result and has each
	 * row copied into a BpmInstPo. Any other list gives a plain list of copies. Example: page 2 of
	 * history rows comes back as a PageList with the same page data.
	 */
	@Override
	public List<BpmInstPo> transFromHis(List<BpmInstHisPo> bpmInstHisPos) {
		PageList<BpmInstPo> result = new PageList<BpmInstPo>();
		if (Objects.isNull(bpmInstHisPos)) {
			return result;
		}
		if (BeanUtils.isInherit(bpmInstHisPos.getClass(), PageList.class)) {
			PageList<BpmInstHisPo> hresult = (PageList<BpmInstHisPo>) bpmInstHisPos;
			result.setPageResult(hresult.getPageResult());
			for (BpmInstHisPo hisPo : bpmInstHisPos) {
				BpmInstPo po = new BpmInstPo();
				BeanUtils.copyNotNullProperties(po, hisPo);
				result.add(po);
			}
			return result;
		}
		List<BpmInstPo> list =Lists.newArrayList();
		for (BpmInstHisPo hisPo : bpmInstHisPos) {
			BpmInstPo po = new BpmInstPo();
			BeanUtils.copyNotNullProperties(po, hisPo);
			list.add(po);
		}
		return list;
	}

}
