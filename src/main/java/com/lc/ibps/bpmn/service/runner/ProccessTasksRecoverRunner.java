/*
 * Recovers a batch of process instances on a worker thread and reports each stage through
 * BpmAsyncUtil. call() installs the caller's context, request attributes and MDC on the current
 * thread, then picks a path. With queueing off it raises the async counter and recovers every id
 * in order. With queueing on it recovers only when force is set; otherwise it just publishes a
 * waiting status. A failure is returned rather than thrown, after the ids are split into handled
 * and failed, and the finally block lowers the counter when queueing is off and clears the
 * thread-bound context.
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

/**
 * A null result means every step succeeded; on failure the exception is the result, so the
 * submitter reads it from the Future rather than catching it.
 */
public class ProccessTasksRecoverRunner implements Callable<Exception>{
	private static final Logger logger = LoggerFactory.getLogger(ProccessTasksRecoverRunner.class);

	private final BpmProcInstService bpmProcInstService;
	private final ContextBaseModelVo contextVo;
	private final RequestAttributes requestAttributes;
	private final Map<String, String> mdcMap;
	private final List<String> values;
	private final AsyncRedissonManager asyncRedissonManager;
	private final AsyncConfig asyncConfig;
	private final boolean businessAsync;
	private final boolean force;
	private final boolean delete;
	private final String optIp;
	
	public ProccessTasksRecoverRunner(BpmProcInstService bpmProcInstService, ContextBaseModelVo contextVo, 
			RequestAttributes requestAttributes, Map<String, String> mdcMap, 
			List<String> values, AsyncRedissonManager asyncRedissonManager, 
			AsyncConfig asyncConfig, 
			boolean businessAsync, boolean force, boolean delete, String optIp){
		this.bpmProcInstService = bpmProcInstService;
		this.contextVo = contextVo;
		this.requestAttributes = requestAttributes;
		this.mdcMap = mdcMap;
		this.values = values;
		this.asyncRedissonManager  = asyncRedissonManager;
		this.asyncConfig = asyncConfig;
		this.businessAsync = businessAsync;
		this.force = force;
		this.delete = delete;
		this.optIp = optIp;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public Exception call() throws Exception {
		// Holds the id being recovered so the catch block can find where the loop stopped; it
		// stays null if the failure happens before the first recovery.
		String currentTaskId = null;
		try {
			if(logger.isDebugEnabled()) {
				logger.debug("########################recoverProcInst.inner.{}", values.toString());
			}
			// The context, request attributes and MDC are set here because the service calls below
			// run on this worker thread, not on the caller's thread.
			ContextUtil.setContextVo(contextVo);
			RequestContextHolder.setRequestAttributes(this.requestAttributes);
			
			LogUtil.setMDC(this.mdcMap);
			// 不需要待办时
			if(!this.asyncConfig.getQueue()) {
				// The counter is raised only when queueing is off; the finally block lowers it
				// under the same condition, so the two stay paired even when recovery throws.
				BpmAsyncUtil.increment(businessAsync, asyncRedissonManager, asyncConfig);
				BpmAsyncUtil.publishTaskSuspendOrRecoverRunning(this.contextVo, this.values, ActionType.RECOVER.getKey(), this.optIp);
				for(String taskId:values) {
					currentTaskId = taskId;
					bpmProcInstService.recoverProcInstInner(taskId);
				}

				BpmAsyncUtil.publishTaskSuspendOrRecoverSuccessful(this.contextVo, this.values, ActionType.RECOVER.getKey(), this.optIp, this.delete);
			}else {
				if(this.force) {
					BpmAsyncUtil.publishTaskSuspendOrRecoverRunning(this.contextVo, this.values, ActionType.RECOVER.getKey(), this.optIp);

					for(String taskId:values) {
						currentTaskId = taskId;
						bpmProcInstService.recoverProcInstInner(taskId);
					}

					BpmAsyncUtil.publishTaskSuspendOrRecoverSuccessful(this.contextVo, this.values, ActionType.RECOVER.getKey(), this.optIp, this.delete);
				}else {
					BpmAsyncUtil.publishTaskSuspendOrRecoverWaiting(this.contextVo, this.values, ActionType.RECOVER.getKey(), this.optIp);
				}
			}
		}catch(Exception e) {
			logger.error("{}", e.getMessage(), e);
			// 发布任务异步任务执行状态信息：出错之前的任务已处理，出错的及其后的任务记为失败
			int failed = Math.max(values.indexOf(currentTaskId), 0);
			BpmAsyncUtil.publishTaskSuspendOrRecoverSuccessful(this.contextVo, values.subList(0, failed), ActionType.RECOVER.getKey(), this.optIp, this.delete);
			BpmAsyncUtil.publishBpmTaskErrorByTaskIds("task", ActionType.RECOVER.getKey(), String.join(",", values.subList(failed, values.size())), e, BpmnAsyncStatus.FAILURE, null, false, this.optIp, false, false);
			
			// The error is already logged and published; it is returned so the caller still sees
			// it.
			return e;
		}finally {
			// 不需要在队列中时
			if(!this.asyncConfig.getQueue()) {
				BpmAsyncUtil.decrement(businessAsync, asyncRedissonManager);
			}
			
			// Clearing these values stops a later job on the same pooled thread from inheriting
			// this request, tenant or user context.
			RequestContextHolder.resetRequestAttributes();
			/**
			 * 调用完成后，赋值空值进行清理
			 */
			TenantContext.clear();
			ContextUtil.cleanAll();
		}
		return null;
	}

}
