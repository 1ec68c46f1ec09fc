/*
 * Repository for flow authorization records that works out which process definition keys a user is
 * authorized for under one right type. getActRightByUserId reads owner and definition-key rows
 * from the query DAO. It asks the party-user service once for the users of every distinct owner
 * and keeps the keys whose owner includes the user. It returns those keys as a comma-joined string
 * and, on request, as a per-key rights map. The party service is injected lazily.
 */
package com.lc.ibps.bpmn.repository.impl;

import com.lc.ibps.base.core.exception.NotRequiredI18nException;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.domain.BpmAuth;
import com.lc.ibps.bpmn.persistence.dao.BpmAuthQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmAuthPo;
import com.lc.ibps.bpmn.persistence.model.AuthorizeRightVo;
import com.lc.ibps.bpmn.repository.BpmAuthRepository;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.org.api.IPartyUserService;
import com.lc.ibps.org.party.persistence.entity.DefaultPartyUserPo;
import com.lc.ibps.org.vo.PartyVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Repository;

/**
 * 流程授权 仓储实现
 */
@Repository
public class BpmAuthRepositoryImpl extends AbstractRepository<String, BpmAuthPo, BpmAuth> implements BpmAuthRepository {

	private BpmAuthQueryDao bpmAuthQueryDao;
	private IPartyUserService partyUserService;

	@Autowired
	public void setBpmAuthQueryDao(BpmAuthQueryDao bpmAuthQueryDao) {
		this.bpmAuthQueryDao = bpmAuthQueryDao;
	}

	/**
	 * Lazy injection hands in a proxy that resolves the real service on first use rather than
	 * during wiring.
	 */
	@Autowired
	@Lazy
	public void setPartyUserService(IPartyUserService partyUserService) {
		this.partyUserService = partyUserService;
	}

	@Override
	public Class<BpmAuthPo> getPoClass() {
		return BpmAuthPo.class;
	}

	@Override
	protected IQueryDao<String, BpmAuthPo> getQueryDao() {
		return bpmAuthQueryDao;
	}

	@Override
	public Map<String, Object> getActRightByUserId(String userId, String rightType, boolean needRightMap, boolean quoted) {
		// Each row carries OWNER_ID_, OWNER_TYPE_ and DEF_KEY_, and the same owner can appear on
		// several rows.
		List<Map<String, Object>> rows = bpmAuthQueryDao.findOwnerDefKeys(rightType);
		// 各被授权者（人员或组）包含的用户
		Map<String, PartyVo> owners = new LinkedHashMap<String, PartyVo>();
		for (Map<String, Object> row : rows) {
			PartyVo party = new PartyVo((String) row.get("OWNER_ID_"), (String) row.get("OWNER_TYPE_"));
			// Keying by type and id collapses repeated owners, so each party is sent to the
			// service once, in first-seen order; e.g. two rows with owner type T and id u1 give a
			// single entry keyed "T:u1".
			owners.put(party.getType() + ":" + party.getId(), party);
		}
		Map<String, List<DefaultPartyUserPo>> members = new HashMap<String, List<DefaultPartyUserPo>>();
		// With no rows the service call is skipped and members stays empty, so authIds ends up as
		// an empty string.
		if (!owners.isEmpty()) {
			APIResult<Map<String, List<DefaultPartyUserPo>>> result = partyUserService.findByPartys(new ArrayList<PartyVo>(owners.values()));
			if (result.isFailed()) {
				// A failed service result aborts the lookup with the service's state and cause
				// rather than returning partial rights.
				throw new NotRequiredI18nException(result.getState(), result.getCause());
			}
			members = result.getData();
		}
		// The linked set drops repeated definition keys while keeping the order in which rows
		// matched.
		Set<String> defKeys = new LinkedHashSet<String>();
		for (Map<String, Object> row : rows) {
			// Users are looked up in the returned map by the row's OWNER_ID_ value; a row whose
			// owner is absent from the map adds nothing.
			List<DefaultPartyUserPo> users = members.get(row.get("OWNER_ID_"));
			if (users != null && users.stream().anyMatch(user -> userId.equals(user.getId()))) {
				defKeys.add((String) row.get("DEF_KEY_"));
			}
		}
		Map<String, Object> actRight = new HashMap<String, Object>();
		// Example: matched keys A and B give "A,B", or "'A','B'" when quoted is true, which is the
		// form the definition repository's query passes on as actRights.
		actRight.put("authIds", defKeys.stream().map(key -> quoted ? "'" + key + "'" : key).collect(Collectors.joining(",")));
		if (needRightMap) {
			Map<String, AuthorizeRightVo> rightMap = new HashMap<String, AuthorizeRightVo>();
			for (String defKey : defKeys) {
				AuthorizeRightVo right = new AuthorizeRightVo();
				// Every matched key gets its own right object, marked Y for the requested right
				// type.
				right.setRightByAuthorizeType("Y", rightType);
				rightMap.put(defKey, right);
			}
			actRight.put("authRightMap", rightMap);
		}
		return actRight;
	}
}
