/*
 * Ends the processes behind a batch of task ids on a worker thread and reports progress through
 * BpmAsyncUtil events. call() first binds the submitting request's context, request attributes and
 * logging MDC to the current thread. It then either runs endProcessByTaskId for each id (queue
 * mode off, or queue mode on with force) or only publishes a waiting event. On failure it splits
 * the ids into succeeded and failed, and the finally block clears the thread-bound state on every
 * exit.
 */
package com.lc.ibps.bpmn.service.runner;

import com.lc.ibps.api.base.entity.ContextBaseModelVo;
import com.lc.ibps.base.core.util.LogUtil;
import com.lc.ibps.base.datasource.dynamic.DbContextHolder;
import com.lc.ibps.base.saas.context.TenantContext;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.bpmn.api.constant.ActionType;
import com.lc.ibps.bpmn.api.service.BpmTaskManagerService;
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

/**
 * A failure is returned as the Callable result instead of being thrown, so the holder of the
 * Future reads null for success and the exception otherwise.
 */
public class ProccessEndsRunner implements Callable<Exception>{

	private static final Logger logger = LoggerFactory.getLogger(ProccessEndsRunner.class);
	
	private final BpmTaskManagerService bpmTaskManagerService;
	private final ContextBaseModelVo contextVo;
	private final RequestAttributes requestAttributes;
	private final Map<String, String> mdcMap;
	private final List<String> values; 
	private final String cause;
	private final String curUser;
	/**
	 * Both maps are handed unchanged to every endProcessByTaskId call, so one pair of maps is
	 * shared across the whole batch.
	 */
	private final Map<String, String> taskIdInstIdMap;
	private final Map<String, Integer> instIdMap;
	/**
	 * Boxed Boolean; the error path tests it with Boolean.TRUE.equals, so a null there counts as
	 * false.
	 */
	private final Boolean ignorePermission;
	private final AsyncRedissonManager asyncRedissonManager;
	private final AsyncConfig asyncConfig;
	private final boolean businessAsync;
	private final boolean force;
	private final boolean delete;
	private final String optIp;
	
	public ProccessEndsRunner(BpmTaskManagerService bpmTaskManagerService, ContextBaseModelVo contextVo, RequestAttributes requestAttributes, Map<String, String> mdcMap, List<String> values, String cause, String curUser, Map<String, String> taskIdInstIdMap, Map<String, Integer> instIdMap, Boolean ignorePermission, AsyncRedissonManager asyncRedissonManager, AsyncConfig asyncConfig, boolean businessAsync, boolean force, boolean delete, String optIp) {
		super();
		this.bpmTaskManagerService=bpmTaskManagerService;
		this.contextVo = contextVo;
		this.requestAttributes = requestAttributes;
		this.mdcMap = mdcMap;
		this.values=values;
		this.cause=cause;
		this.curUser=curUser;
		this.taskIdInstIdMap=taskIdInstIdMap;
		this.instIdMap=instIdMap;
		this.ignorePermission=ignorePermission;
		
		this.asyncRedissonManager = asyncRedissonManager;
		this.asyncConfig = asyncConfig;
		this.businessAsync = businessAsync;
		this.force = force;
		this.delete = delete;
		this.optIp = optIp;
	}

	@Override
	public Exception call() throws Exception {
		// Stays null if the failure happens before the loop starts, which the catch block relies
		// on to mark every id as failed.
		String currentTaskId =null;
		try {
			if(logger.isDebugEnabled()) {
				logger.debug("########################endProcessByTaskId.inner.{}", values.toArray());
			}
			// 透传，为了在其重新激活线程时使用
			ContextUtil.setContextVo(contextVo);
			// Binding the captured attributes lets request-scoped lookups work on this pool
			// thread; they are reset in finally so a later task on the same thread does not
			// inherit them.
			RequestContextHolder.setRequestAttributes(requestAttributes);
			//logback日志
            LogUtil.setMDC(mdcMap);
            
            // With queue mode off the work is done right here and the counter is raised; the
            // decrement in finally is guarded by the same check, so the two stay paired.
            if(!asyncConfig.getQueue()) {
            	//非异步模式时，处理在数据库中的计数

            	BpmAsyncUtil.increment(businessAsync, asyncRedissonManager, asyncConfig);
            	//1.开始执行
            	BpmAsyncUtil.publishTaskEndRunning(values, cause, curUser, ignorePermission, optIp);
            	
        		//2.执行具体的结束流程操作
        		for (String taskId : values) {
        			// The id is recorded before the call so that, if endProcessByTaskId throws,
        			// the catch block knows where the batch stopped.
        			currentTaskId = taskId;
                	bpmTaskManagerService.endProcessByTaskId(taskId, cause,curUser, taskIdInstIdMap, instIdMap, ignorePermission);
    			}
        		
        		//3.结束成功
        		BpmAsyncUtil.publishTaskEndSuccessful(values, cause, curUser, ignorePermission, optIp, delete);
            }else {
            	// With queue mode on, force runs the tasks immediately without touching the
            	// counter; without force nothing is ended here and the ids are only published as
            	// waiting.
            	if(force) {//强制执行
            		//1.开始执行
            		BpmAsyncUtil.publishTaskEndRunning(values, cause, curUser, ignorePermission, optIp);
            		//2.执行具体的结束流程操作
            		for (String taskId : values) {
            			currentTaskId = taskId;
                    	bpmTaskManagerService.endProcessByTaskId(taskId, cause,curUser, taskIdInstIdMap, instIdMap, ignorePermission);
        			}
            		
            		//3.结束成功
            		BpmAsyncUtil.publishTaskEndSuccessful(values, cause, curUser, ignorePermission, optIp, delete);
            	}else {	//非强制执行
            		BpmAsyncUtil.publishTaskEndWaiting(values, cause, curUser, ignorePermission, optIp);
            	}
            }

    		
		} catch (Exception e) {
			//任务处理错误（包括错误信息记录）：出错之前的任务已处理，出错的及其后的任务记为失败
			int failed = Math.max(values.indexOf(currentTaskId), 0);
			// Example: values [a, b, c] failing on b gives indexOf 1, so [a] is published as
			// successful and "b,c" as failed; a null currentTaskId gives -1, clamped to 0, so
			// every id is failed. With duplicate ids, indexOf finds the first occurrence.
			BpmAsyncUtil.publishTaskEndSuccessful(values.subList(0, failed), cause, curUser, ignorePermission, optIp, delete);
			BpmAsyncUtil.publishBpmTaskErrorByTaskIds("task", ActionType.END_PROCESS.getKey(), String.join(",", values.subList(failed, values.size())), e, BpmnAsyncStatus.FAILURE, cause, Boolean.TRUE.equals(ignorePermission), optIp, false, false);
			// Returning rather than rethrowing still lets finally run its cleanup before the
			// exception reaches the Future.
			return e;
		}finally {
			if(!asyncConfig.getQueue()) {//非异步处理队列时更新
				BpmAsyncUtil.decrement(businessAsync, asyncRedissonManager);
			}
			RequestContextHolder.resetRequestAttributes();
			// 清除租户信息
			TenantContext.clear();
			ContextUtil.cleanAll();
			DbContextHolder.clearDataSource();
		}
		return null;
	}

}
