/*
 * Ends the process behind one task on a worker thread, first restoring the caller's context,
 * request attributes and logging MDC, and clearing thread-bound state afterwards. The queue
 * setting picks the path. With queueing off, the job is counted in a shared async counter, a
 * running event is published, the process is ended and a success event follows. With queueing on,
 * the process ends only when forced; otherwise only a waiting event is published. Any exception is
 * published as a failure and returned instead of thrown.
 */
package com.lc.ibps.bpmn.service.runner;

import com.google.common.collect.Lists;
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

import java.util.Map;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;

public class ProccessEndRunner implements Callable<Exception> {
	private static final Logger logger = LoggerFactory.getLogger(ProccessEndRunner.class);
	private final BpmTaskManagerService bpmTaskManagerService;
	private final ContextBaseModelVo contextVo;
	private final RequestAttributes requestAttributes;
	private final Map<String, String> mdcMap;
	private final String taskId;
	private final String cause;
	private final String curUser;
	private final Map<String, String> taskIdInstIdMap;
	private final Map<String, Integer> instIdMap;
	private final Boolean ignorePermission;
	private final AsyncRedissonManager asyncRedissonManager;
	private final AsyncConfig asyncConfig;
	private final boolean businessAsync;
	private final boolean force;
	private final boolean delete;
	private final String optIp;
	public ProccessEndRunner(BpmTaskManagerService bpmTaskManagerService, ContextBaseModelVo contextVo,
			RequestAttributes requestAttributes, Map<String, String> mdcMap, String taskId, String cause,
			String curUser, Map<String, String> taskIdInstIdMap, Map<String, Integer> instIdMap,
			Boolean ignorePermission, AsyncRedissonManager asyncRedissonManager, AsyncConfig asyncConfig,
			boolean businessAsync, boolean force, boolean delete, String optIp) {
		super();
		this.bpmTaskManagerService = bpmTaskManagerService;
		this.contextVo = contextVo;
		this.requestAttributes = requestAttributes;
		this.mdcMap = mdcMap;
		this.taskId = taskId;
		this.cause = cause;
		this.curUser = curUser;
		this.taskIdInstIdMap = taskIdInstIdMap;
		this.instIdMap = instIdMap;
		this.ignorePermission = ignorePermission;
		this.asyncRedissonManager = asyncRedissonManager;
		this.asyncConfig = asyncConfig;
		this.businessAsync = businessAsync;
		this.force = force;
		this.delete = delete;
		this.optIp = optIp;
	}

	@Override
	public Exception call() throws Exception {
		try {
			if (logger.isDebugEnabled()) {
				logger.debug("########################endProcessByTaskId.inner.{}", taskId);
			}
			// Thread-locals do not carry over to the worker thread, so these must be set before
			// any service call that reads user, request or log context.
			ContextUtil.setContextVo(contextVo);
			RequestContextHolder.setRequestAttributes(requestAttributes);
			LogUtil.setMDC(mdcMap);
			// The counter is raised only on this non-queued path; the finally block lowers it
			// under the same condition to keep the count balanced.
			if (!asyncConfig.getQueue()) {
				BpmAsyncUtil.increment(businessAsync, asyncRedissonManager, asyncConfig);
				BpmAsyncUtil.publishTaskEndRunning(Lists.newArrayList(taskId), cause, curUser, ignorePermission, optIp);
				bpmTaskManagerService.endProcessByTaskId(taskId, cause, curUser, taskIdInstIdMap, instIdMap, ignorePermission);
				BpmAsyncUtil.publishTaskEndSuccessful(Lists.newArrayList(taskId), cause, curUser, ignorePermission, optIp, delete);
			} else if (force) {
				BpmAsyncUtil.publishTaskEndRunning(Lists.newArrayList(taskId), cause, curUser, ignorePermission, optIp);
				bpmTaskManagerService.endProcessByTaskId(taskId, cause, curUser, taskIdInstIdMap, instIdMap, ignorePermission);
				BpmAsyncUtil.publishTaskEndSuccessful(Lists.newArrayList(taskId), cause, curUser, ignorePermission, optIp, delete);
			} else {
				BpmAsyncUtil.publishTaskEndWaiting(Lists.newArrayList(taskId), cause, curUser, ignorePermission, optIp);
			}
		} catch (Exception e) {
			// Reports the failure against this task id under the end-process action so listeners
			// see it as failed rather than stuck in running.
			BpmAsyncUtil.publishBpmTaskErrorByTaskId("task", ActionType.END_PROCESS.getKey(), taskId, e, BpmnAsyncStatus.FAILURE, ignorePermission, optIp, false, false);
			return e;
		} finally {
			if (!asyncConfig.getQueue()) {
				BpmAsyncUtil.decrement(businessAsync, asyncRedissonManager);
			}
			// Clears every thread-bound value set or used during the job, so a pooled thread does
			// not carry this tenant, context or data source into its next task.
			RequestContextHolder.resetRequestAttributes();
			TenantContext.clear();
			ContextUtil.cleanAll();
			DbContextHolder.clearDataSource();
		}
		return null;
	}
}
