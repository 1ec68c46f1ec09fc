/*
 * Ends workflow process instances starting from task ids, locks and unlocks single tasks, and
 * suspends or recovers the instance behind a task. Batch ending first maps each task id to its
 * instance id with one repository query. It then either loops over `endProcessByTaskId` on the
 * calling thread or hands each id to a `MultiTaskExecutor` as a runner. A shared
 * `ConcurrentHashMap` of instance ids is filled as instances are ended, so later tasks of an
 * instance that is already gone return early. Ending an instance closes every instance under its
 * top-level instance: it stamps end times, deletes runtime rows, marks approvals and instances as
 * manually ended, moves them to history and writes an operation log.
 */
package com.lc.ibps.bpmn.service.impl;

import cn.hutool.core.date.DateUnit;
import cn.hutool.core.date.DateUtil;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.api.base.entity.ContextBaseModelVo;
import com.lc.ibps.api.base.model.User;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.exception.NotRequiredI18nException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.ExceptionUtil;
import com.lc.ibps.base.core.util.LogUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.executor.MultiTaskExecutor;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.bpmn.api.constant.ActionType;
import com.lc.ibps.bpmn.api.constant.BpmOperTypeEnum;
import com.lc.ibps.bpmn.api.constant.NodeStatus;
import com.lc.ibps.bpmn.api.constant.ProcInstStatus;
import com.lc.ibps.bpmn.api.model.task.IBpmTask;
import com.lc.ibps.bpmn.api.service.BpmActionService;
import com.lc.ibps.bpmn.api.service.BpmProcInstService;
import com.lc.ibps.bpmn.api.service.BpmTaskManagerService;
import com.lc.ibps.bpmn.async.AsyncConfig;
import com.lc.ibps.bpmn.async.AsyncRedissonManager;
import com.lc.ibps.bpmn.builder.BpmOperLogBuilder;
import com.lc.ibps.bpmn.domain.ActExecution;
import com.lc.ibps.bpmn.domain.BpmApprove;
import com.lc.ibps.bpmn.domain.BpmInst;
import com.lc.ibps.bpmn.domain.BpmTask;
import com.lc.ibps.bpmn.domain.BpmTaskAssign;
import com.lc.ibps.bpmn.domain.BpmTaskChange;
import com.lc.ibps.bpmn.func.BpmFunctionCleaner;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import com.lc.ibps.bpmn.persistence.entity.BpmOperLogPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskListPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.repository.BpmInstRepository;
import com.lc.ibps.bpmn.repository.BpmTaskRepository;
import com.lc.ibps.bpmn.service.runner.ProccessEndRunner;
import com.lc.ibps.bpmn.service.runner.ProccessEndsRunner;
import com.lc.ibps.bpmn.utils.BpmOperUtil;
import com.lc.ibps.bpmn.utils.BpmPermissionUtil;
import com.lc.ibps.bpmn.utils.BpmUtil;
import com.lc.ibps.bpmn.utils.MultiTaskExcutorUtil;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.org.api.IPartyUserService;
import com.lc.ibps.org.party.persistence.entity.PartyUserPo;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;

/**
 * 任务管理服务接口实现类
 */
@Transactional
public class BpmTaskManagerServiceImpl implements BpmTaskManagerService {
	
	private final static Logger logger = LoggerFactory.getLogger(BpmTaskManagerServiceImpl.class);
	@Value("${bpm.task.batch.type:executor}")
	private String execType;
	/**
	 * Batch grouping mode handed to the `BpmUtil` validators. Only the value "merge" also runs
	 * grouped tasks (sub-process, sign, gateway, call activity) as one group runner each. With any
	 * other value, including the default "tip", grouped ids are never ended by the executor.
	 */
	@Value("${bpm.task.batch.sign:tip}")
	private String batchType;
	/**
	 * Passed unchanged to every runner together with `asyncRedissonManager` and `asyncConfig`;
	 * this class never reads it itself.
	 */
	@Value("${com.lc.ibps.async.business.enabled:false}")
	private boolean businessAsync;
	/**
	 * Passed unchanged to every runner; this class never reads it itself.
	 */
	@Value("${com.lc.ibps.async.business.delete:true}")
	private boolean delete;
	
	private BpmInstRepository bpmInstRepository;
	private BpmTaskRepository bpmTaskRepository;
	private BpmProcInstService bpmInstService;
	private IPartyUserService partyUserService;
	private ActExecution actExecutionDomain;
	private BpmTaskAssign bpmTaskAssignDomain;
	private BpmApprove bpmApproveDomain;
	private BpmInst bpmInstDomain;
	private BpmTask bpmTaskDomain;
	private BpmTaskChange bpmTaskChangeDomain;
	private BpmActionService bpmActionService;
	private AsyncConfig asyncConfig;
	private AsyncRedissonManager asyncRedissonManager;

	@Autowired
	public void setAsyncRedissonManager(AsyncRedissonManager asyncRedissonManager) {
		this.asyncRedissonManager = asyncRedissonManager;
	}

	@Autowired
	public void setAsyncConfig(AsyncConfig asyncConfig) {
		this.asyncConfig = asyncConfig;
	}

	@Autowired
	public void setBpmInstRepository(BpmInstRepository bpmInstRepository) {
		this.bpmInstRepository = bpmInstRepository;
	}

	@Autowired
	public void setBpmTaskRepository(BpmTaskRepository bpmTaskRepository) {
		this.bpmTaskRepository = bpmTaskRepository;
	}

	@Autowired
	public void setBpmInstService(BpmProcInstService bpmInstService) {
		this.bpmInstService = bpmInstService;
	}

	@Autowired
	public void setPartyUserService(IPartyUserService partyUserService) {
		this.partyUserService = partyUserService;
	}

	@Autowired
	public void setActExecutionDomain(ActExecution actExecutionDomain) {
		this.actExecutionDomain = actExecutionDomain;
	}

	@Autowired
	public void setBpmTaskAssignDomain(BpmTaskAssign bpmTaskAssignDomain) {
		this.bpmTaskAssignDomain = bpmTaskAssignDomain;
	}

	@Autowired
	public void setBpmApproveDomain(BpmApprove bpmApproveDomain) {
		this.bpmApproveDomain = bpmApproveDomain;
	}

	@Autowired
	public void setBpmInstDomain(BpmInst bpmInstDomain) {
		this.bpmInstDomain = bpmInstDomain;
	}

	@Autowired
	public void setBpmTaskDomain(BpmTask bpmTaskDomain) {
		this.bpmTaskDomain = bpmTaskDomain;
	}

	@Autowired
	public void setBpmTaskChangeDomain(BpmTaskChange bpmTaskChangeDomain) {
		this.bpmTaskChangeDomain = bpmTaskChangeDomain;
	}

	@Autowired
	public void setBpmActionService(BpmActionService bpmActionService) {
		this.bpmActionService = bpmActionService;
	}

	/**
	 * 逐个执行流程结束
	 * @param taskIds taskId
	 * @param messageType messageType
	 * @param cause cause
	 * @param curUser optUserId
	 * @param ignorePermission ignorePermission
	 * @throws Exception
	 */
	public void endProcessForeachByTaskIds(String taskIds, String messageType, String cause, String curUser, Boolean ignorePermission) throws Exception {
		// The comma-separated id string becomes the array that drives both the task-to-instance
		// lookup and the sequential loop.
		String[] ids = StringUtil.split(taskIds, ",");
		Map<String, String> taskIdInstIdMap = getTaskInstMap(ids);
		// Shared across the loop: once one task has ended an instance, a later task of that same
		// instance finds its instance id here and returns quietly.
		Map<String, Integer> instIdMap = new ConcurrentHashMap<String, Integer>(ids.length);
		for (String taskId : ids) {
			// Runs one task at a time on the caller's thread, so the first exception stops every
			// remaining id.
			this.endProcessByTaskId(taskId, cause, curUser, taskIdInstIdMap, instIdMap, ignorePermission);
		}
	}
	
	/**
	 * 多线程执行流程结束
	 * @param taskIds taskId
	 * @param messageType messageType
	 * @param cause cause
	 * @param curUser optUserId
	 * @param ignorePermission ignorePermission
	 * @param force 是否忽略表单数据
	 * @throws Exception
	 */
	@Override
	public void endProcessByTaskIds(String taskIds, String messageType, String cause, String curUser, Boolean ignorePermission, boolean force, String optIp) throws Exception {
		// Builds the same task-to-instance map and shared instance map as the sequential variant,
		// then hands the work to the executor path.
		String[] ids = StringUtil.split(taskIds, ",");
		Map<String, String> taskIdInstIdMap = getTaskInstMap(ids);
		Map<String, Integer> instIdMap = new ConcurrentHashMap<String, Integer>(ids.length);
		endProcessByTaskIdExecutor(ids, cause, curUser, taskIdInstIdMap, instIdMap, ignorePermission, force, optIp);
	}
	
	/**
	 * 流程结束异步处理器
	 *
	 * @param ids 任务id列表
	 * @param cause 结束原因
	 * @param curUser 当前操作账户
	 * @param taskIdInstIdMap key: taskId  value: instId
	 * @param instIdMap 已结束的任务:instIdMap
	 * @param ignorePermission 是否忽略权限
	 */
	private void endProcessByTaskIdExecutor(String[] ids, String cause, String curUser, Map<String, String> taskIdInstIdMap, Map<String, Integer> instIdMap, Boolean ignorePermission, boolean force, String optIp) {		
		// An empty id array means there is nothing to end, so no executor is created.
		if (BeanUtils.isEmpty(ids)) {
			return;
		}
		ExecutorService executorService = null;
		MultiTaskExecutor executor = null;
		StringJoiner errorJoiner = new StringJoiner(",");
		try {
			String name = "endProcessByTaskId";
			// The pool is sized from the number of ids, even though grouped ids may later be
			// submitted as a single task.
			executorService = MultiTaskExcutorUtil.getDefaultExcutorService(ids.length);
			executor = new MultiTaskExecutor(name, executorService);
			// Context, request attributes and MDC are captured here on the calling thread and
			// passed to each runner, because `RequestContextHolder` and MDC are thread-local and
			// worker threads would not see them.
			ContextBaseModelVo contextVo = ContextUtil.getContextVo();
			RequestAttributes requestAttributes = RequestContextHolder.getRequestAttributes();
			Map<String, String> mdcMap = LogUtil.getMDC();
			
			/* 校验传入的任务id是否为子流程或者会签，或者并行网关或者多实例调用子流程 */
			Map<String, List<String>> subProccessTaskSet = new LinkedHashMap<>();
			// Each validator sorts ids into its own group map and may append messages to
			// `errorJoiner`. The sign and gateway validators also receive the sub-process map, so
			// what they group depends on it being filled first.
			BpmUtil.batchSubProccesValid(batchType, subProccessTaskSet, ids, errorJoiner);
			Map<String, List<String>> signTaskSet = new LinkedHashMap<>();
			BpmUtil.batchSignValid(batchType, signTaskSet, ids, errorJoiner, subProccessTaskSet);
			Map<String, List<String>> parallelOrInclusiveGatewayTaskSet = new LinkedHashMap<>();
			BpmUtil.batchParallelOrInclusiveGatewayValid(batchType, parallelOrInclusiveGatewayTaskSet, ids, errorJoiner, subProccessTaskSet);
			Map<String, List<String>> callActivityTaskSet = new LinkedHashMap<>();
			BpmUtil.batchCallActivityValid(batchType, callActivityTaskSet, ids, errorJoiner);
			boolean hasTask = false;
			// Any id that falls in one of the four group maps is skipped here, so it never gets a
			// single-task `ProccessEndRunner`.
			for (String taskId : ids) {
				// 校验
				if (BpmUtil.isBatchSubProcces(subProccessTaskSet, taskId) || BpmUtil.isBatchSign(signTaskSet, taskId) ||
						BpmUtil.isBatchParallelOrInclusiveGateway(parallelOrInclusiveGatewayTaskSet, taskId) ||
						BpmUtil.isBatchCallActivity(callActivityTaskSet, taskId)) {
					continue;
				}
				hasTask = true;
				executor.addTask(taskId, new ProccessEndRunner(this, contextVo, requestAttributes, mdcMap, taskId, cause, curUser, taskIdInstIdMap, instIdMap, ignorePermission, asyncRedissonManager, asyncConfig, businessAsync, force, delete, optIp), new BpmFunctionCleaner());
			}
			// In merge mode each group list becomes one `ProccessEndsRunner`, keyed by the list's
			// `toString`, e.g. "[t1, t2]". The tasks of a group are therefore ended together
			// instead of in parallel.
			if ("merge".equals(this.batchType)) {
				/* -------------------- merge 提示 -------------------- */
				Set<Map.Entry<String, List<String>>> subProccessEntries = subProccessTaskSet.entrySet();
				Iterator<Map.Entry<String, List<String>>> subProccessIt = subProccessEntries.iterator();
				while (subProccessIt.hasNext()) {
					hasTask = true;
					List<String> values = subProccessIt.next().getValue();
					executor.addTask(values.toString(), new ProccessEndsRunner(this, contextVo, requestAttributes, mdcMap, values, cause, curUser, taskIdInstIdMap, instIdMap, ignorePermission, asyncRedissonManager, asyncConfig, businessAsync, force, delete,optIp), new BpmFunctionCleaner());
				}
				Set<Map.Entry<String, List<String>>> signEntries = signTaskSet.entrySet();
				Iterator<Map.Entry<String, List<String>>> signIt = signEntries.iterator();
				while (signIt.hasNext()) {
					hasTask = true;
					List<String> values = signIt.next().getValue();
					executor.addTask(values.toString(), new ProccessEndsRunner(this, contextVo, requestAttributes, mdcMap, values, cause, curUser, taskIdInstIdMap, instIdMap, ignorePermission, asyncRedissonManager, asyncConfig, businessAsync, force, delete,optIp), new BpmFunctionCleaner());
				}
				Set<Map.Entry<String, List<String>>> gatewayEntries = parallelOrInclusiveGatewayTaskSet.entrySet();
				Iterator<Map.Entry<String, List<String>>> gatewayIt = gatewayEntries.iterator();
				while (gatewayIt.hasNext()) {
					hasTask = true;
					List<String> values = gatewayIt.next().getValue();
					executor.addTask(values.toString(), new ProccessEndsRunner(this, contextVo, requestAttributes, mdcMap, values, cause, curUser, taskIdInstIdMap, instIdMap, ignorePermission, asyncRedissonManager, asyncConfig, businessAsync, force, delete,optIp), new BpmFunctionCleaner());
				}
				Set<Map.Entry<String, List<String>>> callActEntries = callActivityTaskSet.entrySet();
				Iterator<Map.Entry<String, List<String>>> callActIt = callActEntries.iterator();
				while (callActIt.hasNext()) {
					hasTask = true;
					List<String> values = callActIt.next().getValue();
					executor.addTask(values.toString(), new ProccessEndsRunner(this, contextVo, requestAttributes, mdcMap, values, cause, curUser, taskIdInstIdMap, instIdMap, ignorePermission, asyncRedissonManager, asyncConfig, businessAsync, force, delete,optIp), new BpmFunctionCleaner());
				}
				/* -------------------- merge 提示结束 -------------------- */				
			}
			
			// `start` and `waitForTasks` run only if at least one runner was added. When every id
			// was grouped outside merge mode, only validator messages can produce an error.
			if (hasTask) {
				executor.start();
				executor.waitForTasks();
				
				// Results map each task key to the exception it raised; a null value is treated as
				// success.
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
			// Validator messages and runner failures are joined into one exception after all
			// runners have finished, so one failing task does not stop the others from ending.
			if (errorJoiner.length() > 0) {
				throw new NotRequiredI18nException(StateEnum.ERROR_BPMN_TASK_END_PROCESS_BY_TASK_ID_EXECUTOR.getCode(), errorJoiner.toString());
			}
		} catch (Exception e) {
			throw e;
		} finally {
			executor = null;
			executorService = null;
		}
	}

	/**
	 * 流程结束功能
	 *
	 * @param taskId 任务id
	 * @param cause 结束原因
	 * @param curUser 当前操作账户
	 * @param taskIdInstIdMap key: taskId  value: instId
	 * @param instIdMap 已结束的任务:instIdMap
	 * @param ignorePermission 是否忽略权限
	 * @throws Exception
	 */
	@Override
	public void endProcessByTaskId(String taskId, String cause, String curUser, Map<String, String> taskIdInstIdMap,
	                               Map<String, Integer> instIdMap, Boolean ignorePermission) throws Exception {
		
		// Permission is checked before any lookup, using the action key for ending a process;
		// `ignorePermission` is passed through to the check.
		BpmPermissionUtil.validatePermission(taskId, ActionType.END_PROCESS.getKey(), curUser, ignorePermission);
		
		IBpmTask bpmTask = bpmTaskRepository.get(taskId);
		
		// The instance id comes from the map built before any task ran, so it is still known after
		// another runner has deleted this task.
		String tmpInstId = taskIdInstIdMap.get(taskId);
		if (logger.isDebugEnabled()) {
			logger.debug("tmpInstId={},taskId={}", tmpInstId, taskId);
		}
		// The instance was already marked in the shared map and this task no longer exists, which
		// means another task of the same instance ended it first.
		if (StringUtil.isNotBlank(tmpInstId) && instIdMap.containsKey(tmpInstId) && BeanUtils.isEmpty(bpmTask)) {
			return;
		}
		
		// Ids missing from the prebuilt map, or tasks that no longer exist, end quietly with no
		// error.
		if (StringUtil.isBlank(tmpInstId) || BeanUtils.isEmpty(bpmTask)) {
			return;
		}
		
		// The live task's instance id is used for all later steps; the prebuilt map value only
		// serves as the key in the shared map.
		String instId = bpmTask.getProcInstId();
		// The instance is marked before the suspended check, so a suspended instance stays marked
		// even though this call then throws.
		instIdMap.put(tmpInstId, 0);
		BpmInstPo inst = bpmInstRepository.get(instId);
		// Suspended instances cannot be ended. The error carries the instance subject for the
		// message.
		if (BeanUtils.isNotEmpty(inst) && ProcInstStatus.STATUS_SUSPEND.getKey().equals(inst.getStatus())) {
			throw new BaseException(StateEnum.ERROR_BPMN_INSTANCE_IN_SUSPENDED_STATE_CANNOT_FINISH.getCode(),
					String.format(StateEnum.ERROR_BPMN_INSTANCE_IN_SUSPENDED_STATE_CANNOT_FINISH.getText(),
					inst.getSubject()), inst.getSubject());
		}
		
		// Ending works on the whole tree under the top-level instance, so ending a sub-process
		// task also ends its parent and sibling instances.
		BpmInstPo topInst = (BpmInstPo) bpmInstRepository.getTopBpmProcInst(instId);
		if (BeanUtils.isEmpty(topInst)) {
			return;
		}
		String topInstId = topInst.getId();
		// 获取顶层流程实例下的所有流程实例子流程
		List<String> instList = bpmInstRepository.findIdsByParentId(topInstId, true);
		
		BpmInstPo tmpInst = null;
		// Each instance gets an end time and a duration in seconds before its status changes. For
		// example, created 10:00:00 and ended 10:02:30 gives 150.
		for (String tmpInstid : instList) {
			tmpInst = bpmInstRepository.get(tmpInstid);
			tmpInst.setUpdateBy(curUser);
			tmpInst.setUpdateTime(new Date());
			tmpInst.setEndTime(new Date());
			tmpInst.setDuration(DateUtil.between(tmpInst.getCreateTime(), tmpInst.getEndTime(), DateUnit.SECOND));
			this.bpmInstDomain.update(tmpInst);
		}
		
		// Executions, assignments and tasks are deleted for every instance in the tree. The extra
		// execution delete and the approval update below use only `instId`.
		this.actExecutionDomain.delByInstList(instList);
		this.actExecutionDomain.delete(instId);
		this.bpmTaskAssignDomain.delByInst(instList);
		this.bpmTaskDomain.delByInst(instList);
		// Only approval records still waiting on this task's own instance are marked manually
		// ended; the cause is stored with them.
		this.bpmApproveDomain.updStatusByWait(instId, null, NodeStatus.MANUAL_END.getKey(), curUser, cause);
		
		this.bpmInstDomain.updateStatusByInstanceIds(instList, ProcInstStatus.STATUS_MANUAL_END.getKey(), curUser, cause);
		
		this.bpmTaskChangeDomain.completeChange(taskId, curUser);
		
		// For each instance, history is archived before the runtime rows are deleted, so the
		// archive still finds the data it copies.
		for (String tmpInstid : instList) {
			this.bpmApproveDomain.archiveHistory(tmpInstid);
			this.bpmApproveDomain.delByInstId(tmpInstid);
			this.bpmInstDomain.createHistory(tmpInstid);
			this.bpmInstDomain.delete(tmpInstid);
		}
		// Drops the cached entry for this instance, so later `get` calls do not return the deleted
		// instance.
		this.bpmInstRepository.evict(instId);
		// Marks the triggering task's list entry as handled by the current context user, updates
		// instance status on the task data, and then removes pending entries for the whole tree.
		bpmActionService.updateTaskDataOfTaskStatus(bpmTask.getId(), "handled", ContextUtil.getCurrentUserId());
		bpmActionService.updateTaskDataOfInstStatus(instList, ProcInstStatus.STATUS_MANUAL_END.getKey());
		bpmActionService.removeTaskDatas(instList, BpmTaskListPo.STATUS_PEDDING, taskId);
		// The end cause becomes the operation log content through `saveLog`.
		saveLog(bpmTask, BpmOperTypeEnum.MANUAL_END, curUser, cause);
	}
	/**
	 * 构造一个map，key指向taskId，value指向instId
	 *
	 * @param ids taskIds
	 * @return Map<String,String> 返回构建好的map
	 */
	private Map<String, String> getTaskInstMap(String[] ids) {
		// 构造一个map，key指向taskId，value指向instId
		Map<String, String> taskIdInstIdMap = new HashMap<String, String>();
		// Ids that match no task are simply absent from the map, which `endProcessByTaskId` later
		// treats as nothing to do.
		List<BpmTaskPo> tasks = bpmTaskRepository.findByIds(Arrays.asList(ids));
		for (BpmTaskPo task : tasks) {
			taskIdInstIdMap.put(task.getId(), task.getProcInstId());
		}
		return taskIdInstIdMap;
	}
	/**
	 * Builds the log entry from the task and operation type, replaces its content with the given
	 * cause and stores it.
	 */
	private void saveLog(IBpmTask bpmTask, BpmOperTypeEnum operType, String curUser, String cause) {
		BpmOperLogPo po = BpmOperLogBuilder.build(bpmTask, operType, curUser);
		po.setContent(cause);
		BpmOperUtil.createBpmOperLog(po);
	}

	/**
	 * 任务锁定
	 */
	public void lock(String userId, String taskId) {
		// `isLock` returns the current lock holder's id. Any non-empty value blocks locking, even
		// when the holder is the caller.
		String lockUser=bpmTaskRepository.isLock(taskId);
		if(StringUtil.isNotEmpty(lockUser)){
			// The holder's full name goes into the error message; `getFullName` falls back to a
			// placeholder when the user cannot be loaded.
			String userName = getFullName(lockUser);
			throw new BaseException(StateEnum.ERROR_BPMN_UNLOCK_TASK.getCode(),
					String.format(StateEnum.ERROR_BPMN_UNLOCK_TASK.getText(), userName), userName);
		}else{
			BpmTaskPo po = bpmTaskRepository.get(taskId);
			po.setLockUser(userId);
			bpmTaskDomain.lock(po);
		}		
	}

	/**
	 * 任务解锁
	 */
	public void unlock(String userId,Boolean isSuper,String taskId) {
		// Super users skip the holder check. For other users, a non-empty result from
		// `isLockByUserId` blocks the unlock and names that user.
		if(!isSuper){
			String lockUser=bpmTaskRepository.isLockByUserId(taskId, userId);
			if(StringUtil.isNotEmpty(lockUser)){
				String userName = getFullName(lockUser);
				throw new BaseException(StateEnum.ERROR_BPMN_LOCK_TASK.getCode(),
						String.format(StateEnum.ERROR_BPMN_LOCK_TASK.getText(), userName), userName);
			}
		} 
		// The task is reloaded and the caller's id is set as `lockUser` before the domain `unlock`
		// is called.
		BpmTaskPo po = bpmTaskRepository.get(taskId);
		po.setLockUser(userId);
		bpmTaskDomain.unlock(po);		
	}
	/**
	 * Falls back to "未知" when the user service call fails or returns no data. A user without a
	 * full name returns whatever `getFullname` holds.
	 */
	private String getFullName(String lockUser) {
		User user = null;
	    APIResult<PartyUserPo> userResult = this.partyUserService.get(lockUser);
	    if(userResult.isSuccess()){
	    	user = userResult.getData();
	    }
		return BeanUtils.isEmpty(user) ? "未知" : user.getFullname();
	}
	/**
	 * Suspending uses the task's engine-level instance id (`getBpmnInstId`), not its process
	 * instance id. A missing task raises a not-found error.
	 */
	public void suspendProcess(String taskId) {
		BpmTaskPo task = bpmTaskRepository.get(taskId);
		if(BeanUtils.isEmpty(task)){
			throw new BaseException(StateEnum.ERROR_BPMN_NOT_FOUND_TASK.getCode(),
					StateEnum.ERROR_BPMN_NOT_FOUND_TASK.getText());
		}
		bpmInstService.suspendProcInst(taskId, task.getBpmnInstId());		
	}

	/**
	 * Mirrors `suspendProcess`: the task must exist, and its engine-level instance id is passed on
	 * to be recovered.
	 */
	public void recoverProcess(String taskId) {
		BpmTaskPo task = bpmTaskRepository.get(taskId);
		if(BeanUtils.isEmpty(task)){
			throw new BaseException(StateEnum.ERROR_BPMN_NOT_FOUND_TASK.getCode(),
					StateEnum.ERROR_BPMN_NOT_FOUND_TASK.getText());
		}
		bpmInstService.recoverProcInst(taskId, task.getBpmnInstId());	
	}

}
