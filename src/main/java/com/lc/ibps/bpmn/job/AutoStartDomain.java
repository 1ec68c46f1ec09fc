/*
 * Starts the processes that are configured to start automatically for a Quartz schedule, selecting
 * the configurations by group, job name and trigger name. With tenancy enabled, the work is queued
 * as one task for the given tenant on a MultiTaskExecutor, together with an AutoStartRunner that
 * carries the current access token. Failures collected from the executor are logged and, when a
 * servlet request is bound to the thread, saved to the Quartz error log using that request's
 * quartz_* headers. Without tenancy, internalExecute runs directly on the calling thread.
 */
package com.lc.ibps.bpmn.job;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.ExceptionUtil;
import com.lc.ibps.base.db.tenant.utils.TenantUtil;
import com.lc.ibps.base.framework.executor.MultiTaskExecutor;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.bpmn.func.BpmFunctionCleaner;
import com.lc.ibps.bpmn.job.runner.AutoStartRunner;
import com.lc.ibps.bpmn.persistence.entity.BpmAutoStartPo;
import com.lc.ibps.bpmn.repository.BpmAutoStartRepository;
import com.lc.ibps.bpmn.utils.BpmUtil;
import com.lc.ibps.bpmn.utils.MultiTaskExcutorUtil;
import com.lc.ibps.bpmn.utils.QuarzLogUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.StringJoiner;
import java.util.concurrent.ExecutorService;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 自动启动流程的任务类
 *
 */
@Service
public class AutoStartDomain extends AbsDomain {

	private static final Logger logger = LoggerFactory.getLogger(AutoStartDomain.class);

	/**
	 * Static, so the repository is looked up once when the class is initialised and is shared by
	 * every instance.
	 */
	private static BpmAutoStartRepository bpmAutoStartRepository = AppUtil.getBean(BpmAutoStartRepository.class);

	/**
	 * 自动启动流程的方法逻辑
	 * 
	 * @param group
	 * @param jobName
	 * @param trigName
	 * @param tenantId
	 * @throws Exception
	 */
	public void execute(String group, String jobName, String trigName, String tenantId) throws Exception {
		if (TenantUtil.isTenantEnabled()) {
			Map<String, String> mainTenant = new HashMap<>();
			mainTenant.put("id", tenantId);
			// 获取该定时器需要执行的租户
			List<Map> tenants = new ArrayList<>();
			// The list holds only the map built from the tenantId argument, so exactly one task is
			// queued, for that tenant.
			tenants.add(mainTenant);
			if (BeanUtils.isNotEmpty(tenants)) { // 多租户
					// The pool is sized by the number of tenants, which here is one.
					ExecutorService executorService = MultiTaskExcutorUtil.getDefaultExcutorService(tenants.size());
					MultiTaskExecutor executor = null;
					StringJoiner errorJoiner = new StringJoiner(",");
					executor = new MultiTaskExecutor("autoStartJobs", executorService);
					// The access token is read on the calling thread and handed to each runner,
					// which executes on the pool instead.
					String token = ContextUtil.getCurrentAccessToken();
					boolean hasTask = false;
					for (Map tenant : tenants) {
						hasTask = true;
						addTask(executor, token, tenant.get("id").toString(), group, jobName, trigName);
					}
					if (hasTask) {
						executeAndReadErrorMessage(executor, errorJoiner);
					}
					// Errors are persisted only when at least one task reported an exception.
					if (errorJoiner.length() > 0) {
						saveQuartzErr(errorJoiner);
					}
			} else {
				internalExecute(group, jobName, trigName);
			}
		} else {
			internalExecute(group, jobName, trigName);
		}
	}

	/**
	 * 保存QUARTZ错误
	 * @param errorJoiner
	 * @throws UnsupportedEncodingException
	 */
	private void saveQuartzErr(StringJoiner errorJoiner) throws UnsupportedEncodingException {
		// With no request bound to the thread, the failures are only logged in
		// executeAndReadErrorMessage and nothing is saved.
		ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
		if(Objects.isNull(attributes)) {
			return;
		}
		HttpServletRequest httpRequest = attributes.getRequest();
		if(Objects.nonNull(httpRequest)) {
			// The encoding is set before the headers are read. The quartz_group, quartz_job and
			// quartz_trigger headers name the schedule, and both the start and end times are
			// recorded as now, with a zero duration.
			httpRequest.setCharacterEncoding("UTF-8");
			String group = httpRequest.getHeader("quartz_group");
			String job = httpRequest.getHeader("quartz_job");
			String trigger = httpRequest.getHeader("quartz_trigger");
			QuarzLogUtil.saveQuartzErr(job, trigger, group, new Date(), new Date(), 0L, errorJoiner.toString(), 0);
		}
	}

	/**
	 * 添加任务
	 * 
	 * @param executor
	 * @param token
	 * @param tenantId
	 * @param group
	 * @param jobName
	 * @param trigName
	 */
	private void addTask(MultiTaskExecutor executor, String token, String tenantId, String group, String jobName,
			String trigName) {
		// Tasks are keyed by tenant id, the same key that appears in the results map read after
		// execution. A BpmFunctionCleaner is registered alongside each runner.
		executor.addTask(tenantId, new AutoStartRunner(this, token, tenantId, group, jobName, trigName),
				new BpmFunctionCleaner());
	}

	/**
	 * 执行并读取错误信息
	 * 
	 * @param executor
	 * @param errorJoiner
	 */
	private void executeAndReadErrorMessage(MultiTaskExecutor executor, StringJoiner errorJoiner) {
		// Blocks until every task has finished. A null map value means that tenant's task
		// succeeded; otherwise the exception's analysed cause is appended to the comma-separated
		// error text.
		executor.start();
		executor.waitForTasks();
		Map<String, Exception> results = executor.getResults();
		if (logger.isDebugEnabled()) {
			logger.debug("executor results => {}", results);
		}
		results.forEach((k, v) -> {
			if (null != v) {
				logger.error("{}", v.getMessage(), v);
				errorJoiner.add(ExceptionUtil.analysisCause(v));
			}
		});
	}

	public void internalExecute(String group, String jobName, String trigName) throws Exception {
		// No matching configuration is a normal outcome and is only logged at debug level.
		// Otherwise all matches are passed together to BpmUtil.autoStart.
		List<BpmAutoStartPo> bpmAutoStarts = bpmAutoStartRepository.filterByQuartzParams(group, jobName, trigName);
		if (BeanUtils.isEmpty(bpmAutoStarts)) {
			if (logger.isDebugEnabled()) {
				logger.debug("分组为{}，计划名称为{}，触发器为{}的定时计划当前没有相关绑定自发启动的流程配置", group, jobName, trigName);
			}
			return;
		}
		// 调用工具类中的自动启动方法
		BpmUtil.autoStart(bpmAutoStarts);
	}

}
