/*
 * Finishes one task on a worker thread, working on its own copy of the shared finish command.
 * call() sets the user context, copies the command, narrows the copy to this runner's taskId, then
 * installs the request attributes and MDC that the command carries. It then branches on the queue
 * setting and force flag in the same way as the batch runners, publishing running, successful or
 * waiting. Any failure is published as an error against the copied command and returned, and the
 * finally block lowers the counter when queueing is off and clears request, tenant, context and
 * data-source state.
 */
package com.lc.ibps.bpmn.service.runner;

import com.lc.ibps.api.base.entity.ContextBaseModelVo;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.LogUtil;
import com.lc.ibps.base.datasource.dynamic.DbContextHolder;
import com.lc.ibps.base.saas.context.TenantContext;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.bpmn.api.service.BpmTaskActionService;
import com.lc.ibps.bpmn.async.AsyncConfig;
import com.lc.ibps.bpmn.async.AsyncRedissonManager;
import com.lc.ibps.bpmn.cmd.IbpsTaskFinishCmd;
import com.lc.ibps.bpmn.constants.BpmnAsyncStatus;
import com.lc.ibps.bpmn.utils.BpmAsyncUtil;

import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.context.request.RequestContextHolder;

/**
 * 任务调用方法.
 * 
 */
public class TaskRunner implements Callable<Exception>{

	private static final Logger logger = LoggerFactory.getLogger(TaskRunner.class);
	
	private final BpmTaskActionService bpmTaskActionService;
	private final ContextBaseModelVo contextVo;
	private final IbpsTaskFinishCmd cmd;
	private final String taskId;
	private final AsyncRedissonManager asyncRedissonManager;
	private final AsyncConfig asyncConfig;
	private final boolean businessAsync;
	private final boolean force;
	private final boolean delete;
	
	public TaskRunner(BpmTaskActionService bpmTaskActionService, ContextBaseModelVo contextVo, 
			IbpsTaskFinishCmd cmd, String taskId, AsyncRedissonManager asyncRedissonManager, AsyncConfig asyncConfig, 
			boolean businessAsync, boolean force, boolean delete){
		this.bpmTaskActionService = bpmTaskActionService;
		this.contextVo = contextVo;
		this.cmd = cmd;
		this.taskId = taskId;
		this.asyncRedissonManager  = asyncRedissonManager;
		this.asyncConfig = asyncConfig;
		this.businessAsync = businessAsync;
		this.force = force;
		this.delete = delete;
	}
	
	@Override
	public Exception call() throws Exception {
		// taskCmd starts as the shared cmd so that, if the copy itself throws, the catch block
		// still has a command to report.
		IbpsTaskFinishCmd taskCmd = cmd;
		try {
			if(logger.isDebugEnabled()) {
				logger.debug("########################finishTasks.inner.{}", taskId);
			}
			ContextUtil.setContextVo(contextVo);
			
			// 子对象初始化，避免多线程
			taskCmd = (IbpsTaskFinishCmd)BeanUtils.copy(cmd);
			// taskIds is set to null so that the copy describes only this single task.
			taskCmd.setTaskId(taskId);
			taskCmd.setTaskIds(null);
			
			// The request attributes and MDC come from the command, not from constructor
			// arguments, so the copy must be made first.
			RequestContextHolder.setRequestAttributes(taskCmd.getServletRequestAttributes());
			
			LogUtil.setMDC(taskCmd.getMDC());
			// 不需要待办时
			if(!this.asyncConfig.getQueue()) {
				BpmAsyncUtil.increment(businessAsync, asyncRedissonManager, asyncConfig);
				BpmAsyncUtil.publishTaskRunning(this.contextVo, taskCmd);
				
				bpmTaskActionService.finishTaskInner(taskCmd, taskId);
			
				// 发布任务异步任务执行状态信息
				BpmAsyncUtil.publishTaskSuccessful(this.contextVo, taskCmd, this.delete);
			}else {
				if(this.force) {
					BpmAsyncUtil.publishTaskRunning(this.contextVo, taskCmd);
					
					bpmTaskActionService.finishTaskInner(taskCmd, taskId);
					
					// 发布任务异步任务执行状态信息
					BpmAsyncUtil.publishTaskSuccessful(this.contextVo, taskCmd, this.delete);
				}else {
					// Queueing on and not forced: only a waiting status is published, and
					// finishTaskInner is not called.
					BpmAsyncUtil.publishTaskWaiting(this.contextVo, taskCmd);
				}
			}
		} catch (Exception e) {
			// 发布任务异步任务执行状态信息
			BpmAsyncUtil.publishBpmTaskError("task", taskCmd, e, BpmnAsyncStatus.FAILURE, false, false);
			
			// Returned rather than rethrown, so the Future result is this exception instead of
			// null.
			return e;
		}finally {
			// 不需要在队列中时
			if(!this.asyncConfig.getQueue()) {
				BpmAsyncUtil.decrement(businessAsync, asyncRedissonManager);
			}
			
			RequestContextHolder.resetRequestAttributes();
			/**
			 * 调用完成后，赋值空值进行清理
			 */
			TenantContext.clear();
			ContextUtil.cleanAll();
			// The data source selection is also cleared here, so a later job on this thread does
			// not reuse it.
			DbContextHolder.clearDataSource();
		}
		return null;
	}

}
