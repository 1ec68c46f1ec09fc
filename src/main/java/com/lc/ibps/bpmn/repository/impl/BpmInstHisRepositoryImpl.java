/*
 * Reads historical process-instance records by id, business key, definition, parent and user, and
 * also serves statistics and permission-filtered listings. Most single lookups fetch an id through
 * BpmInstHisQueryDao and reload the full record with get. List lookups pass a row query key and an
 * id query key to the inherited findByKey or queryByKey. Parent-chain methods climb or descend
 * through parentInstId with repeated get and findByParentId calls. The permission-aware query and
 * queryEndStat ask BpmAuthRepository for the user's instance rights and write them into the
 * caller's QueryFilter before querying.
 */
package com.lc.ibps.bpmn.repository.impl;

import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.core.util.string.StringValidator;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.domain.BpmInstHis;
import com.lc.ibps.bpmn.model.statistics.DurationStatVO;
import com.lc.ibps.bpmn.model.statistics.EndStatVO;
import com.lc.ibps.bpmn.persistence.dao.BpmInstHisQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmInstHisPo;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import com.lc.ibps.bpmn.persistence.model.AuthorizeRightVo;
import com.lc.ibps.bpmn.repository.BpmAuthRepository;
import com.lc.ibps.bpmn.repository.BpmInstHisRepository;
import com.lc.ibps.bpmn.repository.BpmInstRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：流程实例历史 仓储接口实现类
 * </pre>
 */
@Repository
public class BpmInstHisRepositoryImpl extends AbstractRepository<String, BpmInstHisPo, BpmInstHis> implements BpmInstHisRepository {
	private BpmInstHisQueryDao bpmInstHisQueryDao;

	private BpmInstRepository bpmInstRepository;

	private BpmAuthRepository bpmAuthRepository;

	@Autowired
	public void setBpmInstHisQueryDao(BpmInstHisQueryDao bpmInstHisQueryDao) {
		this.bpmInstHisQueryDao = bpmInstHisQueryDao;
	}

	@Autowired
	@Lazy
	public void setBpmInstRepository(BpmInstRepository bpmInstRepository) {
		this.bpmInstRepository = bpmInstRepository;
	}

	@Autowired
	public void setBpmAuthRepository(BpmAuthRepository bpmAuthRepository) {
		this.bpmAuthRepository = bpmAuthRepository;
	}

	@Override
	public Class<BpmInstHisPo> getPoClass() {
		return BpmInstHisPo.class;
	}

	@Override
	protected IQueryDao<String, BpmInstHisPo> getQueryDao() {
		return bpmInstHisQueryDao;
	}

	@Override
	public String getInternalCacheName() {
		// Differs from the definition-level repositories, which report "ibps.bpm.def".
		return "ibps.bpm.running";
	}

	@Override
	public String getInternalType() {
		return "BpmInstHis";
	}


	@Override
	public String getDefIdByInst(String id,boolean isEnd){
		BpmInstPo bpmInstPo=null;
		BpmInstHisPo bpmInstHisPo=null;
		// Returned unchanged when the history record is absent, so a missing instance yields an
		// empty string.
		String defId="";
		if(isEnd){
			bpmInstHisPo=this.get(id);
			if(BeanUtils.isEmpty(bpmInstHisPo)){
				return defId;
			}
			defId=bpmInstHisPo.getProcDefId();
		}else{
			// A miss among running instances falls back to history by recursing with isEnd true.
			// That call cannot recurse again, so at most two lookups occur.
			bpmInstPo=bpmInstRepository.get(id);
			if(BeanUtils.isEmpty(bpmInstPo)){
				return this.getDefIdByInst(id,true);
			}
			defId=bpmInstPo.getProcDefId();
		}

		return defId;
	}

	@Override
	public IBpmProcInst getTopBpmProcInst(String proceInstId) {
		// Only history records are searched here, so a parent found only among running instances
		// stops the climb.
		IBpmProcInst instance = this.get(proceInstId);
		if(BeanUtils.isNotEmpty(instance)){
			// Climbs while isZeroEmpty is false for the parent id. For example, C with parent B, B
			// with parent A, and A with parent "0" ends at A.
			while(BeanUtils.isNotEmpty(instance) && !StringValidator.isZeroEmpty(instance.getParentInstId())){
				IBpmProcInst parent = this.get(instance.getParentInstId());
				// A parent id that matches no stored record ends the climb at the last record
				// found.
				if(BeanUtils.isEmpty(parent)){ break; }
				instance = parent;
			}
			// Repeats the climb recursively with the same stop rules. After the loop, the instance
			// comes back unchanged, since its parent is absent or unresolvable.
			instance = this.findParentInst(instance);
			return instance;
		}
		return null;
	}

	/**
	 * Recursive form of the parent climb: returns the highest ancestor reachable through
	 * parentInstId, or the input itself, null included, when no parent resolves.
	 */
	private IBpmProcInst findParentInst(IBpmProcInst instance){
		if(BeanUtils.isNotEmpty(instance)){
			if(!StringValidator.isZeroEmpty(instance.getParentInstId())){
				IBpmProcInst parent = this.get(instance.getParentInstId());
				if(BeanUtils.isNotEmpty(parent)){
					return findParentInst(parent);
				}
			}
		}
		return instance;
	}

	@Override
	public List<BpmInstHisPo> findByParentId(String parentId, boolean includeSelf) {
		List<BpmInstHisPo> list = new ArrayList<BpmInstHisPo>();
		if (includeSelf) {
			// Self is added only if it exists; children are still collected when it does not.
			BpmInstHisPo self = this.get(parentId);
			if (BeanUtils.isNotEmpty(self)) {
				list.add(self);
			}
		}
		for (BpmInstHisPo child : this.findByParentId(parentId)) {
			list.add(child);
			// The recursion passes false so that each child, already added above, is not added a
			// second time.
			list.addAll(this.findByParentId(child.getId(), false));
		}
		return list;
	}

	@Override
	public List<String> findIdsByParentId(String parentId, boolean includeSelf) {
		List<String> ids = new ArrayList<String>();
		// Ids keep the same depth-first order as the records.
		for (BpmInstHisPo instance : this.findByParentId(parentId, includeSelf)) {
			ids.add(instance.getId());
		}
		return ids;
	}

	@Override
	public List<EndStatVO> queryEndStat(QueryFilter queryFilter, String curUserId, boolean isSuper){
		String isNeedRight = null;
		Map<String, AuthorizeRightVo> authorizeRightMap = null;
		// Rights are written into the caller's QueryFilter, so the filter keeps these params after
		// the call returns.
		if (!isSuper) { // 当前用户不是超级管理员
			isNeedRight = "yes";
			Map<String, Object> actRightMap = bpmAuthRepository.getActRightByUserId(curUserId, "instance", true, false);
			String actRights = (String) actRightMap.get("authIds");
			// actRights is added only when the user has authorized ids, while isNeedRight is added
			// for every non-super user.
			if (StringUtil.isNotEmpty(actRights)) {
				queryFilter.addParamsFilter("actRights", actRights);
			}
			authorizeRightMap = (Map<String, AuthorizeRightVo>) actRightMap.get("authRightMap");
			queryFilter.addParamsFilter("isNeedRight", isNeedRight);
		}
		// Super users add no rights params, so their statistics are not narrowed by rights.
		return bpmInstHisQueryDao.queryEndStat(queryFilter);
	}

	@Override
	public List<BpmInstHisPo> queryInstHis(QueryFilter queryFilter) {
		return queryByKey("queryInstHis", "queryIds4InstHis", queryFilter);
	}

	@Override
	public List<BpmInstHisPo> findByDefId(String defId) {
		return findByKey("getListByDefId", "getIdListByDefId", defId);
	}

	@Override
	public List<BpmInstHisPo> findByDefId(List<String> defId) {
		// One key serves as both the row query and the id query, and the list is passed under
		// defIds.
		return findByKey("findIdsByDefId", "findIdsByDefId", b().a("defIds", defId).p());
	}

	@Override
	public List<BpmInstHisPo> findByDefKeyFormal(String defKey, String formalNo) {
		return findByKey("getByDefKeyFormal","getIdByDefKeyFormal",b().a("defKey",defKey).a("formal",formalNo).p());
	}

	@Override
	public BpmInstHisPo getByInstId(String instId) {
		BpmInstHisPo po = bpmInstHisQueryDao.getByKey("getId4HistoryByBpmnInstId", instId);
		if (BeanUtils.isEmpty(po)) {
			return null;
		}
		return this.get(po.getId());
	}

	@Override
	public BpmInstHisPo getByBizKey(String bizKey) {
		BpmInstHisPo po = bpmInstHisQueryDao.getByKey("getId4HistoryByBizKey", bizKey);
		if (BeanUtils.isEmpty(po)) {
			return null;
		}
		return this.get(po.getId());
	}

	@Override
	public List<BpmInstHisPo> findByDefKey(String defKey) {
		return findByKey("findByDefKey","findIdsByDefKey",b().a("defKey",defKey).p());
	}

	@Override
	public List<BpmInstHisPo> findByParentId(String parentId) {
		return findByKey("findByParentId","findIdByParentId",parentId);
	}

	@Override
	public List<BpmInstHisPo> findMainNotClearDatas() {
		// The same key is used for rows and ids, with no parameters.
		return findByKey("findMainIdsByNotClearDatas","findMainIdsByNotClearDatas",null);
	}

	@Override
	public List<DurationStatVO> queryByDurationStat(String minDuration, String maxDuration, String procDefNameKey) {
		return bpmInstHisQueryDao.queryDurationStat(minDuration, maxDuration, procDefNameKey);
	}

	// 我完成的流程
	@Override
	public List<BpmInstHisPo> queryCompleted(String userId, QueryFilter queryFilter) {
		queryFilter.addParamsFilter("userId", userId);
		// countSqlKey names the same query that queryCompletedCount runs.
		queryFilter.addParamsFilter("countSqlKey", "getMyCompletedCount");
		return queryByKey("getMyCompleted", "getId4MyCompleted", queryFilter);
	}

	@Override
	public Integer queryCompletedCount(String userId, QueryFilter queryFilter) {
		queryFilter.addParamsFilter("userId", userId);
		// Adds userId to the caller's filter, so the count sees the same user restriction as
		// queryCompleted.
		return bpmInstHisQueryDao.countByKey("getMyCompletedCount", queryFilter.getParams());
	}

	// 我经办的结束流程
	@Override
	public List<BpmInstHisPo> queryEndHandled(String userId, QueryFilter queryFilter) {
		queryFilter.addParamsFilter("userId", userId);
		// Names the same count query that queryEndHandledCount runs.
		queryFilter.addParamsFilter("countSqlKey", "getEndHandledCount");
		return queryByKey("getEndHandled", "getId4EndHandled", queryFilter);
	}

	@Override
	public Integer queryEndHandledCount(String userId, QueryFilter queryFilter){
		queryFilter.addParamsFilter("userId", userId);
		return bpmInstHisQueryDao.countByKey("getEndHandledCount", queryFilter.getParams());
	}

	@Override
	public List<BpmInstHisPo> query(QueryFilter queryFilter, String curUserId, boolean isSuper){
		String isNeedRight = null;
		Map<String, AuthorizeRightVo> authorizeRightMap = null;
		if (!isSuper) { // 当前用户不是超级管理员
			isNeedRight = "yes";
			Map<String, Object> actRightMap = bpmAuthRepository.getActRightByUserId(curUserId, "instance", true, false);
			String actRights = (String) actRightMap.get("authIds");
			if (StringUtil.isNotEmpty(actRights)) {
				queryFilter.addParamsFilter("actRights", actRights);
			}
			authorizeRightMap = (Map<String, AuthorizeRightVo>) actRightMap.get("authRightMap");
			queryFilter.addParamsFilter("isNeedRight", isNeedRight);
		}
		// The inherited query runs with the rights params already added for non-super users.
		List<BpmInstHisPo> bpmInstList = query(queryFilter);
		// For non-super users, each row gets the rights stored under its procDefKey; a key missing
		// from the map sets the row's right to null.
		if (StringUtil.isNotEmpty(isNeedRight) && authorizeRightMap != null) {
			for (BpmInstHisPo bpmInst : bpmInstList) {
				bpmInst.setAuthorizeRight(authorizeRightMap.get(bpmInst.getProcDefKey()));
			}
		} else {
			// This branch serves super users and non-super users with no rights map. It shares a
			// single AuthorizeRightVo across every row, so changing one row's rights changes all
			// of them.
			AuthorizeRightVo authorizeRight = new AuthorizeRightVo();
			authorizeRight.setRightByAuthorizeType("Y", "instance");
			for (BpmInstHisPo bpmn : bpmInstList) {
				bpmn.setAuthorizeRight(authorizeRight);
			}
		}
		return bpmInstList;
	}
}
