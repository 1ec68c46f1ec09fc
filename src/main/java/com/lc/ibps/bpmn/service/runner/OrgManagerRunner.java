/*
 * Fetches users for the given org-manager ids on a worker thread and merges them into a map owned
 * by the caller. call installs the caller's context object and BPMN context-local map, then
 * queries the party user service with the id list. It clears the context and the tenant in
 * finally, so the thread keeps none of that state. Errors come back as the return value, with null
 * meaning success or no data, so the caller must check the result of each runner.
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
import com.lc.ibps.org.api.IPartyUserService;
import com.lc.ibps.org.party.persistence.entity.DefaultPartyUserPo;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.springframework.data.util.Pair;

public class OrgManagerRunner implements Callable<Exception> {

	private final ContextBaseModelVo contextVo;

	private final Map<String, Object> contextLocalMap;
	
	/**
	 * Filled in place from the service's result; its key type is whatever the service returns.
	 */
	private final Map<String, List<DefaultPartyUserPo>> orgManagerInfoMap;
	
	private final IPartyUserService partyUserService;
	
	private final List<String> transferOrgManagerExecutorIds;

	public OrgManagerRunner(ContextBaseModelVo contextVo, Map<String, Object> contextLocalMap,
			Map<String, List<DefaultPartyUserPo>> orgManagerInfoMap, IPartyUserService partyUserService,
			List<String> transferOrgManagerExecutorIds) {
		this.contextVo = contextVo;
		this.contextLocalMap = contextLocalMap;
		this.orgManagerInfoMap = orgManagerInfoMap;
		this.partyUserService = partyUserService;
		this.transferOrgManagerExecutorIds = transferOrgManagerExecutorIds;
	}
	
	

	@Override
	public Exception call() throws Exception {
		try {
			ContextUtil.setContextVo(contextVo);
			BpmnContextUtil.setContextLocal(contextLocalMap);
	    	APIResult<Map<String, List<DefaultPartyUserPo>>> orgManagerResult = partyUserService.findByOrgManagers(transferOrgManagerExecutorIds);
	    	if(orgManagerResult.isSuccess()) {
	    		Map<String, List<DefaultPartyUserPo>> usrInfos = orgManagerResult.getData();
	    		// Null or empty data leaves the caller's map untouched.
	    		if(BeanUtils.isEmpty(usrInfos)) {
	    			return null;
	    		}
	    		// putAll overwrites any key the map already held.
	    		orgManagerInfoMap.putAll(usrInfos);
	    	} else {
	    		// A failed call becomes a BaseException carrying the result's state and cause,
	    		// unlike group loading, which ignores such failures.
	    		return new BaseException(orgManagerResult.getState(), orgManagerResult.getCause());
	    	}
	    	return null;
		} catch (NotRequiredI18nException e) {
			// This exception type is returned unchanged. Any other exception is reduced to a state
			// code and message and wrapped in a new BaseException.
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
