/*
 * Tracks asynchronous workflow actions as execution records in the BpmExecErr domain and replays
 * them later. The increment and decrement methods throttle work through a Redisson rate limiter
 * and keep a running count per application name; exec pairs them around each replay. The publish
 * methods build records for task, task-id and instance actions, then hand them to publish, which
 * deletes or saves them, notifies on failure and queues them. exec re-reads each record, rebuilds
 * the user and tenant context from the stored parameters, replays the action through the process
 * or task services, and marks the record successful, waiting or failed. All shared state lives in
 * the database, in Redisson objects named after the application, and in thread contexts that exec
 * clears after each record.
 */
package com.lc.ibps.bpmn.utils;

import com.google.common.base.Throwables;
import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.api.base.entity.ContextBaseModelVo;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.ExceptionUtil;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.MapUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.saas.context.TenantContext;
import com.lc.ibps.base.saas.token.ITenantTokenService;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.bpmn.api.cmd.BaseActionCmd;
import com.lc.ibps.bpmn.api.cmd.ProcInstCmd;
import com.lc.ibps.bpmn.api.cmd.TaskFinishCmd;
import com.lc.ibps.bpmn.api.constant.ActionType;
import com.lc.ibps.bpmn.api.constant.NodeStatus;
import com.lc.ibps.bpmn.api.constant.TemplateType;
import com.lc.ibps.bpmn.api.constant.TemplateVar;
import com.lc.ibps.bpmn.api.context.BpmnContextUtil;
import com.lc.ibps.bpmn.api.model.task.IBpmTask;
import com.lc.ibps.bpmn.api.service.BpmProcInstService;
import com.lc.ibps.bpmn.api.service.BpmTaskActionService;
import com.lc.ibps.bpmn.async.AsyncConfig;
import com.lc.ibps.bpmn.async.AsyncRedissonManager;
import com.lc.ibps.bpmn.cmd.IbpsProcInstCmd;
import com.lc.ibps.bpmn.cmd.IbpsTaskFinishCmd;
import com.lc.ibps.bpmn.constants.BpmnAsyncStatus;
import com.lc.ibps.bpmn.domain.BpmExecErr;
import com.lc.ibps.bpmn.persistence.entity.BpmExecErrPo;
import com.lc.ibps.bpmn.persistence.entity.BpmExecParamsPo;
import com.lc.ibps.bpmn.repository.BpmExecErrRepository;
import com.lc.ibps.bpmn.repository.BpmExecParamsRepository;
import com.lc.ibps.bpmn.repository.BpmInstRepository;
import com.lc.ibps.bpmn.repository.BpmTaskRepository;
import com.lc.ibps.bpmn.service.impl.BpmTaskManagerServiceImpl;
import com.lc.ibps.cloud.message.util.MessageQueueProductorUtil;
import com.lc.ibps.cloud.mq.core.constants.ContentType;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.math.NumberUtils;
import org.redisson.api.RAtomicLong;
import org.redisson.api.RRateLimiter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.support.DefaultTransactionDefinition;
import org.springframework.transaction.support.TransactionSynchronization;
import org.springframework.transaction.support.TransactionSynchronizationManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * 异步执行工具：并发计数与限流，把执行状态记为执行错误记录（等待中、执行中、成功、失败），
 * 失败时通知发起人，队列模式下把等待中的记录放入有界队列，并重新执行队列中的记录
 */
public class BpmAsyncUtil {

	private static final Logger LOGGER = LoggerFactory.getLogger(BpmAsyncUtil.class);

	/**
	 * The request method recorded by the task-finish recorders, and by publishByTaskIds for every
	 * end, suspend or recover record.
	 */
	private static final String TASK = "task";
	/**
	 * run treats this error type as an instance action (start or save draft); any other errType is
	 * replayed as a task action.
	 */
	private static final String BPM_INST = "bpmInst";

	/** 应用名：分布式计数、限流与队列的名称前缀 */
	public static String appName() {
		// If spring.application.name is unset, the name falls back to ibps-bpmn. The same name
		// keys the rate limiter, the running counter and the bounded queue, so processes
		// configured with one name use the same ones.
		return AppUtil.getProperty("spring.application.name", "ibps-bpmn");
	}

	/**
	 * 开始执行：业务异步时按QPS限流（取不到令牌也在超时后继续），并增加执行中的计数
	 */
	public static void increment(boolean businessAsync, AsyncRedissonManager asyncRedissonManager, AsyncConfig asyncConfig) {
		// When the action is not business-async nothing is throttled or counted; decrement must
		// get the same flag, or the count drifts.
		if (!businessAsync) {
			return;
		}
		String appName = appName();
		RRateLimiter rateLimiter = asyncRedissonManager.getRateLimiter(appName);
		// The limiter is created on first use from AsyncConfig's rate and interval, then fetched
		// again.
		if (rateLimiter == null) {
			asyncRedissonManager.initRateLimiter(appName, asyncConfig.getRate(), asyncConfig.getRateIntervalSeconds());
			rateLimiter = asyncRedissonManager.getRateLimiter(appName);
		}
		// The boolean returned by tryAcquire is discarded, so the wait ends at the timeout whether
		// or not a permit was granted.
		rateLimiter.tryAcquire(1, asyncConfig.getTryAcquireTimeoutSeconds(), TimeUnit.SECONDS);
		// The counter is incremented only after the throttle wait, so it counts actions that have
		// started, not actions still waiting for a permit.
		asyncRedissonManager.getSize(appName).incrementAndGet();
	}

	/**
	 * 执行结束：减少执行中的计数（不小于0）
	 */
	public static void decrement(boolean businessAsync, AsyncRedissonManager asyncRedissonManager) {
		if (!businessAsync) {
			return;
		}
		// This is a compare-and-set loop instead of decrementAndGet. The loop rereads the value
		// and retries when another caller changed it in between, and it stops at zero so an
		// unmatched decrement cannot go negative. For example, a value of 2 becomes 1, while a
		// value of 0 exits without writing.
		RAtomicLong size = asyncRedissonManager.getSize(appName());
		long value;
		do {
			value = size.get();
		} while (value > 0 && !size.compareAndSet(value, value - 1));
	}

	/**
	 * The three task-finish recorders differ only in status and flags. Waiting records are saved
	 * and queued, running records are only saved, and successful records are saved or, with
	 * delete, removed by id.
	 */
	public static void publishTaskWaiting(ContextBaseModelVo contextVo, IbpsTaskFinishCmd cmd) {
		publishTask(contextVo, TASK, cmd, null, BpmnAsyncStatus.WAITING, false, true);
	}

	public static void publishTaskRunning(ContextBaseModelVo contextVo, IbpsTaskFinishCmd cmd) {
		publishTask(contextVo, TASK, cmd, null, BpmnAsyncStatus.RUNNING, false, false);
	}

	public static void publishTaskSuccessful(ContextBaseModelVo contextVo, IbpsTaskFinishCmd cmd, boolean delete) {
		publishTask(contextVo, TASK, cmd, null, BpmnAsyncStatus.SUCCESS, delete, false);
	}

	/**
	 * 记下任务动作的执行状态
	 * 
	 * @param delete 删除记录（成功时）
	 * @param queue 放入执行队列（队列模式时）
	 */
	public static void publishBpmTaskError(String reqMethod, TaskFinishCmd cmd, Exception e, BpmnAsyncStatus status, boolean delete, boolean queue) {
		// This works like the task-finish recorders but takes the caller's reqMethod and exception
		// and no context, so the creator is whatever the built record carries.
		publishTask(null, reqMethod, cmd, e, status, delete, queue);
	}

	/**
	 * In the end-process recorders, cause becomes the opinion and curUser is written into each
	 * record's parameters. Only the waiting variant queues, because publishByTaskIds queues
	 * exactly when the status is WAITING.
	 */
	public static void publishTaskEndWaiting(List<String> taskIds, String cause, String curUser, Boolean ignorePermission, String optIp) {
		publishByTaskIds(null, ActionType.END_PROCESS.getKey(), taskIds, cause, curUser, ignorePermission, optIp, BpmnAsyncStatus.WAITING, false);
	}

	public static void publishTaskEndRunning(List<String> taskIds, String cause, String curUser, Boolean ignorePermission, String optIp) {
		publishByTaskIds(null, ActionType.END_PROCESS.getKey(), taskIds, cause, curUser, ignorePermission, optIp, BpmnAsyncStatus.RUNNING, false);
	}

	public static void publishTaskEndSuccessful(List<String> taskIds, String cause, String curUser, Boolean ignorePermission, String optIp, boolean delete) {
		publishByTaskIds(null, ActionType.END_PROCESS.getKey(), taskIds, cause, curUser, ignorePermission, optIp, BpmnAsyncStatus.SUCCESS, delete);
	}

	/**
	 * The suspend and recover recorders pass no opinion, no curUser and ignorePermission false; a
	 * context user, if one is given, becomes the creator and updater of the records.
	 */
	public static void publishTaskSuspendOrRecoverWaiting(ContextBaseModelVo contextVo, List<String> taskIds, String actionType, String optIp) {
		publishByTaskIds(contextVo, actionType, taskIds, null, null, false, optIp, BpmnAsyncStatus.WAITING, false);
	}

	public static void publishTaskSuspendOrRecoverRunning(ContextBaseModelVo contextVo, List<String> taskIds, String actionType, String optIp) {
		publishByTaskIds(contextVo, actionType, taskIds, null, null, false, optIp, BpmnAsyncStatus.RUNNING, false);
	}

	public static void publishTaskSuspendOrRecoverSuccessful(ContextBaseModelVo contextVo, List<String> taskIds, String actionType, String optIp,
			boolean delete) {
		publishByTaskIds(contextVo, actionType, taskIds, null, null, false, optIp, BpmnAsyncStatus.SUCCESS, delete);
	}

	/**
	 * 记下按任务执行的动作（挂起、恢复、终止）的执行状态
	 */
	public static void publishBpmTaskErrorByTaskId(String reqMethod, String actionType, String taskId, Exception e, BpmnAsyncStatus status,
			Boolean ignorePermission, String optIp, boolean delete, boolean queue) {
		try {
			// Boolean.TRUE.equals turns a null ignorePermission into false instead of failing on
			// unboxing.
			BpmExecErrPo po = domain().buildBpmExecErrPoByTaskId(reqMethod, actionType, taskId, e, status, Boolean.TRUE.equals(ignorePermission), optIp);
			// When the builder returns null, an empty list is published instead, so nothing is
			// written.
			publish(po == null ? Collections.emptyList() : Collections.singletonList(po), null, delete, queue);
		} catch (Exception ex) {
			// Exceptions are logged and swallowed, so a failure to record does not abort the
			// caller's action.
			LOGGER.error("publish task {} {} failed", taskId, status, ex);
		}
	}

	public static void publishBpmTaskErrorByTaskIds(String reqMethod, String actionType, String taskIds, Exception e, BpmnAsyncStatus status,
			String opinion, boolean ignorePermission, String optIp, boolean delete, boolean queue) {
		try {
			// The comma-separated taskIds string goes unchanged to the builder, which returns the
			// list of records to publish.
			publish(domain().buildBpmExecErrPoByTaskIds(reqMethod, actionType, taskIds, e, status, opinion, ignorePermission, optIp), null, delete, queue);
		} catch (Exception ex) {
			LOGGER.error("publish tasks {} {} failed", taskIds, status, ex);
		}
	}

	/**
	 * 记下流程实例动作（启动、保存草稿）的执行状态
	 */
	public static void publishBpmInstError(String reqMethod, ProcInstCmd cmd, Exception e, BpmnAsyncStatus status, String actionType,
			boolean delete, boolean queue) {
		try {
			publish(Collections.singletonList(domain().buildBpmInstExecErrPo(reqMethod, cmd, e, status, actionType)), null, delete, queue);
		} catch (Exception ex) {
			// The log uses the command's business key to identify the instance whose record
			// failed.
			LOGGER.error("publish instance {} {} failed", cmd.getBusinessKey(), status, ex);
		}
	}

	/**
	 * 重新执行记录（队列中等待的或失败的）：成功后删除或记为成功；失败时计次，未达最大次数且为队列模式则重新入队，否则记为失败并通知
	 */
	public static void exec(ITenantTokenService tokenService, BpmExecErrRepository bpmExecErrRepository, BpmExecParamsRepository bpmExecParamsRepository,
			BpmProcInstService bpmProcInstService, BpmTaskActionService bpmTaskActionService, BpmInstRepository bpmInstRepository,
			BpmTaskRepository bpmTaskRepository, List<BpmExecErrPo> entities, boolean delete, int maxRepeatTimes) {
		// The domain, the Redisson manager and the configuration are looked up once per call and
		// shared by every record in the batch.
		BpmExecErr domain = domain();
		AsyncRedissonManager asyncRedissonManager = AppUtil.getBean(AsyncRedissonManager.class);
		AsyncConfig asyncConfig = AppUtil.getBean(AsyncConfig.class);
		for (BpmExecErrPo entity : entities) {
			// Only the ids of the passed entities are used; each record is re-read so that its
			// status and repeat count are current.
			BpmExecErrPo po = bpmExecErrRepository.get(entity.getId());
			// A record is skipped if it is gone, has used up maxRepeatTimes, is running or has
			// succeeded; any other status is replayed. For example, with maxRepeatTimes 3, a
			// record at repeatTimes 3 is skipped.
			if (po == null || po.getRepeatTimes() >= maxRepeatTimes || BpmnAsyncStatus.RUNNING.getValue().equals(po.getStatus())
					|| BpmnAsyncStatus.SUCCESS.getValue().equals(po.getStatus())) {
				continue;
			}
			BpmExecParamsPo paramsPo = bpmExecParamsRepository.getByMainId(po.getId());
			// The stored JSON parameters are parsed into the map that setContext, run and fill
			// read.
			Map<String, Object> params = JacksonUtil.toMap(paramsPo == null ? null : paramsPo.getParams());
			// The flag is always true here, so a replay goes through the limiter and the counter
			// whatever the original action's flag was.
			increment(true, asyncRedissonManager, asyncConfig);
			try {
				// The record is marked running before the replay and keeps its previous message;
				// once domain.retry stores that status, a later exec skips the record through the
				// check above.
				retry(domain, po, BpmnAsyncStatus.RUNNING, po.getRetMsg());
				// The context must be in place before run, because fill and the end-process branch
				// read the current user from ContextUtil.
				setContext(tokenService, po, params);
				run(po, params, paramsPo, bpmProcInstService, bpmTaskActionService, bpmInstRepository, bpmTaskRepository);
				// With delete the record is removed after success; otherwise it stays with status
				// success and a null message.
				if (delete) {
					domain.delete(po.getId());
				} else {
					retry(domain, po, BpmnAsyncStatus.SUCCESS, null);
				}
			} catch (Exception e) {
				LOGGER.error("exec {} failed", po.getId(), e);
				// Each failure counts as one attempt, and the record is requeued only while it is
				// under the limit and queue mode is on. For example, with maxRepeatTimes 3 and the
				// queue on, failures 1 and 2 leave the record waiting and requeue it, while the
				// third marks it failed and notifies the creator. With the queue off, the first
				// failure is final.
				po.setRepeatTimes(po.getRepeatTimes() + 1);
				boolean again = po.getRepeatTimes() < maxRepeatTimes && asyncConfig.getQueue();
				retry(domain, po, again ? BpmnAsyncStatus.WAITING : BpmnAsyncStatus.FAILURE, errMsg(e));
				if (again) {
					queue(po);
				} else {
					notifyFailure(po);
				}
			} finally {
				// The counter is released and the user, tenant and workflow contexts are cleared,
				// so the next record on this thread does not inherit this record's identity.
				decrement(true, asyncRedissonManager);
				ContextUtil.cleanAll();
				TenantContext.clear();
				BpmnContextUtil.cleanAll();
			}
		}
	}

	private static BpmExecErr domain() {
		// The domain is fetched from the application context on every call, because this static
		// utility has no fields to hold it.
		return AppUtil.getBean(BpmExecErr.class);
	}

	private static void publishTask(ContextBaseModelVo contextVo, String reqMethod, TaskFinishCmd cmd, Exception e, BpmnAsyncStatus status, boolean delete,
			boolean queue) {
		try {
			// keepTask must run before the builder so that the kept variables are present when the
			// record is built.
			keepTask(cmd);
			publish(domain().buildBpmTaskExecErrPo(reqMethod, cmd, e, status), contextVo, delete, queue);
		} catch (Exception ex) {
			LOGGER.error("publish task {} {} failed", cmd.getTaskId(), status, ex);
		}
	}

	private static void publishByTaskIds(ContextBaseModelVo contextVo, String actionType, List<String> taskIds, String opinion, String curUser,
			Boolean ignorePermission, String optIp, BpmnAsyncStatus status, boolean delete) {
		try {
			// taskIds are joined with commas, which is the same form publishBpmTaskErrorByTaskIds
			// receives, and the request method is fixed to task.
			List<BpmExecErrPo> pos = domain().buildBpmExecErrPoByTaskIds(TASK, actionType, String.join(",", taskIds), null, status, opinion,
					Boolean.TRUE.equals(ignorePermission), optIp);
			// A non-blank curUser is merged into each record's JSON parameters, where setContext
			// later prefers it over the creator. getBpmExecParamsPo() is dereferenced here, so the
			// builder must attach parameters to every record.
			if (StringUtil.isNotBlank(curUser)) {
				for (BpmExecErrPo po : pos) {
					Map<String, Object> params = JacksonUtil.toMap(po.getBpmExecParamsPo().getParams());
					params.put("curUser", curUser);
					po.getBpmExecParamsPo().setParams(JacksonUtil.toJsonString(params));
				}
			}
			publish(pos, contextVo, delete, BpmnAsyncStatus.WAITING.equals(status));
		} catch (Exception ex) {
			LOGGER.error("publish tasks {} {} failed", taskIds, status, ex);
		}
	}

	/** 记录时带上任务及其实例（保留变量），以便记下流程、节点与业务主键 */
	private static void keepTask(TaskFinishCmd cmd) {
		// A task already present in the transit variables under bpmTask_ is reused; otherwise it
		// is loaded by task id. If neither yields a task, nothing is kept.
		IBpmTask task = (IBpmTask) cmd.getTransitVars("bpmTask_");
		if (task == null && StringUtil.isNotBlank(cmd.getTaskId())) {
			task = AppUtil.getBean(BpmTaskRepository.class).get(cmd.getTaskId());
		}
		if (task != null) {
			cmd.addKeepVars("bpmTask_", task);
			// The instance is loaded by the task's instance id and kept under processInstance next
			// to the task.
			cmd.addKeepVars("processInstance", AppUtil.getBean(BpmInstRepository.class).get(task.getProcInstId()));
		}
	}

	/** 写入（或删除）记录，等待中的放入队列，失败的通知发起人 */
	private static void publish(List<BpmExecErrPo> pos, ContextBaseModelVo contextVo, boolean delete, boolean queue) {
		BpmExecErr domain = domain();
		for (BpmExecErrPo po : pos) {
			// In delete mode records are only removed, and only those that already have an id;
			// nothing is saved, notified or queued.
			if (delete) {
				if (StringUtil.isNotBlank(po.getId())) {
					domain.delete(po.getId());
				}
				continue;
			}
			// A context user overrides the creator and updater, and the creator is the person
			// notifyFailure later messages.
			if (contextVo != null && StringUtil.isNotBlank(contextVo.getUserId())) {
				po.setCreateBy(contextVo.getUserId());
				po.setUpdateBy(contextVo.getUserId());
			}
			domain.save(po);
			// A record that was built with failure status is saved first, and then its creator is
			// notified at once.
			if (BpmnAsyncStatus.FAILURE.getValue().equals(po.getStatus())) {
				notifyFailure(po);
			}
			// queue itself returns when queue mode is off, so both this flag and the configuration
			// must allow queuing.
			if (queue) {
				queue(po);
			}
		}
	}

	/** 队列模式时放入有界执行队列；在事务中时等提交之后再放，消费者才读得到记录；放不进队列时记为失败并通知 */
	private static void queue(BpmExecErrPo po) {
		AsyncConfig asyncConfig = AppUtil.getBean(AsyncConfig.class);
		if (!asyncConfig.getQueue()) {
			return;
		}
		// The push is wrapped in a Runnable so that it can run either immediately or after commit.
		Runnable publish = () -> {
			// A false result from publishBounded within the bounded timeout is treated as a full
			// queue.
			if (!AppUtil.getBean(AsyncRedissonManager.class).publishBounded(appName(), po, asyncConfig.getBoundedTimeoutSeconds(), TimeUnit.SECONDS)) {
				// 可能在事务提交之后，以新事务记下
				new TransactionTemplate(AppUtil.getBean(PlatformTransactionManager.class),
						new DefaultTransactionDefinition(TransactionDefinition.PROPAGATION_REQUIRES_NEW))
						.executeWithoutResult(status -> retry(domain(), po, BpmnAsyncStatus.FAILURE, "原因：执行队列已满"));
				// The creator is notified after the failure status has been written in its own
				// transaction.
				notifyFailure(po);
			}
		};
		// Without transaction synchronization, the push happens immediately.
		if (!TransactionSynchronizationManager.isSynchronizationActive()) {
			publish.run();
			return;
		}
		// Otherwise the push is deferred to afterCommit; if the transaction rolls back, the record
		// is never queued, which matches a save that did not persist.
		TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronization() {
			@Override
			public void afterCommit() {
				try {
					publish.run();
				} catch (Exception e) {
					LOGGER.error("queue {} failed", po.getId(), e);
				}
			}
		});
	}

	private static void retry(BpmExecErr domain, BpmExecErrPo po, BpmnAsyncStatus status, String retMsg) {
		// Status, message and update time are set on the caller's own Po, so the caller sees the
		// new state, and the Po is then stored through domain.retry as a one-element list.
		po.setStatus(status.getValue());
		po.setRetMsg(retMsg);
		po.setUpdateTime(new Date());
		domain.retry(Collections.singletonList(po));
	}

	/** 通知记录的创建人执行失败 */
	private static void notifyFailure(BpmExecErrPo po) {
		// The channels come from a comma-separated property that defaults to inner; a blank value
		// disables notification, and so does a record without a creator.
		String messageType = AppUtil.getProperty("auto.async.task.exec.message-type", "inner");
		if (StringUtil.isBlank(messageType) || StringUtil.isBlank(po.getCreateBy())) {
			return;
		}
		Map<String, Object> vars = new HashMap<String, Object>();
		// The link base URLs for web, WeChat and DingTalk are read from properties named after
		// each variable's key.
		for (TemplateVar var : new TemplateVar[] { TemplateVar.BASE_URL, TemplateVar.WECHAT_BASE_URL, TemplateVar.DINGTALK_BASE_URL }) {
			vars.put(var.getKey(), AppUtil.getProperty(var.getKey()));
		}
		vars.put(TemplateVar.TASK_SUBJECT.getKey(), po.getSubject());
		// Only the first line of the stored message is sent, which leaves out the stack trace that
		// errMsg appends. For example, for a message of "原因：X", a newline and a trace, only "原因：X"
		// is sent.
		vars.put(TemplateVar.CAUSE.getKey(), po.getRetMsg() == null ? null : po.getRetMsg().split("\n")[0]);
		vars.put(TemplateVar.TASK_ID.getKey(), po.getTaskId());
		// The action name is NodeStatus's label when actionType is a known key, and the raw
		// actionType otherwise.
		NodeStatus nodeStatus = NodeStatus.fromKey(po.getActionType());
		vars.put(TemplateVar.ACTION_NAME.getKey(), nodeStatus == null ? po.getActionType() : nodeStatus.getValue());
		vars.put("style", "error");
		// One message is sent per channel, each to the creator alone, with the content type
		// derived from that channel's name.
		for (String type : messageType.split(",")) {
			MessageQueueProductorUtil.send("-1", null, type, Collections.singletonList(po.getCreateBy()), null, null, null,
					ContentType.getByMessageType(type).name(), TemplateType.BPMN_APPROVAL_FAILURE.getKey(), vars);
		}
	}

	private static String errMsg(Exception e) {
		// The stored message is the analysed cause on the first line and the full stack trace
		// after a newline, which is the layout notifyFailure relies on.
		return StringUtil.build("原因：", ExceptionUtil.analysisCause(e), "\n详情：", Throwables.getStackTraceAsString(e));
	}

	/** 以记录的操作人（及其租户）执行 */
	private static void setContext(ITenantTokenService tokenService, BpmExecErrPo po, Map<String, Object> params) {
		// A curUser in the parameters wins over the record's creator; the account and user name
		// come only from the parameters.
		String userId = MapUtil.getString(params, "curUser");
		ContextBaseModelVo vo = new ContextBaseModelVo(StringUtil.isBlank(userId) ? po.getCreateBy() : userId, MapUtil.getString(params, "curAccount"),
				MapUtil.getString(params, "curUserName"));
		vo.setTenantId(po.getTenantId());
		// An access token for the record's tenant is placed in the context with the tenant id.
		vo.setAccessToken(tokenService.getToken(po.getTenantId()));
		ContextUtil.setContextVo(vo);
		TenantContext.setCurrentTenantId(po.getTenantId());
	}

	@SuppressWarnings("unchecked")
	private static void run(BpmExecErrPo po, Map<String, Object> params, BpmExecParamsPo paramsPo, BpmProcInstService bpmProcInstService,
			BpmTaskActionService bpmTaskActionService, BpmInstRepository bpmInstRepository, BpmTaskRepository bpmTaskRepository) throws Exception {
		String actionType = po.getActionType();
		// Instance records rebuild a start command from the record's definition, flow key and
		// business data id.
		if (BPM_INST.equals(po.getErrType())) {
			IbpsProcInstCmd cmd = new IbpsProcInstCmd();
			cmd.setProcDefId(po.getProcDefId());
			cmd.setFlowKey(po.getFlowKey());
			cmd.setBusinessKey(po.getBusiDataId());
			cmd.setJumpType(MapUtil.getString(params, "jumpType"));
			// The instance id is carried over only if that instance still exists.
			if (StringUtil.isNotBlank(po.getProInstId()) && bpmInstRepository.get(po.getProInstId()) != null) {
				cmd.setInstId(po.getProInstId());
			}
			fill(cmd, po, params, paramsPo);
			// The save-draft action saves a draft; every other instance action starts the
			// instance.
			if (NodeStatus.SAVE_DRAFT.getKey().equals(actionType)) {
				bpmProcInstService.saveDraft(cmd);
			} else {
				bpmProcInstService.startProcInst(cmd);
			}
			return;
		}
		String taskId = po.getTaskId();
		// A task that no longer exists fails the replay with ERROR_BPMN_NO_TASK, and exec counts
		// that as one failed attempt.
		if (bpmTaskRepository.get(taskId) == null) {
			throw new BaseException(StateEnum.ERROR_BPMN_NO_TASK.getCode(), String.format(StateEnum.ERROR_BPMN_NO_TASK.getText(), taskId), taskId);
		}
		// Suspend, recover and end-process go to their own service calls; any other actionType is
		// used as the action name for finishing the task.
		if (ActionType.SUSPEND.getKey().equals(actionType)) {
			bpmProcInstService.suspendProcInstInner(taskId);
		} else if (ActionType.RECOVER.getKey().equals(actionType)) {
			bpmProcInstService.recoverProcInstInner(taskId);
		} else if (ActionType.END_PROCESS.getKey().equals(actionType)) {
			// The permission flag is read from the params key takBpmPermissionIgnore_, and the
			// user comes from the context that exec set up.
			AppUtil.getBean(BpmTaskManagerServiceImpl.class).endProcessForeachByTaskIds(taskId, null, po.getOpinion(), ContextUtil.getCurrentUserId(),
					Boolean.TRUE.equals(params.get("takBpmPermissionIgnore_")));
		} else {
			IbpsTaskFinishCmd cmd = new IbpsTaskFinishCmd();
			cmd.setTaskId(taskId);
			cmd.setActionName(actionType);
			cmd.setApprovalOpinion(po.getOpinion());
			cmd.setNodeUsers(MapUtil.getString(params, "nodeUsers"));
			cmd.setActionAlias(MapUtil.getString(params, "actionAlias"));
			cmd.setOpinionIdentity(MapUtil.getString(params, "opinionIdentity"));
			cmd.setSkipFormValidation(Boolean.TRUE.equals(params.get("skipFormValidation")));
			cmd.setTriggerMultiInstance(MapUtil.getString(params, "triggerMultiInstance"));
			cmd.setTriggerUsers(MapUtil.getString(params, "triggerUsers"));
			fill(cmd, po, params, paramsPo);
			Object transitVars = params.get("transitVars");
			// Only string, number and boolean transit variables are replayed; other values, such
			// as nested maps, lists or null, are dropped.
			if (transitVars instanceof Map) {
				((Map<String, Object>) transitVars).forEach((k, v) -> {
					if (v instanceof String || v instanceof Number || v instanceof Boolean) {
						cmd.addTransitVars(k, v);
					}
				});
			}
			bpmTaskActionService.finishTaskInner(cmd, taskId);
		}
	}

	/** 命令的公共部分：操作人、目标节点、数据与变量 */
	@SuppressWarnings("unchecked")
	private static void fill(BaseActionCmd cmd, BpmExecErrPo po, Map<String, Object> params, BpmExecParamsPo paramsPo) {
		// The user id comes from the context that setContext installed, so fill must run after it.
		cmd.setCurUser(ContextUtil.getCurrentUserId());
		cmd.setCurUserName(MapUtil.getString(params, "curUserName"));
		cmd.setCurAccount(MapUtil.getString(params, "curAccount"));
		cmd.setOptIp(MapUtil.getString(params, "ip"));
		cmd.setTenantId(po.getTenantId());
		cmd.setDestination(po.getDestination());
		cmd.setBackHandMode(po.getBackHandMode());
		// NumberUtils.toInt turns a blank or non-numeric version into 0.
		cmd.setVersion(NumberUtils.toInt(po.getVersion()));
		cmd.setFormOptions(MapUtil.getString(params, "formOptions"));
		cmd.setDataMode(MapUtil.getString(params, "dataSaveMode"));
		// The value is cast directly, so a missing directHandlerSign key leaves null in the
		// command.
		cmd.setDirectHandlerSign((Boolean) params.get("directHandlerSign"));
		cmd.setBusData(paramsPo == null ? null : paramsPo.getBusiData());
		// Variables are set only when the stored value is a map; otherwise the command keeps the
		// variables it already has.
		if (params.get("variables") instanceof Map) {
			cmd.setVariables((Map<String, Object>) params.get("variables"));
		}
	}
}
