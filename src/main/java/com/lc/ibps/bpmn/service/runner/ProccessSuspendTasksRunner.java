/*
 * Suspends the process instances for a list of ids on a worker thread, publishing running,
 * successful, waiting or failed events under the SUSPEND action key. call() binds the submitting
 * request's context, request attributes and MDC. With queue mode off it raises the counter and
 * passes each id to suspendProcInstInner; with queue mode on, force runs the ids at once and
 * otherwise they are only published as waiting. On failure the ids before the failing one are
 * reported as successful and the rest as failed.
 */
package com.lc.ibps.bpmn.service.runner;

import com.lc.ibps.api.base.entity.ContextBaseModelVo;
import com.lc.ibps.base.core.util.LogUtil;
import com.lc.ibps.base.saas.context.TenantContext;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.bpmn.api.constant.ActionType;
import com.lc.ibps.bpmn.api.service.BpmProcInstService;
import com.lc.ibps.bpmn.async.AsyncConfig;
import com.lc.ibps.bpmn.async.AsyncRedissonManager;
import com.lc.ibps.bpmn.constants.BpmnAsyncStatus;
import com.lc.ibps.bpmn.utils.BpmAsyncUtil;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;

public class ProccessSuspendTasksRunner implements Callable<Exception>{

	private static final Logger logger = LoggerFactory.getLogger(ProccessSuspendTasksRunner.class);
	
	private final BpmProcInstService bpmProcInstService;
	private final ContextBaseModelVo contextVo;
	private final RequestAttributes requestAttributes;
	private final Map<String, String> mdcMap;
	/**
	 * Order matters: the failure split in the catch block uses each id's position in this list.
	 */
	private final List<String> values; 
	private final AsyncRedissonManager asyncRedissonManager;
	private final AsyncConfig asyncConfig;
	private final boolean businessAsync;
	private final boolean force;
	private final boolean delete;
	private final String optIp;
	
	public ProccessSuspendTasksRunner(BpmProcInstService bpmProcInstService, ContextBaseModelVo contextVo, RequestAttributes requestAttributes, Map<String, String> mdcMap,  List<String> values, AsyncRedissonManager asyncRedissonManager, AsyncConfig asyncConfig, boolean businessAsync, boolean force, boolean delete, String optIp) {
		super();
		this.bpmProcInstService=bpmProcInstService;
		this.contextVo = contextVo;
		this.requestAttributes = requestAttributes;
		this.mdcMap = mdcMap;
		this.values=values;
		
		this.asyncRedissonManager = asyncRedissonManager;
		this.asyncConfig = asyncConfig;
		this.businessAsync = businessAsync;
		this.force = force;
		this.delete = delete;
		this.optIp = optIp;
	}

	@Override
	public Exception call() throws Exception {
		// Stays null if the failure happens before the loop, which makes the catch block treat
		// every id as failed.
		String currentTaskId =null;
		try {
			if(logger.isDebugEnabled()) {
				logger.debug("########################suspendProcInst.inner.{}", values.toArray());
			}
			// 透传，为了在其重新激活线程时使用
			ContextUtil.setContextVo(contextVo);
			// Lets request-scoped lookups work on this pool thread; reset in finally so a reused
			// thread starts clean.
			RequestContextHolder.setRequestAttributes(requestAttributes);
			//logback日志
            LogUtil.setMDC(mdcMap);

            // The counter is raised only in this branch, and the decrement in finally checks the
            // same flag, so the two stay paired.
            if(!asyncConfig.getQueue()) {
            	//非异步模式时，处理在数据库中的计数
            	BpmAsyncUtil.increment(businessAsync, asyncRedissonManager, asyncConfig);
            	//1.开始执行
            	BpmAsyncUtil.publishTaskSuspendOrRecoverRunning(contextVo, values, ActionType.SUSPEND.getKey(), optIp);
            	//2.执行具体的操作
        		for (String taskId : values) {
        			// Recorded before the call so a throw from suspendProcInstInner pins the
        			// position where the batch stopped.
        			currentTaskId = taskId;
                	bpmProcInstService.suspendProcInstInner(taskId);
				}
        		 //3.成功
        		BpmAsyncUtil.publishTaskSuspendOrRecoverSuccessful(contextVo, values, ActionType.SUSPEND.getKey(), optIp, delete);
            }else {
            	// Without force, no instance is suspended here; the ids are only published as
            	// waiting.
            	if(force) {
	            	//1.开始执行
	            	BpmAsyncUtil.publishTaskSuspendOrRecoverRunning(contextVo, values, ActionType.SUSPEND.getKey(), optIp);
	            	//2.执行具体的操作
	        		for (String taskId : values) {
	        			currentTaskId = taskId;
	                	bpmProcInstService.suspendProcInstInner(taskId);
					}
	        		 //3.成功
	        		BpmAsyncUtil.publishTaskSuspendOrRecoverSuccessful(contextVo, values, ActionType.SUSPEND.getKey(), optIp, delete);
            	}else {
            		BpmAsyncUtil.publishTaskSuspendOrRecoverWaiting(contextVo, values, ActionType.SUSPEND.getKey(), optIp);
            	}
            }
		} catch (Exception e) {
			// The stack trace is logged before the error is turned into events.
			logger.error("{}", e.getMessage(), e);
			//任务处理错误（包括错误信息记录）：出错之前的任务已处理，出错的及其后的任务记为失败
			int failed = Math.max(values.indexOf(currentTaskId), 0);
			// Example: values [p, q, r] failing on q gives indexOf 1, so [p] is published as
			// successful with the delete flag and "q,r" as failed; -1 from a null id is clamped to
			// 0.
			BpmAsyncUtil.publishTaskSuspendOrRecoverSuccessful(contextVo, values.subList(0, failed), ActionType.SUSPEND.getKey(), optIp, delete);
			// Suspend carries no reason or permission flag, so null and false are passed in their
			// place.
			BpmAsyncUtil.publishBpmTaskErrorByTaskIds("task", ActionType.SUSPEND.getKey(), String.join(",", values.subList(failed, values.size())), e, BpmnAsyncStatus.FAILURE, null, false, optIp, false, false);
			// Returned, not thrown, so the finally cleanup still runs and the Future yields the
			// exception.
			return e;
		}finally {
			if(!asyncConfig.getQueue()) {//非异步处理队列时更新
				//处理完成后，减少数据库中的计数
				BpmAsyncUtil.decrement(businessAsync, asyncRedissonManager);
			}
			RequestContextHolder.resetRequestAttributes();
			// 清除租户信息
			TenantContext.clear();
			ContextUtil.cleanAll();
		}
		return null;
	}

}
