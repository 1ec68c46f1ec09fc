/*
 * Loads group records on a worker thread and writes them into a map owned by the caller. call
 * installs the caller's context object and BPMN context-local map before asking the party group
 * service for groups by the given ids. It clears the context and the tenant in finally, so the
 * thread keeps none of that state. Failures are returned as an Exception rather than thrown, and
 * null means the call finished without error.
 */
package com.lc.ibps.bpmn.service.runner;

import com.lc.ibps.api.base.entity.ContextBaseModelVo;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.exception.NotRequiredI18nException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.ExceptionUtil;
import com.lc.ibps.base.saas.context.TenantContext;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.bpmn.api.context.BpmnContextUtil;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.org.api.IPartyGroupService;
import com.lc.ibps.org.party.persistence.entity.PartyGroupPo;
import com.lc.ibps.org.vo.IdKeyVo;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.springframework.data.util.Pair;

public class GroupRunner implements Callable<Exception> {

	private final ContextBaseModelVo contextVo;

	private final Map<String, Object> contextLocalMap;
	
	private final IdKeyVo idKeyVo;
	
	/**
	 * Filled in place by group id; a group whose id is already present overwrites the earlier
	 * entry.
	 */
	private final Map<String, PartyGroupPo> groupInfoMap;
	
	private final IPartyGroupService partyGroupService;

	public GroupRunner(ContextBaseModelVo contextVo, Map<String, Object> contextLocalMap,
			IdKeyVo idKeyVo, Map<String, PartyGroupPo> groupInfoMap,
			IPartyGroupService partyGroupService) {
		this.contextVo = contextVo;
		this.contextLocalMap = contextLocalMap;
		this.idKeyVo = idKeyVo;
		this.groupInfoMap = groupInfoMap;
		this.partyGroupService = partyGroupService;
	}

	@Override
	public Exception call() throws Exception {
		try {
			ContextUtil.setContextVo(contextVo);
			BpmnContextUtil.setContextLocal(contextLocalMap);
	    	APIResult<List<PartyGroupPo>> groupResult = partyGroupService.loadForBpmnHistoryByIds(idKeyVo);
	    	// An unsuccessful APIResult is not turned into an exception here; the map stays
	    	// unchanged and null is returned.
	    	if(groupResult.isSuccess()) {
	    		List<PartyGroupPo> groupInfos = groupResult.getData();
	    		if(BeanUtils.isEmpty(groupInfos)) {
	    			return null;
	    		}
	    		for (PartyGroupPo groupInfo : groupInfos) {
					// Empty entries in the returned list are skipped rather than stored.
					if(BeanUtils.isEmpty(groupInfo)) {
						continue;
					}
					groupInfoMap.put(groupInfo.getId(), groupInfo);
				}
	    	}
	    	return null;
		} catch (NotRequiredI18nException e) {
			// This exception type is returned unchanged. Any other exception is reduced by
			// analysisCauseWithState to a state code and message, which are wrapped in a new
			// BaseException.
			return e;
		} catch (Exception e) {
			Pair<Integer, String> pair = ExceptionUtil.analysisCauseWithState(e);
			return new BaseException(pair.getFirst(), pair.getSecond());
		} finally {
			ContextUtil.cleanAll();
    		TenantContext.clear();
		}
	}

}
