/*
 * Starts one process instance from a ProcInstCmd on a worker thread and appends the created
 * instance to a list supplied by the caller. call() raises the async counter first, binds the
 * context and, when tenancy is enabled, routes the datasource to the tenant's alias before calling
 * startProcInst. A failure is published as an instance error and returned as the Callable result.
 * The finally block lowers the counter and clears thread-bound state whether or not the start
 * succeeded.
 */
package com.lc.ibps.bpmn.service.runner;

import com.lc.ibps.api.base.entity.ContextBaseModelVo;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.datasource.dynamic.DbContextHolder;
import com.lc.ibps.base.datasource.util.DbUtil;
import com.lc.ibps.base.db.tenant.utils.TenantUtil;
import com.lc.ibps.base.saas.context.TenantContext;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.bpmn.api.cmd.ProcInstCmd;
import com.lc.ibps.bpmn.api.constant.NodeStatus;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.api.service.BpmProcInstService;
import com.lc.ibps.bpmn.async.AsyncConfig;
import com.lc.ibps.bpmn.async.AsyncRedissonManager;
import com.lc.ibps.bpmn.constants.BpmnAsyncStatus;
import com.lc.ibps.bpmn.repository.BpmDefineRepository;
import com.lc.ibps.bpmn.utils.BpmAsyncUtil;

import java.util.List;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.context.request.RequestContextHolder;

public class ProccessRunner implements Callable<Exception>{

	private static final Logger logger = LoggerFactory.getLogger(ProccessRunner.class);
	
	private final BpmProcInstService bpmProcInstService;
	
	private final ContextBaseModelVo contextVo;

	private final ProcInstCmd cmd;
	
	/**
	 * Owned by the caller; each successful start appends one instance, and a failed or empty start
	 * leaves it unchanged.
	 */
	private final List<IBpmProcInst> list;
	
	private final AsyncRedissonManager asyncRedissonManager;
	private final AsyncConfig asyncConfig;
	private final boolean businessAsync;
	
	public ProccessRunner(BpmProcInstService bpmProcInstService, BpmDefineRepository bpmDefineRepository, ContextBaseModelVo contexVo,ProcInstCmd cmd, List<IBpmProcInst> list, AsyncRedissonManager asyncRedissonManager, AsyncConfig asyncConfig, boolean businessAsync, boolean force) {
		
		this.bpmProcInstService=bpmProcInstService;
		this.contextVo=contexVo;
		this.cmd=cmd;
		this.list=list;
		
		this.asyncRedissonManager = asyncRedissonManager;
		this.asyncConfig = asyncConfig;
		this.businessAsync = businessAsync;
		
	}

	@Override
	public Exception call() throws Exception {
		//开始执行，增加数据库中的计数
		BpmAsyncUtil.increment(businessAsync, asyncRedissonManager, asyncConfig);
		try {
			if(logger.isDebugEnabled()){
				logger.debug("cmd starting,businessKey is {}",cmd.getBusinessKey());
			}
			
			//设置租户数据源Id（用于业务数据的数据源创建，其他的数据源创建与登录用户有关）
    		ContextUtil.setContextVo(contextVo);
    		// A blank alias leaves the datasource untouched, so the start runs against whatever
    		// datasource the thread already uses.
    		if(TenantUtil.isTenantEnabled()) {
    			String dsAlias=TenantUtil.TenantSchemaUtil.getRealDsAlias(TenantContext.getCurrentTenantId(), TenantUtil.getProviderId());
    			if(StringUtil.isNotBlank(dsAlias)) {
    				DbContextHolder.setDataSource(dsAlias, DbUtil.getCurDBtype());
        			TenantContext.setTenantDsAlias(dsAlias);
    			}
    		}
    		

    		IBpmProcInst inst=bpmProcInstService.startProcInst(cmd);
    		// An empty result from startProcInst is dropped rather than added to the caller's
    		// list.
    		if(BeanUtils.isNotEmpty(inst)){
    			list.add(inst);
    		}
		} catch (Exception e) {
			//任务处理错误（包括错误信息记录）
			BpmAsyncUtil.publishBpmInstError("bpmInst", cmd, e, BpmnAsyncStatus.FAILURE, NodeStatus.START.getKey(), false, false);
			return e;
		}finally {
			//处理完成后，减少数据库中的计数
			BpmAsyncUtil.decrement(businessAsync, asyncRedissonManager);
			RequestContextHolder.resetRequestAttributes();
			// 清除租户信息
			TenantContext.clear();
			ContextUtil.cleanAll();
			// Undoes the setDataSource above so a reused pool thread does not keep the tenant
			// alias.
			DbContextHolder.clearDataSource();
		}
		return null;
	}

}
