/*
 * Runs the life cycle of workflow process instances: starting them one by one, in batches or in
 * the background, saving drafts, suspending, resuming, ending, revoking, and listing or looking
 * them up. Each action pairs the engine-level call on natProInstService with writes to the
 * instance, task and approval records through the BpmInst, BpmTask and BpmApprove domain objects,
 * and reads through the repositories. A start builds the instance record in memory, loads its
 * fields into the command as variables, publishes a PREV and a POST start event around the engine
 * start, and then completes tasks marked to be skipped. Each @Async variant sets up context and
 * the tenant data source on the pool thread, reports failures through BpmAsyncUtil, and clears all
 * thread-bound context in its finally block. Batch start, suspend and recover hand the work to
 * MultiTaskExecutor runners and collect their exceptions.
 */
package com.lc.ibps.bpmn.service.impl;

import com.google.common.collect.Lists;
import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.api.base.context.CurrentContext;
import com.lc.ibps.api.base.entity.ContextBaseModelVo;
import com.lc.ibps.api.base.page.Page;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.api.base.query.QueryOP;
import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.core.entity.ResultMessage;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.exception.NotRequiredI18nException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.ExceptionUtil;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.LogUtil;
import com.lc.ibps.base.core.util.ThreadContextUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.datasource.dynamic.DbContextHolder;
import com.lc.ibps.base.datasource.util.DbUtil;
import com.lc.ibps.base.db.model.DefaultQueryFilter;
import com.lc.ibps.base.db.tenant.utils.TenantUtil;
import com.lc.ibps.base.framework.executor.MultiTaskExecutor;
import com.lc.ibps.base.framework.id.SystemClock;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.base.framework.tx.TransactionHelper;
import com.lc.ibps.base.saas.context.TenantContext;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.base.web.context.RequestContext;
import com.lc.ibps.bpmn.api.cmd.ActionCmd;
import com.lc.ibps.bpmn.api.cmd.BaseActionCmd;
import com.lc.ibps.bpmn.api.cmd.ProcInstCmd;
import com.lc.ibps.bpmn.api.constant.ActionType;
import com.lc.ibps.bpmn.api.constant.AopType;
import com.lc.ibps.bpmn.api.constant.BpmOperTypeEnum;
import com.lc.ibps.bpmn.api.constant.JumpType;
import com.lc.ibps.bpmn.api.constant.NodeStatus;
import com.lc.ibps.bpmn.api.constant.ProcInstStatus;
import com.lc.ibps.bpmn.api.context.BpmnContextUtil;
import com.lc.ibps.bpmn.api.define.IBpmDefineReader;
import com.lc.ibps.bpmn.api.event.BpmStartEvent;
import com.lc.ibps.bpmn.api.event.BpmStartModel;
import com.lc.ibps.bpmn.api.model.define.IBpmProcDefine;
import com.lc.ibps.bpmn.api.model.define.IBpmProcExtendDefine;
import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;
import com.lc.ibps.bpmn.api.model.task.IBpmTask;
import com.lc.ibps.bpmn.api.nat.inst.CreateInstanceService;
import com.lc.ibps.bpmn.api.nat.inst.NatProInstService;
import com.lc.ibps.bpmn.api.service.BpmActionService;
import com.lc.ibps.bpmn.api.service.BpmDefineService;
import com.lc.ibps.bpmn.api.service.BpmFormService;
import com.lc.ibps.bpmn.api.service.BpmProcInstService;
import com.lc.ibps.bpmn.api.service.BpmTaskActionService;
import com.lc.ibps.bpmn.async.AsyncConfig;
import com.lc.ibps.bpmn.async.AsyncRedissonManager;
import com.lc.ibps.bpmn.cmd.IbpsProcInstCmd;
import com.lc.ibps.bpmn.cmd.IbpsTaskFinishCmd;
import com.lc.ibps.bpmn.constants.BpmnAsyncStatus;
import com.lc.ibps.bpmn.core.engine.inst.DefaultNatProInstService;
import com.lc.ibps.bpmn.domain.BpmApprove;
import com.lc.ibps.bpmn.domain.BpmInst;
import com.lc.ibps.bpmn.domain.BpmInstHis;
import com.lc.ibps.bpmn.domain.BpmTask;
import com.lc.ibps.bpmn.func.BpmFunctionCleaner;
import com.lc.ibps.bpmn.model.define.BpmProcExtendDefine;
import com.lc.ibps.bpmn.persistence.entity.BpmApprovePo;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;
import com.lc.ibps.bpmn.persistence.entity.BpmInstHisPo;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskRevokablePo;
import com.lc.ibps.bpmn.repository.BpmApproveRepository;
import com.lc.ibps.bpmn.repository.BpmDefineRepository;
import com.lc.ibps.bpmn.repository.BpmInstHisRepository;
import com.lc.ibps.bpmn.repository.BpmInstRepository;
import com.lc.ibps.bpmn.repository.BpmTaskRepository;
import com.lc.ibps.bpmn.service.runner.CreateInstanceFunction;
import com.lc.ibps.bpmn.service.runner.ProccessRunner;
import com.lc.ibps.bpmn.service.runner.ProccessSuspendTaskRunner;
import com.lc.ibps.bpmn.service.runner.ProccessSuspendTasksRunner;
import com.lc.ibps.bpmn.service.runner.ProccessTaskRecoverRunner;
import com.lc.ibps.bpmn.service.runner.ProccessTasksRecoverRunner;
import com.lc.ibps.bpmn.utils.BpmAsyncUtil;
import com.lc.ibps.bpmn.utils.BpmCmdVariableUtil;
import com.lc.ibps.bpmn.utils.BpmInstUtil;
import com.lc.ibps.bpmn.utils.BpmOperUtil;
import com.lc.ibps.bpmn.utils.BpmSystemMgsUtil;
import com.lc.ibps.bpmn.utils.BpmUtil;
import com.lc.ibps.bpmn.utils.MultiTaskExcutorUtil;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.request.RequestLocal;
import com.lc.ibps.form.api.IBoInstanceService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.StringJoiner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.annotation.Lazy;
import org.springframework.data.util.Pair;
import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.annotation.AsyncResult;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;

/**
 *
 * <pre>
 * 描述：流程实例 服务实现类
 *
 * </pre>
 */
@Transactional
public class BpmProcInstServiceImpl implements BpmProcInstService {
	private static final Logger logger = LoggerFactory.getLogger(BpmProcInstServiceImpl.class);

	/**
	 * Used both as the batch size and as the pool size in startProcInstsExector (default 5).
	 * Commands are queued in groups of this size, and each group finishes before the next one is
	 * queued.
	 */
	@Value(value="${com.lc.ibps.bpm.inst.start.thread.count:5}")
    private int startThreadCount;
	@Value("${bpm.task.batch.type:executor}")
	private String execType;
	/**
	 * Passed to the BpmUtil batch validators. Only the value "merge" makes the suspend and recover
	 * executors run grouped tasks as one combined runner per group. Under any other value,
	 * including the default "tip", grouped tasks are left out of the per-task loop and no combined
	 * runner is added for them.
	 */
	@Value("${bpm.task.batch.sign:tip}")
	private String batchType;

	/**
	 * Forwarded unchanged to every BpmAsyncUtil.increment/decrement pair and to every runner this
	 * class creates.
	 */
	@Value("${com.lc.ibps.async.business.enabled:false}")
	private boolean businessAsync;
	/**
	 * 是否删除异步消息
	 */
	@Value("${com.lc.ibps.async.business.delete:true}")
    private boolean delete;

	private BpmDefineRepository bpmDefineRepository;
	private BpmInstRepository bpmInstRepository;
	private BpmInstHisRepository bpmInstHisRepository;
	private IBpmDefineReader bpmDefineReader;
	private NatProInstService natProInstService;
	private BpmTaskRepository bpmTaskRepository;
	private BpmApproveRepository bpmApproveRepository;

	@Autowired
	public void setAsyncRedissonManager(AsyncRedissonManager asyncRedissonManager) {
		this.asyncRedissonManager = asyncRedissonManager;
	}
	/**
	 * Passed with asyncConfig and businessAsync to BpmAsyncUtil.increment/decrement and to each
	 * runner.
	 */
	private AsyncRedissonManager asyncRedissonManager;

	@Autowired
	public void setAsyncConfig(AsyncConfig asyncConfig) {
		this.asyncConfig = asyncConfig;
	}
	/**
	 * Its getQueue() flag decides two things in suspendProcInstAsync and recoverProcInstAsync:
	 * whether the async counter is touched, and whether the action runs at once or is only
	 * reported as waiting.
	 */
	private AsyncConfig asyncConfig;

	@Autowired
	@Lazy
	public void setBpmDefineService(BpmDefineService bpmDefineService) {
		this.bpmDefineService = bpmDefineService;
	}
	private BpmDefineService bpmDefineService;

	@Autowired
	@Lazy
	public void setBpmFormService(BpmFormService bpmFormService) {
		this.bpmFormService = bpmFormService;
	}
	private BpmFormService bpmFormService;

	@Autowired
	@Lazy
	public void setBoInstanceService(IBoInstanceService boInstanceService) {
		this.boInstanceService = boInstanceService;
	}

	/**
	 * Supplies the BO data objects read in startProcInstsAsync, and is also passed into
	 * BpmInstUtil.getStartCmd.
	 */
	private IBoInstanceService boInstanceService;
	@Autowired
	@Lazy
	public void setBpmDefineRepository(BpmDefineRepository bpmDefineRepository) {
		this.bpmDefineRepository = bpmDefineRepository;
	}

	@Autowired
	public void setBpmInstRepository(BpmInstRepository bpmInstRepository) {
		this.bpmInstRepository = bpmInstRepository;
	}

	@Autowired
	public void setBpmInstHisRepository(BpmInstHisRepository bpmInstHisRepository) {
		this.bpmInstHisRepository = bpmInstHisRepository;
	}

	@Autowired
	public void setBpmDefineReader(IBpmDefineReader bpmDefineReader) {
		this.bpmDefineReader = bpmDefineReader;
	}

	@Autowired
	public void setNatProInstService(NatProInstService natProInstService) {
		this.natProInstService = natProInstService;
	}

	@Autowired
	@Lazy
	public void setBpmTaskRepository(BpmTaskRepository bpmTaskRepository) {
		this.bpmTaskRepository = bpmTaskRepository;
	}

	@Autowired
	public void setBpmApproveRepository(BpmApproveRepository bpmApproveRepository) {
		this.bpmApproveRepository = bpmApproveRepository;
	}

	@Autowired
	public void setContext(CurrentContext context) {
		this.context = context;
	}

	@Autowired
	public void setBpmApprove(BpmApprove bpmApprove) {
		this.bpmApprove = bpmApprove;
	}

	@Autowired
	public void setBpmInst(BpmInst bpmInst) {
		this.bpmInst = bpmInst;
	}

	@Autowired
	public void setBpmInstHis(BpmInstHis bpmInstHis) {
		this.bpmInstHis = bpmInstHis;
	}

	@Autowired
	public void setBpmTask(BpmTask bpmTask) {
		this.bpmTask = bpmTask;
	}

	@Autowired
	public void setBpmActionService(BpmActionService bpmActionService) {
		this.bpmActionService = bpmActionService;
	}

	/**
	 * Supplies the current user id recorded with each status change in suspendProcInst and
	 * recoverProcInst.
	 */
	private CurrentContext context;

	/**
	 * In the methods shown, records are created, updated, removed and archived through these
	 * domain objects, while lookups go through the repositories.
	 */
	private BpmApprove bpmApprove;
	private BpmInst bpmInst;
	private BpmInstHis bpmInstHis;
	private BpmTask bpmTask;

	/**
	 * Copies the new instance status into the business-data task records after a suspend or
	 * resume.
	 */
	private BpmActionService bpmActionService;

	@Override
	public IBpmProcInst startProcInst(ProcInstCmd procInstCmd) {
		// A null or empty command fails here, before any instance is built or any event is
		// published.
		if (BeanUtils.isEmpty(procInstCmd)) throw new BaseException(StateEnum.ERROR_BPMN_INSTANCE_COMMAND_OBJECT_EMPTY.getCode(),
				StateEnum.ERROR_BPMN_INSTANCE_COMMAND_OBJECT_EMPTY.getText());
		BpmInstPo instance = null;
		try {
			// Builds the instance in memory with status running. Nothing in this method stores it
			// directly. The record reaches the engine start through the CreateInstanceFunction
			// variable and the "processInstance" transit variable.
			instance = this.getBpmInst(procInstCmd, false);

			String curUser = procInstCmd.getCurUser();
			String curUserName = procInstCmd.getCurUserName();
			String curAccount = procInstCmd.getCurAccount();

			// If no explicit start user is given, the current user becomes the starter.
			String startUser = StringUtil.isBlank(procInstCmd.getStartUser())? curUser:procInstCmd.getStartUser();
			// The name is chosen by the same test on the start user id, not on the start user
			// name. A given start user id is therefore always paired with the given start name,
			// even if that name is blank.
			String startUserName = StringUtil.isBlank(procInstCmd.getStartUser())? curUserName:procInstCmd.getStartUserName();

			BaseActionCmd baseActionCmd = (BaseActionCmd) procInstCmd;
			// Computed after getBpmInst, which clears the command's instId when the id was
			// supplied but no record exists. Example: instId "X" with no stored row gives a new
			// instance with id X and isAdd true. If a row for X exists, isAdd is false.
			boolean isAdd = StringUtil.isBlank(procInstCmd.getInstId());
			// The function holds the built instance and the add/update flag. It is exposed to the
			// engine start as a command variable and taken out again once the start returns.
			CreateInstanceService execution = new CreateInstanceFunction(instance, isAdd);

			//替换原来的流程实例数据；
			baseActionCmd.addVariable(DefaultNatProInstService.PROCESS_INSTANCE_FUNCTION, execution);
			// The command now carries the instance id, also for a newly generated one, so that
			// later steps and listeners see the same id.
			baseActionCmd.setInstId(instance.getId());
			baseActionCmd.addTransitVars("processInstance", instance);

			baseActionCmd.setCurUser(curUser);
			baseActionCmd.setStartUser(startUser);
			baseActionCmd.setStartUserName(startUserName);
			baseActionCmd.setTenantId(procInstCmd.getTenantId());

			baseActionCmd.setCurUserName(curUserName);
			baseActionCmd.setCurAccount(curAccount);
			baseActionCmd.setFormOptions(procInstCmd.getFormOptions());
			baseActionCmd.setVersion(procInstCmd.getVersion());
			// For an existing instance, business data is saved in "update" mode instead of being
			// inserted.
			if (!isAdd){
				BpmCmdVariableUtil.setSaveBusinessDataMode(baseActionCmd, "update");
			}

			// Publishes the command to the thread-bound BPMN context before the events and the
			// engine start, so that listeners running during the start can read it.
			BpmnContextUtil.setActionCmd(baseActionCmd);

			// 发布前置通知
			AppUtil.publishEvent(getBpmStartEvent(instance, baseActionCmd, AopType.PREV));

			// These variables are added after the PREV event has been published, so PREV listeners
			// see the command without them, while the engine start and the POST listeners see
			// them.
			baseActionCmd.addVariable("businessKey_", instance.getBizKey());
			baseActionCmd.addVariable("subject_", instance.getSubject());
			baseActionCmd.addVariable("instanceId_", instance.getId());
			baseActionCmd.addVariable("processDefId_", instance.getProcDefId());
			baseActionCmd.addVariable("flowKey_", instance.getProcDefKey());
			baseActionCmd.addVariable("ibpsStartUser", startUser);

			//判断跳转情况
			String jumpType = baseActionCmd.getJumpType();
			// A COMMON jump, or any other jump type with no destination, starts the process
			// normally. Only a non-blank destination is passed to the engine as a one-element
			// target array.
			if(JumpType.COMMON.getKey().equalsIgnoreCase(jumpType)){
				this.natProInstService.startProcInst(instance.getBpmnDefId(), instance.getBizKey(), baseActionCmd.getVariables(), curUser);
			}
			else{
				String destination = baseActionCmd.getDestination();

				if (StringUtil.isBlank(destination)) {
					this.natProInstService.startProcInst(instance.getBpmnDefId(), instance.getBizKey(), baseActionCmd.getVariables(), curUser);
				}
				else {
					this.natProInstService.startProcInst(instance.getBpmnDefId(), instance.getBizKey(), baseActionCmd.getVariables(), curUser, new String[]{destination});
				}
			}

			// 发布后置通知
			AppUtil.publishEvent(getBpmStartEvent(instance, baseActionCmd, AopType.POST));

			// Removes the creation function once the engine start has returned, so it does not
			// remain among the command variables used later.
			baseActionCmd.removeVariable(DefaultNatProInstService.PROCESS_INSTANCE_FUNCTION);

			//处理跳过的任务。
			this.handlerSkipTask(instance, curUser);

			// Returned after the skip handling, so any skipped tasks have already been finished
			// for this instance.
			return instance;
		} catch (Exception e) {
			throw e;
		}
	}
	/**
	 * Starts each command in order on the calling thread. An exception from one command ends the
	 * loop, so the commands after it are not started.
	 */
	public void startProcInsts(List<ProcInstCmd> procInstCmds) {
		for(ProcInstCmd cmd : procInstCmds){
			startProcInst(cmd);
		}
	}
	/**
	 * Runs on the startProcInstExecutor pool. It loads the BO data for every id, builds one start
	 * command per id, and starts them all through startProcInstsExector. An id whose data cannot
	 * be fetched is reported as a failed start on its own, and the other ids still start.
	 */
	@Async("startProcInstExecutor")
	public void startProcInstsAsync(ContextBaseModelVo vo, HttpServletRequest request, BoDefPo boDefPo, String[] ids, String saveType,String defKey,boolean force){
		DataObjectModel dataObject = null;
		String currentId  = null;
		// Balanced by the decrement in finally, so the counter is restored whether the batch
		// succeeds or fails.
		BpmAsyncUtil.increment(businessAsync,asyncRedissonManager,asyncConfig);
		try{
			// The caller's context is installed on the pool thread first. The tenant id read just
			// below comes from that context.
			ContextUtil.setContextVo(vo);
			// With tenants enabled, the tenant's real data source alias is resolved and bound to
			// this thread. A blank alias leaves the default data source in place.
			if(TenantUtil.isTenantEnabled()){
				String dsAlias = TenantUtil.TenantSchemaUtil.getRealDsAlias(TenantContext.getCurrentTenantId(),TenantUtil.getProviderId());
				if(StringUtil.isNotBlank(dsAlias)){
					DbContextHolder.setDataSource(dsAlias,DbUtil.getCurDBtype());
					TenantContext.setTenantDsAlias(dsAlias);
				}
			}
			String code = boDefPo.getCode();
			Integer version = boDefPo.getVersion();
			List<ProcInstCmd> procInstCmds = Lists.newArrayList();
			for ( String id : ids){
				// Kept outside the loop so that the outer catch can report the id that was being
				// processed when an exception occurred.
				currentId = id;//BO ID
				// The saveType, BO definition code and version together select which stored data
				// object is read for this id.
				APIResult<DataObjectModel> boResult = this.boInstanceService.getDataObject(saveType, id, code, version);
				if(boResult.isSuccess()){
					dataObject = boResult.getData();
					// A successful call with an empty data object throws. The outer catch then
					// ends the whole batch before startProcInstsExector is reached, so none of the
					// ids start, including those already prepared.
					if (BeanUtils.isEmpty(dataObject)) {
						throw  new RuntimeException("DataObject <"+id+"> is null.");
					}
					IbpsProcInstCmd cmd = BpmInstUtil.getStartCmd( bpmDefineService,  bpmInstRepository,  bpmDefineReader,  bpmFormService,  boInstanceService,  request,
							defKey ,"", null ,dataObject.getData(),id);
					// The caller's logging MDC is carried on the command so that the runner
					// threads can restore it.
					cmd.setMDC(LogUtil.getMDC());
					//异步启动时不保存BO数据
					BpmCmdVariableUtil.setIsSaveBusinessData(cmd,false);
					procInstCmds.add(cmd);
				}else{
					//取不到数据的记为启动失败，其余的照常启动
					logger.error("异步启动异常:{}", boResult.getCause());
					// An "{}" data string and the id are enough to build a command that identifies
					// which start failed. The failure is published with the START node status, and
					// the loop goes on to the next id.
					IbpsProcInstCmd failedCmd = BpmInstUtil.getStartCmd( bpmDefineService,  bpmInstRepository,  bpmDefineReader,  bpmFormService,  boInstanceService,  request,
							defKey ,"", null ,"{}" ,id ,"");
					BpmAsyncUtil.publishBpmInstError("bpmInst", failedCmd, new NotRequiredI18nException(boResult.getState(), boResult.getCause()),
							BpmnAsyncStatus.FAILURE,NodeStatus.START.getKey(),false, false);
				}
			}
			// Only ids whose data was loaded reach this call. If every fetch failed, the list is
			// empty and nothing is started.
			this.startProcInstsExector( procInstCmds, force);
		}catch (Exception e){
			logger.error("异步启动异常:{}", e.getMessage(), e);
			// The error report uses the most recently loaded data object, or "{}" if none was
			// loaded, together with currentId.
			String data = "{}";
			if(Objects.nonNull(dataObject)){
				data = dataObject.getData();
			}
			IbpsProcInstCmd procInstCmd = BpmInstUtil.getStartCmd( bpmDefineService,  bpmInstRepository,  bpmDefineReader,  bpmFormService,  boInstanceService,  request,
					defKey ,"", null ,data ,currentId ,"");
			BpmAsyncUtil.publishBpmInstError("bpmInst", procInstCmd, e, BpmnAsyncStatus.FAILURE,NodeStatus.START.getKey(),false, false);
			return;
		}finally{
			// Pool threads are reused, so every thread-bound holder set during this call (data
			// source, request attributes, context, tenant, request-local values, transaction data,
			// BPMN context) is cleared before the thread takes other work.
			BpmAsyncUtil.decrement(businessAsync,asyncRedissonManager);
			DbContextHolder.clearDataSource();
			RequestContextHolder.resetRequestAttributes();
			RequestContext.clearHttpReqResponse();
			ContextUtil.cleanAll();
			ThreadContextUtil.cleanAll();
			TenantContext.clear();
			RequestLocal.remove();
			TransactionHelper.clearTransactionData();
			BpmnContextUtil.cleanAll();
		}
	}




	@Override
    public List<IBpmProcInst> startProcInstsExector(List<ProcInstCmd> procInstCmds, boolean force) {
        // A null or empty list returns null rather than an empty list.
        if(BeanUtils.isEmpty(procInstCmds)) return null;
		// The same list is passed to every runner, and runners of one batch run at the same time
		// on pool threads, so the list is wrapped as synchronized.
		List<IBpmProcInst> list = Collections.synchronizedList(Lists.newArrayList());
        if(BeanUtils.isEmpty(procInstCmds))  return list;
		StringJoiner errorJoiner = new StringJoiner(",");
        MultiTaskExecutor executor = null;
        try {
            String name = "StartInsts";
            int maxCount = startThreadCount;
            int count = 0;
            int remainingCount = procInstCmds.size();

			// The pool size equals startThreadCount, which matches the number of tasks queued per
			// batch.
			ExecutorService executorService = MultiTaskExcutorUtil.getDefaultExcutorService(maxCount);
			executor = new MultiTaskExecutor(name,executorService);
            for(ProcInstCmd cmd : procInstCmds){
            	String businessKey = cmd.getBusinessKey();
				// Each runner is keyed by the command's business key. It receives this service,
				// the caller's context and the shared result list. The cleaner is attached to each
				// task.
				executor.addTask(businessKey, new ProccessRunner(this,bpmDefineRepository,ContextUtil.getContextVo(), cmd,list,asyncRedissonManager,asyncConfig,businessAsync, force), new BpmFunctionCleaner());
				// Runs a batch when count reaches maxCount or when the last command has been
				// queued. Example with 12 commands and maxCount 5: batches run after the 5th and
				// 10th commands, and remainingCount reaching 0 runs the last 2. With 3 commands
				// and maxCount 5, only the remainingCount test fires, once, at the 3rd command.
				count++;
				remainingCount--;
				// 每满一批或最后一个任务时执行当前批次
				if((count == maxCount && procInstCmds.size() >= maxCount )|| remainingCount == 0) {
					// The executor is started and waited on before the next command is queued, so
					// at most maxCount runners are ever in flight.
					executor.start();
					executor.waitForTasks();
					// Maps each task key to the exception its runner threw. Tasks that succeeded
					// map to null.
					Map<String, Exception> results = executor.getResults();
					if(logger.isDebugEnabled()){
						logger.debug("executor results => {}",results);
					}
					results.forEach((k,v)->{
						if(null != v){
							if(logger.isErrorEnabled()){
								logger.error("{}", v.getMessage(), v);
							}
							// Failures are only logged and joined into errorJoiner. They are not
							// rethrown, so the caller gets back whatever the runners placed in the
							// list.
							errorJoiner.add(v.getMessage());
						}
					});
					if(errorJoiner.length() > 0 && logger.isDebugEnabled()){
						logger.debug("批量启动流程异常打印 {}",errorJoiner);
					}
					// Clearing the tasks and resetting count lets the same executor run the next
					// batch with only the new tasks.
					executor.clearTask();
					count = 0;
				}
			}
        } catch (Exception e) {
            throw e;
        }
        return list;
    }

	/**
	 * Single-command counterpart of startProcInstsAsync. It restores the caller's context, tenant
	 * data source, request attributes and MDC on the pool thread, then runs startProcInst.
	 */
	@Async("startProcInstExecutor")
	public Future<IBpmProcInst> startProcInstAsync(ContextBaseModelVo vo,ProcInstCmd procInstCmd, boolean force){
		IBpmProcInst instance = null;
		BpmAsyncUtil.increment(businessAsync,asyncRedissonManager,asyncConfig);
		try{
			ContextUtil.setContextVo(vo);
			if(TenantUtil.isTenantEnabled()){
				String dsAlias = TenantUtil.TenantSchemaUtil.getRealDsAlias(TenantContext.getCurrentTenantId(),TenantUtil.getProviderId());
				if(StringUtil.isNotBlank(dsAlias)){
					DbContextHolder.setDataSource(dsAlias,DbUtil.getCurDBtype());
					TenantContext.setTenantDsAlias(dsAlias);
				}
			}
			// The request attributes travel inside the command, so code that reads the current
			// request during the start sees the original request.
			RequestContextHolder.setRequestAttributes(procInstCmd.getServletRequestAttributes());
			LogUtil.setMDC(procInstCmd.getMDC());
			instance =  startProcInst(procInstCmd);
		}catch (Exception e){
			logger.error("异步启动异常:{}", e.getMessage(), e);
			// A failure is published as a START-stage error and is not rethrown. The Future then
			// holds null.
			BpmAsyncUtil.publishBpmInstError("bpmInst", procInstCmd, e, BpmnAsyncStatus.FAILURE,NodeStatus.START.getKey(),false, false);
		}finally{
			BpmAsyncUtil.decrement(businessAsync,asyncRedissonManager);
			DbContextHolder.clearDataSource();
			RequestContextHolder.resetRequestAttributes();
			RequestContext.clearHttpReqResponse();
			ContextUtil.cleanAll();
			ThreadContextUtil.cleanAll();
			TenantContext.clear();
			RequestLocal.remove();
			TransactionHelper.clearTransactionData();
			BpmnContextUtil.cleanAll();
		}
		// The Future carries the started instance, or null if the start failed.
		return new AsyncResult<>(instance);
	}

	/**
	 * 获得流程启动事件
	 * @param instance
	 * @param actionCmd
	 * @param aopType
	 * @return
	 */
	private ApplicationEvent getBpmStartEvent(BpmInstPo instance, ActionCmd actionCmd, AopType aopType){
		// The same BpmStartModel holds the instance, the command and the AOP phase, so PREV and
		// POST listeners get an identical payload that differs only in aopType.
		return new BpmStartEvent(new BpmStartModel(instance, actionCmd, aopType));
	}


	/**
	 * Finishes the tasks that were marked for skipping while the engine started this instance.
	 * These tasks are collected in the thread-bound BPMN context under the instance id.
	 */
	private void handlerSkipTask(BpmInstPo instance,String curUser){
		String instId=instance.getId();
		Set<IBpmTask> set = BpmnContextUtil.getByInstId(instId);
		if(BeanUtils.isEmpty(set)) return;
		// The entry is removed before the loop, so a later pass for the same instance on this
		// thread does not process these tasks again. The local set still holds them.
		BpmnContextUtil.clearTaskByInstId(instId);
		//设置了跳过的任务。
		Iterator<IBpmTask> it=set.iterator();
		while(it.hasNext()){
			IBpmTask task=it.next();
			// First evaluates the skip rules for the task as the current user, then reads the
			// outcome from the task's skip result.
			BpmUtil.setTaskSkip(task, curUser);

			if(task.getSkipResult().isSkipTask()){
				// Only tasks whose skip result says skip are finished. All other tasks stay open.
				BpmUtil.finishTask(task, curUser);
			}
		}
	}

	/**
	 * Recomputes the subject from the process definition and the command, writes it to the
	 * instance, and copies it to every task of that instance.
	 */
	private void saveSubject(BpmInstPo instance, ProcInstCmd procInstCmd) {
		IBpmProcDefine<IBpmProcExtendDefine> processDef = bpmDefineReader.getBpmProcDefine(instance.getProcDefId());
		String subject = bpmInstRepository.getSubject(processDef, procInstCmd, instance);

		instance.setSubject(subject);
		// The instance is updated here even when the caller has just created or updated it. This
		// second write carries the recomputed subject.
		this.bpmInst.update(instance);

		//针对更新事件。。
		bpmTaskRepository.setForUpdate();
		// The task lookup runs between setForUpdate and removeForUpdate, so only this one query is
		// affected by that repository mode.
		List<BpmTaskPo> listTasks = bpmTaskRepository.findByInstId(instance.getId());

		bpmTaskRepository.removeForUpdate();
		// Each task is updated one by one with the same subject. An instance with no tasks only
		// has its own subject updated.
		for(BpmTaskPo defaultBpmTask : listTasks) {
			defaultBpmTask.setSubject(subject);
			bpmTask.update(defaultBpmTask);
		}
	}

	/**
	 * Returns the stored instance for the command's instId if one exists. Otherwise it builds a
	 * new one from the definition the command resolves to. In both cases subject, form, creator,
	 * create time and status are then refreshed. The caller receives an unsaved object.
	 */
	private BpmInstPo getBpmInst(ProcInstCmd cmd, boolean isDraft) {
		IbpsProcInstCmd procInstCmd = (IbpsProcInstCmd) cmd;
		String instId = procInstCmd.getInstId();
		// The creator is the explicit start user if one is given, otherwise the current user.
		String curUser = StringUtil.isBlank(procInstCmd.getStartUser())? procInstCmd.getCurUser():procInstCmd.getStartUser();

		BpmInstPo inst = null;
		if (StringUtil.isNotBlank(instId)) {
			inst = this.bpmInstRepository.get(instId);
		}
		if (inst == null) {
			// Only reached for an instance that is not stored yet. The command decides which
			// definition is used.
			BpmDefinePo bpmDefinition =  BpmInstUtil.getDefByCmd(bpmDefineRepository, procInstCmd);

			inst = new BpmInstPo();

			if (StringUtil.isBlank(instId)) {
				inst.setId(UniqueIdUtil.getId());
			} else {
				// A supplied id with no stored row is kept as the new instance's id, but is
				// cleared from the command. Callers then treat the instance as new.
				procInstCmd.setInstId(null);
				inst.setId(instId);
			}

			inst.setTypeId(bpmDefinition.getTypeId());
			inst.setProcDefId(bpmDefinition.getDefId());
			inst.setProcDefKey(bpmDefinition.getDefKey());
			inst.setBpmnDefId(bpmDefinition.getBpmnDefId());
			inst.setProcDefName(bpmDefinition.getName());
			inst.setBizKey(procInstCmd.getBusinessKey());

			// "0" marks an instance that has no parent instance.
			inst.setParentInstId("0"); //默认值；

			// A definition whose test status is "run" yields a formal instance ("Y"). Any other
			// status yields a test instance ("N").
			if(bpmDefinition.getTestStatus().equals("run")){
				inst.setIsFormmal("Y");  //正式
			}
			else{
				inst.setIsFormmal("N");  //测试
			}
		}
		// The subject is recomputed for both new and stored instances, so a stored instance always
		// gets the current definition's subject rule applied.
		IBpmProcDefine<IBpmProcExtendDefine> processDef = this.bpmDefineReader.getBpmProcDefine(inst.getProcDefId());
		String subject = this.bpmInstRepository.getSubject(processDef, procInstCmd, inst);
		inst.setSubject(subject);

		BpmProcExtendDefine ext = (BpmProcExtendDefine) processDef.getBpmProcExtendDefine();
		// Form type and form key are set only when the definition has a global form. Otherwise the
		// instance keeps whatever form values it already had.
		if (BeanUtils.isNotEmpty(ext.getGlobalForm())) {
			inst.setFormType(ext.getGlobalForm().getType().value());
			inst.setFormKey(ext.getGlobalForm().getFormValue());
		}
		inst.setIsForbidden((short) 0);
		inst.setCreateBy(curUser);
		// A stored instance with no formal flag defaults to formal. New instances always have the
		// flag set above.
		if(StringUtil.isEmpty(inst.getIsFormmal())){
			inst.setIsFormmal("Y");
		}
		// Create time and status are overwritten even for a stored instance. The status becomes
		// draft or running depending on isDraft.
		inst.setCreateTime(new Date());
		inst.setStatus(isDraft ? ProcInstStatus.STATUS_DRAFT.getKey() : ProcInstStatus.STATUS_RUNNING.getKey());
		// Writes the resolved definition id and key back to the command, so that later steps read
		// the same definition the instance uses.
		procInstCmd.setProcDefId(inst.getProcDefId());
		procInstCmd.setFlowKey(inst.getProcDefKey());
		return inst;
	}
	/**
	 * Saves the command as a draft instance without starting the engine. It publishes only the
	 * PREV start event, then creates or updates the record, rewrites the subject on the instance
	 * and its tasks, and logs a SAVE_DRAFT operation.
	 */
	public IBpmProcInst saveDraft(ProcInstCmd procInstCmd) {
		if (BeanUtils.isEmpty(procInstCmd)) throw new BaseException(StateEnum.ERROR_BPMN_INSTANCE_COMMAND_OBJECT_EMPTY.getCode(),
				StateEnum.ERROR_BPMN_INSTANCE_COMMAND_OBJECT_EMPTY.getText());

		// With isDraft true, the instance comes back with draft status, the formal flag "N" and
		// engine instance id "0".
		BpmInstPo instance = this.getProcInst(procInstCmd, true);

		// 发布前置通知
		AppUtil.publishEvent(getBpmStartEvent(instance, procInstCmd, AopType.PREV));

		// Unlike in startProcInst, these variables are added after the PREV event and no engine
		// start follows.
		procInstCmd.addVariable("businessKey_", instance.getBizKey());
		procInstCmd.addVariable("subject_", instance.getSubject());
		procInstCmd.addVariable("instanceId_", instance.getId());
		procInstCmd.addVariable("processDefId_", instance.getProcDefId());
		procInstCmd.addVariable("flowKey_", instance.getProcDefKey());
		// The command's instId decides between create and update. getProcInst clears it when the
		// given id has no stored row, so that case is created.
		if (StringUtil.isEmpty(procInstCmd.getInstId()))
			this.bpmInst.create(instance);
		else
			this.bpmInst.update(instance);

		// 保存流程实例标题
		this.saveSubject(instance, procInstCmd);

		// The operator recorded is the current context user, not the command's user.
		BpmOperUtil.saveInstLog(BpmOperTypeEnum.SAVE_DRAFT, ContextUtil.getCurrentUserId(), "",instance);
		return instance;
	}

	/**
	 * Background variant of saveDraft, with the same per-thread setup and cleanup as
	 * startProcInstAsync.
	 */
	@Async("startProcInstExecutor")
	public Future<IBpmProcInst> saveDraftAsync(ContextBaseModelVo vo,ProcInstCmd procInstCmd, boolean force){
		IBpmProcInst instance = null;
		BpmAsyncUtil.increment(businessAsync,asyncRedissonManager,asyncConfig);
		try{
			ContextUtil.setContextVo(vo);
			if(TenantUtil.isTenantEnabled()){
				String dsAlias = TenantUtil.TenantSchemaUtil.getRealDsAlias(TenantContext.getCurrentTenantId(),TenantUtil.getProviderId());
				if(StringUtil.isNotBlank(dsAlias)){
					DbContextHolder.setDataSource(dsAlias,DbUtil.getCurDBtype());
					TenantContext.setTenantDsAlias(dsAlias);
				}
			}
			RequestContextHolder.setRequestAttributes(procInstCmd.getServletRequestAttributes());
			LogUtil.setMDC(procInstCmd.getMDC());
			instance =  saveDraft(procInstCmd);
			// This return in try still runs the finally cleanup before the Future is handed back.
			return new AsyncResult<>(instance);
		}catch (Exception e){
			// A failure is published as a SAVE_DRAFT-stage error and is not logged here. Execution
			// then continues to the final return with a null instance.
			BpmAsyncUtil.publishBpmInstError("bpmInst", procInstCmd, e, BpmnAsyncStatus.FAILURE,NodeStatus.SAVE_DRAFT.getKey(),false, false);
		}finally{
			BpmAsyncUtil.decrement(businessAsync,asyncRedissonManager);
			DbContextHolder.clearDataSource();
			RequestContextHolder.resetRequestAttributes();
			RequestContext.clearHttpReqResponse();
			ContextUtil.cleanAll();
			ThreadContextUtil.cleanAll();
			TenantContext.clear();
			RequestLocal.remove();
			TransactionHelper.clearTransactionData();
			BpmnContextUtil.cleanAll();
		}
		return new AsyncResult<>(instance);
	}

	/**
	 * Draft counterpart of getBpmInst. The creator is always the current user, no form fields or
	 * forbidden flag are set, and a new instance that is not formal gets no formal flag unless
	 * isDraft sets "N" below.
	 */
	private BpmInstPo getProcInst(ProcInstCmd cmd, boolean isDraft) {
		IbpsProcInstCmd processInstCmd = (IbpsProcInstCmd) cmd;
		String instId = processInstCmd.getInstId();
		String curUser = processInstCmd.getCurUser();

		BpmInstPo instance = null;
		if (StringUtil.isNotEmpty(instId)) {
			instance = this.bpmInstRepository.get(instId);
		}
		if (instance == null) {
			BpmDefinePo bpmDefinition =  BpmInstUtil.getDefByCmd(bpmDefineRepository, processInstCmd);

			instance = new BpmInstPo();
			if (StringUtil.isEmpty(instId)) {
				instance.setId(UniqueIdUtil.getId());
			} else {
				// As in getBpmInst, a supplied id with no stored row is kept for the new instance
				// and cleared from the command.
				processInstCmd.setInstId(null);
				instance.setId(instId);
			}

			instance.setTypeId(bpmDefinition.getTypeId());
			instance.setProcDefId(bpmDefinition.getDefId());
			instance.setProcDefKey(bpmDefinition.getDefKey());
			instance.setBpmnDefId(bpmDefinition.getBpmnDefId());
			instance.setProcDefName(bpmDefinition.getName());
			instance.setBizKey(processInstCmd.getBusinessKey());

			instance.setParentInstId("0");

			// 标识是测试流程还是正式流程：Y-正式，N-测试
			if(bpmDefinition.getTestStatus().equals("run")){
				instance.setIsFormmal("Y");
			}

		}
		// 设置流程实例标题
		IBpmProcDefine<IBpmProcExtendDefine> processDef = this.bpmDefineReader.getBpmProcDefine(instance.getProcDefId());
		String subject = this.bpmInstRepository.getSubject(processDef, processInstCmd, instance);
		instance.setSubject(subject);

		instance.setCreateBy(curUser);

		instance.setCreateTime(new Date());

		if (isDraft) {
			instance.setStatus(ProcInstStatus.STATUS_DRAFT.getKey());

			// A draft is always marked as a test instance, and its engine instance id is set to
			// "0" because no engine instance exists yet.
			instance.setIsFormmal("N");
			instance.setBpmnInstId("0");
		} else {
			instance.setStatus(ProcInstStatus.STATUS_RUNNING.getKey());
		}
		processInstCmd.setProcDefId(instance.getProcDefId());
		processInstCmd.setFlowKey(instance.getProcDefKey());
		return instance;
	}

	/**
	 * Copies the records into a new list typed as the interface. A null or empty input gives an
	 * empty, modifiable list.
	 */
	private List<IBpmProcInst> trans(List<BpmInstPo> instList) {
		List<IBpmProcInst> result = new ArrayList<IBpmProcInst>();
		if (BeanUtils.isNotEmpty(instList)) {
			for (BpmInstPo po : instList) {
				result.add(po);
			}
		}
		return result;
	}

	public List<IBpmProcInst> getProcInstByUser(String userId) {
		// An empty user id returns an immutable empty list without querying.
		if (StringUtil.isEmpty(userId)) return Collections.emptyList();
		List<BpmInstPo> instList = bpmInstRepository.findByUserId(userId);
		return trans(instList);
	}

	public List<IBpmProcInst> getProcInstByUser(String userId, Page page) {
		if (StringUtil.isEmpty(userId)) return Collections.emptyList();
		// The paged and filtered overloads return only what the repository query yields for that
		// page or filter.
		List<BpmInstPo> instList = bpmInstRepository.queryByUserId(userId, page);
		return trans(instList);
	}

	public List<IBpmProcInst> getProcInstByUser(String userId, QueryFilter queryFilter) {
		if (StringUtil.isEmpty(userId)) return Collections.emptyList();
		List<BpmInstPo> instList = bpmInstRepository.queryByUserId(userId, queryFilter);
		return trans(instList);
	}

	/**
	 * Returns instances in which the user takes part, using the attend queries instead of the user
	 * queries above.
	 */
	public List<IBpmProcInst> getAttendProcInstByUserId(String userId) {
		if (StringUtil.isEmpty(userId)) return Collections.emptyList();
		List<BpmInstPo> instList = bpmInstRepository.findByAttendUserId(userId);
		return trans(instList);
	}

	public List<IBpmProcInst> getAttendProcInstByUser(String userId, Page page) {
		if (StringUtil.isEmpty(userId)) return Collections.emptyList();
		List<BpmInstPo> instList = bpmInstRepository.queryByAttendUserId(userId, page);
		return trans(instList);
	}

	public List<IBpmProcInst> getAttendProcInstByUser(String userId, QueryFilter queryFilter) {
		if (StringUtil.isEmpty(userId)) return Collections.emptyList();
		List<BpmInstPo> instList = bpmInstRepository.queryByAttendUserId(userId, queryFilter);
		return trans(instList);
	}

	public List<IBpmProcInst> getDraftByUser(String userId, QueryFilter queryFilter) {
		if (StringUtil.isEmpty(userId)) return Collections.emptyList();
		List<BpmInstPo> instList = bpmInstRepository.queryDrafts(userId, queryFilter);
		return trans(instList);
	}

	/**
	 * The filter is passed straight to the repository query without any checks.
	 */
	public List<IBpmProcInst> getAll(QueryFilter queryFilter) {

		List<BpmInstPo> instList = bpmInstRepository.query(queryFilter);
		return trans(instList);
	}

	/**
	 * Removes the runtime record and the history record with the same id. Returns true whenever
	 * neither removal throws.
	 */
	public boolean delProcInst(String processInstId) {
		if (StringUtil.isEmpty(processInstId)) {
			throw new BaseException(StateEnum.ERROR_BPMN_INST_ID.getCode(), StateEnum.ERROR_BPMN_INST_ID.getText());
		}
		bpmInst.remove(processInstId);
		bpmInstHis.remove(processInstId);

		return true;
	}
	/**
	 * Suspends both at engine level and in the records, with no cause text.
	 */
	@Override
	public boolean suspendProcInst(String taskId , String bpmnInstanceId) {
		return this.suspendProcInst(taskId,bpmnInstanceId,false,"");
	}
	/**
	 * Runs a single suspend on the handleBpmTaskExecutor pool and reports its progress through
	 * BpmAsyncUtil messages for this task id.
	 */
	@Async("handleBpmTaskExecutor")
	public Future<Void> suspendProcInstAsync(String optIp,ContextBaseModelVo vo,String taskId , String bpmnInstanceId, boolean force) {
		// The counter is used only when queueing is off. The matching check in finally keeps
		// increment and decrement paired.
		if (!asyncConfig.getQueue()) {
			BpmAsyncUtil.increment(businessAsync, asyncRedissonManager, asyncConfig);
		}
		try {
			ContextUtil.setContextVo(vo);
			if (TenantUtil.isTenantEnabled()) {
				String dsAlias = TenantUtil.TenantSchemaUtil.getRealDsAlias(TenantContext.getCurrentTenantId(), TenantUtil.getProviderId());
				if (StringUtil.isNotBlank(dsAlias)) {
					DbContextHolder.setDataSource(dsAlias, DbUtil.getCurDBtype());
					TenantContext.setTenantDsAlias(dsAlias);
				}
			}
			// With queueing off, the suspend runs now, bracketed by running and successful
			// messages.
			if (!asyncConfig.getQueue()) {
				BpmAsyncUtil.publishTaskSuspendOrRecoverRunning(vo, Lists.newArrayList(taskId), ActionType.SUSPEND.getKey(), optIp);
				suspendProcInst(taskId, bpmnInstanceId, false, "");
				BpmAsyncUtil.publishTaskSuspendOrRecoverSuccessful(vo, Lists.newArrayList(taskId), ActionType.SUSPEND.getKey(), optIp,delete);
			} else if (force) {
				BpmAsyncUtil.publishTaskSuspendOrRecoverRunning(vo, Lists.newArrayList(taskId), ActionType.SUSPEND.getKey(), optIp);
				suspendProcInst(taskId, bpmnInstanceId, false, "");
				BpmAsyncUtil.publishTaskSuspendOrRecoverSuccessful(vo, Lists.newArrayList(taskId), ActionType.SUSPEND.getKey(), optIp,delete);
			} else {
				BpmAsyncUtil.publishTaskSuspendOrRecoverWaiting(vo, Lists.newArrayList(taskId), ActionType.SUSPEND.getKey(), optIp);
			}
		} catch (Exception e) {
			logger.error("{}", e.getMessage(), e);
			// Any failure is logged and published as a SUSPEND failure for this task id. The
			// Future still completes normally.
			BpmAsyncUtil.publishBpmTaskErrorByTaskId("task", ActionType.SUSPEND.getKey(), taskId, e, BpmnAsyncStatus.FAILURE,false, optIp,false,false);
		}finally {
			if (!asyncConfig.getQueue()) {
				BpmAsyncUtil.decrement(businessAsync, asyncRedissonManager);
			}
			DbContextHolder.clearDataSource();
			RequestContextHolder.resetRequestAttributes();
			RequestContext.clearHttpReqResponse();
			ContextUtil.cleanAll();
			ThreadContextUtil.cleanAll();
			TenantContext.clear();
			RequestLocal.remove();
			TransactionHelper.clearTransactionData();
			BpmnContextUtil.cleanAll();
		}
		return new AsyncResult<>(null);
	}

	/**
	 * Resumes both at engine level and in the records, with no cause text.
	 */
	@Override
	public boolean recoverProcInst(String taskId , String bpmnInstanceId) {
		return this.recoverProcInst(taskId,bpmnInstanceId,false,"");
	}

	/**
	 * Resume counterpart of suspendProcInstAsync, with the same queue, force and counter handling,
	 * using RECOVER messages.
	 */
	@Async("handleBpmTaskExecutor")
	public Future<Void> recoverProcInstAsync(String optIp,ContextBaseModelVo vo,String taskId , String bpmnInstanceId,boolean force) {
		if (!asyncConfig.getQueue()) {
			BpmAsyncUtil.increment(businessAsync, asyncRedissonManager, asyncConfig);
		}
		try {
			ContextUtil.setContextVo(vo);
			if (TenantUtil.isTenantEnabled()) {
				String dsAlias = TenantUtil.TenantSchemaUtil.getRealDsAlias(TenantContext.getCurrentTenantId(), TenantUtil.getProviderId());
				if (StringUtil.isNotBlank(dsAlias)) {
					DbContextHolder.setDataSource(dsAlias, DbUtil.getCurDBtype());
					TenantContext.setTenantDsAlias(dsAlias);
				}
			}
			if (!asyncConfig.getQueue()) {
				BpmAsyncUtil.publishTaskSuspendOrRecoverRunning(vo, Lists.newArrayList(taskId), ActionType.RECOVER.getKey(), optIp);
				recoverProcInst(taskId, bpmnInstanceId, false, "");
				BpmAsyncUtil.publishTaskSuspendOrRecoverSuccessful(vo, Lists.newArrayList(taskId), ActionType.RECOVER.getKey(), optIp, delete);
			} else if (force) {
				BpmAsyncUtil.publishTaskSuspendOrRecoverRunning(vo, Lists.newArrayList(taskId), ActionType.RECOVER.getKey(), optIp);
				recoverProcInst(taskId, bpmnInstanceId, false, "");
				BpmAsyncUtil.publishTaskSuspendOrRecoverSuccessful(vo, Lists.newArrayList(taskId), ActionType.RECOVER.getKey(), optIp, delete);
			} else {
				BpmAsyncUtil.publishTaskSuspendOrRecoverWaiting(vo, Lists.newArrayList(taskId), ActionType.RECOVER.getKey(), optIp);
			}
		} catch (Exception e) {
			logger.error("{}", e.getMessage(), e);
			BpmAsyncUtil.publishBpmTaskErrorByTaskId("task", ActionType.RECOVER.getKey(), taskId, e, BpmnAsyncStatus.FAILURE,false, optIp,false,false);
		}finally {
			if (!asyncConfig.getQueue()) {
				BpmAsyncUtil.decrement(businessAsync, asyncRedissonManager);
			}
			DbContextHolder.clearDataSource();
			RequestContextHolder.resetRequestAttributes();
			RequestContext.clearHttpReqResponse();
			ContextUtil.cleanAll();
			ThreadContextUtil.cleanAll();
			TenantContext.clear();
			RequestLocal.remove();
			TransactionHelper.clearTransactionData();
			BpmnContextUtil.cleanAll();
		}
		return new AsyncResult<>(null);
	}

	/**
	 * With already true, the engine instance is taken as suspended already and only the stored
	 * statuses are changed. Otherwise the engine is suspended first. The instance, its tasks and
	 * the business-data task status are then updated, all keyed by the engine instance id.
	 */
	@Override
	public boolean suspendProcInst(String taskId , String bpmnInstanceId,boolean already,String cause) {
		if (StringUtil.isEmpty(bpmnInstanceId)) {
			throw new BaseException(StateEnum.ERROR_BPMN_INST_ID.getCode(), StateEnum.ERROR_BPMN_INST_ID.getText());
		}
		if(!already){
			this.natProInstService.suspendProcInstById(bpmnInstanceId);
		}
		// The same cause text and current user id are written to the instance and to its tasks.
		this.bpmInst.updateStatusByBpmnInstanceId(bpmnInstanceId, ProcInstStatus.STATUS_SUSPEND.getKey(), this.context.getCurrentUserId(),cause);
		this.bpmTask.updateStatusByBpmnInstanceId(bpmnInstanceId, BpmTaskPo.SUSPEND, this.context.getCurrentUserId(),cause);   //手动更新
		this.bpmActionService.updateTaskDataOfInstStatusByBpmInstId(bpmnInstanceId, ProcInstStatus.STATUS_SUSPEND.getKey());    //同步更新业务数据中业务任务的实例状态
		return true;
	}

	/**
	 * With already true, the engine instance is taken as active already. Otherwise it is activated
	 * first. The instance goes back to running, its tasks to unsuspended, and the business-data
	 * task status follows.
	 */
	@Override
	public boolean recoverProcInst(String taskId , String bpmnInstanceId,boolean already,String cause) {
		if (StringUtil.isEmpty(bpmnInstanceId)) {
			throw new BaseException(StateEnum.ERROR_BPMN_INST_ID.getCode(), StateEnum.ERROR_BPMN_INST_ID.getText());
		}
		if(!already){
			this.natProInstService.activateProcInstById(bpmnInstanceId);
		}
		this.bpmInst.updateStatusByBpmnInstanceId(bpmnInstanceId, ProcInstStatus.STATUS_RUNNING.getKey(), this.context.getCurrentUserId(),cause);
		this.bpmTask.updateStatusByBpmnInstanceId(bpmnInstanceId, BpmTaskPo.UNSUSPEND, this.context.getCurrentUserId(),cause);   //手动更新
		this.bpmActionService.updateTaskDataOfInstStatusByBpmInstId(bpmnInstanceId, ProcInstStatus.STATUS_RUNNING.getKey());    //同步更新业务数据中业务任务的实例状态
		return true;
	}

	/**
	 * Splits the comma-separated task ids and suspends them through the executor. Failures come
	 * back as one exception, so true means every task was suspended.
	 */
	@Override
	public boolean batchSuspendProcInst(String taskIds,boolean force, String optIp) {
		if(StringUtil.isEmpty(taskIds)){
			throw new BaseException(StateEnum.ERROR_BPMN_ID_EMPTY_INSTANCE_HANGS_TASK.getCode(),
					StateEnum.ERROR_BPMN_ID_EMPTY_INSTANCE_HANGS_TASK.getText());
		}
		String[] ids = StringUtil.split(taskIds, ",");
		suspendProcInstExecutor(ids, force, optIp);
		return true;
	}
	/**
	 * Runs the batch suspend on the handleBpmTaskExecutor pool. The counter is not touched here.
	 * It is handed to each runner instead.
	 */
	@Async("handleBpmTaskExecutor")
	public Future<Void> batchSuspendProcInstAsync(String optIp,ContextBaseModelVo vo,String taskIds,boolean force) {
		try {
			ContextUtil.setContextVo(vo);
			if (TenantUtil.isTenantEnabled()) {
				String dsAlias = TenantUtil.TenantSchemaUtil.getRealDsAlias(TenantContext.getCurrentTenantId(), TenantUtil.getProviderId());
				if (StringUtil.isNotBlank(dsAlias)) {
					DbContextHolder.setDataSource(dsAlias, DbUtil.getCurDBtype());
					TenantContext.setTenantDsAlias(dsAlias);
				}
			}
			if (StringUtil.isEmpty(taskIds)) {
				throw new BaseException(StateEnum.ERROR_BPMN_ID_EMPTY_INSTANCE_HANGS_TASK.getCode(),
						StateEnum.ERROR_BPMN_ID_EMPTY_INSTANCE_HANGS_TASK.getText());
			}
			String[] ids = StringUtil.split(taskIds, ",");
			suspendProcInstExecutor(ids, force, optIp);
		} catch (Exception e) {
			logger.error("{}", e.getMessage(), e);
			// An error that carries the executor's aggregated SUSPEND code is not published again
			// here. Any other error, such as empty ids, is published for all the given task ids.
			Pair<Integer, String> pair = ExceptionUtil.analysisCauseWithState(e);
			if (StateEnum.ERROR_BPMN_INST_SUSPEND_PROC_EXECUTOR.getCode() != pair.getFirst()) {
				BpmAsyncUtil.publishBpmTaskErrorByTaskIds("task", ActionType.SUSPEND.getKey(), taskIds, e, BpmnAsyncStatus.FAILURE,null,false, optIp,false,false);
			}
		}finally{
			DbContextHolder.clearDataSource();
			RequestContextHolder.resetRequestAttributes();
			RequestContext.clearHttpReqResponse();
			ContextUtil.cleanAll();
			ThreadContextUtil.cleanAll();
			TenantContext.clear();
			RequestLocal.remove();
			TransactionHelper.clearTransactionData();
			BpmnContextUtil.cleanAll();
		}
		return new AsyncResult<>(null);
	}

	/**
	 * Suspends the given tasks in parallel. Tasks that belong to a sub-process, sign, parallel or
	 * inclusive gateway, or call-activity group are kept out of the per-task runners. Their
	 * messages collect in errorJoiner, and all task failures are thrown together as one exception.
	 */
	private void suspendProcInstExecutor(String[] ids,boolean force, String optIp) {
		if(BeanUtils.isEmpty(ids)) return;
		ExecutorService executorService = null;
		MultiTaskExecutor executor = null;
		// The empty delimiter means the collected messages are joined with nothing in between.
		StringJoiner errorJoiner = new StringJoiner("");
		try {

			String name = "suspendProcInst";
			// The pool gets one thread for every given id, so all runners can run at the same
			// time.
			executorService = MultiTaskExcutorUtil.getDefaultExcutorService(ids.length);
			executor = new MultiTaskExecutor(name,executorService);
			// The context, request attributes and MDC are captured on the calling thread because
			// the runners execute on pool threads that do not share them.
			ContextBaseModelVo contextVo = ContextUtil.getContextVo();
			RequestAttributes requestAttributes = RequestContextHolder.getRequestAttributes();
			Map<String, String> mdcMap = LogUtil.getMDC();
			//@childprocess
			Map<String,List<String>> subProccessTaskSet = new LinkedHashMap<>();
			// Each validator fills its group map and may add messages to errorJoiner. The sign and
			// gateway checks also receive the sub-process map, so that earlier grouping is visible
			// to them.
			BpmUtil.batchSubProccesValid(batchType,subProccessTaskSet,ids,errorJoiner);

			//@sign
			Map<String,List<String>> signTaskSet = new LinkedHashMap<>();
			BpmUtil.batchSignValid(batchType,signTaskSet,ids,errorJoiner,subProccessTaskSet);

			//@parallelGateway inclusiveGateway
			Map<String,List<String>> parallelOrInclusiveGatewayTaskSet = new LinkedHashMap<>();
			BpmUtil.batchParallelOrInclusiveGatewayValid(batchType,parallelOrInclusiveGatewayTaskSet,ids,errorJoiner,subProccessTaskSet);

			//校验callActivity
			Map<String, List<String>> callActivityTaskSet = new LinkedHashMap<>();
			BpmUtil.batchCallActivityValid(batchType,callActivityTaskSet,ids,errorJoiner);

			boolean hasTask = false;
			// Example in "merge" mode: with ids a, b and c, where b and c form one sign group, a
			// runs as a single-task runner and [b, c] runs as one group runner.
			for(String taskId:ids) {
				if(BpmUtil.isBatchSubProcces(subProccessTaskSet,taskId) || BpmUtil.isBatchSign(signTaskSet,taskId) || BpmUtil.isBatchParallelOrInclusiveGateway(parallelOrInclusiveGatewayTaskSet,taskId)
						||BpmUtil.isBatchCallActivity(callActivityTaskSet,taskId)){
					continue;
				}
				hasTask = true;
				// Each single-task runner is keyed by its task id and receives the captured
				// context together with the force and delete flags.
				executor.addTask(taskId,new ProccessSuspendTaskRunner(this,contextVo,requestAttributes,mdcMap,taskId,asyncRedissonManager,asyncConfig,businessAsync, force,delete, optIp), new BpmFunctionCleaner());
			}
			if ("merge".equals(batchType)){
				Set<Map.Entry<String, List<String>>> subProccessEntries = subProccessTaskSet.entrySet();
				Iterator<Map.Entry<String, List<String>>> subProccessIt = subProccessEntries.iterator();
				while (subProccessIt.hasNext()){
					hasTask = true;
					List<String> values = subProccessIt.next().getValue();
					// A group runner is keyed by its list's toString, for example "[b, c]". The
					// result map therefore reports failures under that text.
					executor.addTask(values.toString(),new ProccessSuspendTasksRunner(this,contextVo,requestAttributes,mdcMap,values,asyncRedissonManager,asyncConfig,businessAsync, force,delete,optIp), new BpmFunctionCleaner());
				}

				Set<Map.Entry<String, List<String>>> signEntries = signTaskSet.entrySet();
				Iterator<Map.Entry<String, List<String>>> signIt = signEntries.iterator();
				while (signIt.hasNext()){
					hasTask = true;
					List<String> values = signIt.next().getValue();
					executor.addTask(values.toString(),new ProccessSuspendTasksRunner(this,contextVo,requestAttributes,mdcMap,values,asyncRedissonManager,asyncConfig,businessAsync, force,delete,optIp), new BpmFunctionCleaner());
				}

				Set<Map.Entry<String, List<String>>> gatewayEntries = parallelOrInclusiveGatewayTaskSet.entrySet();
				Iterator<Map.Entry<String, List<String>>> gatewayIt = gatewayEntries.iterator();
				while (gatewayIt.hasNext()){
					hasTask = true;
					List<String> values = gatewayIt.next().getValue();
					executor.addTask(values.toString(),new ProccessSuspendTasksRunner(this,contextVo,requestAttributes,mdcMap,values,asyncRedissonManager,asyncConfig,businessAsync, force,delete,optIp), new BpmFunctionCleaner());
				}

				Set<Map.Entry<String, List<String>>> callActEntries = callActivityTaskSet.entrySet();
				Iterator<Map.Entry<String, List<String>>> callActIt = callActEntries.iterator();
				while (callActIt.hasNext()){
					hasTask = true;
					List<String> values = callActIt.next().getValue();
					executor.addTask(values.toString(),new ProccessSuspendTasksRunner(this,contextVo,requestAttributes,mdcMap,values,asyncRedissonManager,asyncConfig,businessAsync, force,delete,optIp), new BpmFunctionCleaner());
				}
			}

			// The executor is started only if something was queued. Validation messages are still
			// thrown below even when no task ran.
			if (hasTask) {
				executor.start();
				executor.waitForTasks();
				Map<String, Exception> results = executor.getResults();
				if (logger.isDebugEnabled()) {
					logger.debug("executor results => {}", results);
				}
				results.forEach((k, v) -> {
					if (null != v) {
						logger.error("{}", v.getMessage(), v);
						// Failure text comes from ExceptionUtil.analysisCause and not from the raw
						// message, so the joined error shows the analysed causes.
						errorJoiner.add(ExceptionUtil.analysisCause(v));
					}
				});
			}
			// The error code marks the exception as this executor's aggregate, which
			// batchSuspendProcInstAsync uses to avoid publishing it twice.
			if(errorJoiner.length() > 0){
				throw new NotRequiredI18nException(StateEnum.ERROR_BPMN_INST_SUSPEND_PROC_EXECUTOR.getCode(), errorJoiner.toString());
			}
		} catch (Exception e) {
			throw e;
		}finally{
			executor = null;
			executorService = null;
		}
	}
	/**
	 * Suspends the instance that owns a task. It fails on a missing task, on an instance already
	 * suspended, and on a task without an engine instance id.
	 */
	@Override
	public void suspendProcInstInner(String taskId) {
		BpmTaskPo task = bpmTaskRepository.get(taskId);
		if(BeanUtils.isEmpty(task)){
			throw new BaseException(StateEnum.ERROR_BPMN_INSTANCE_SUSPEND_FAILED_TASK_EMPTY.getCode(),
					StateEnum.ERROR_BPMN_INSTANCE_SUSPEND_FAILED_TASK_EMPTY.getText());
		}
		String procInstId = task.getProcInstId(); //流程实例ID
		BpmInstPo instPo = bpmInstRepository.get(procInstId);
		// If no instance record is found for the task, this check passes and the suspend goes
		// ahead using the task's engine instance id.
		if(BeanUtils.isNotEmpty(instPo) && ProcInstStatus.STATUS_SUSPEND.getKey().equals(instPo.getStatus())){
			//重复挂起实例
			throw new BaseException(StateEnum.ERROR_BPMN_INSTANCE_SUSPEND_FAILED_SECOND.getCode(),
					String.format(StateEnum.ERROR_BPMN_INSTANCE_SUSPEND_FAILED_SECOND.getText(), task.getSubject()),
					task.getSubject());
		}

		String bpmnInstId = task.getBpmnInstId();
		if (StringUtil.isEmpty(bpmnInstId)) {
			throw new BaseException(StateEnum.ERROR_BPMN_INST_ID.getCode(), StateEnum.ERROR_BPMN_INST_ID.getText());
		}
		// Any exception from the suspend is replaced by a fixed SUSPEND_FAILED error. Its message
		// is the fixed text, not the caught exception's message.
		try{
			suspendProcInst(taskId,bpmnInstId);
		}catch(Exception e){
			//挂起实例异常
			throw new BaseException(StateEnum.ERROR_BPMN_INSTANCE_SUSPEND_FAILED.getCode(),
					StateEnum.ERROR_BPMN_INSTANCE_SUSPEND_FAILED.getText());
		}
	}

	/**
	 * Resume counterpart of batchSuspendProcInst. A blank id string is rejected here, not only an
	 * empty one.
	 */
	@Override
	public boolean batchRecoverProcInst(String taskIds, boolean force, String optIp) {
		if(StringUtil.isBlank(taskIds)){
			throw new BaseException(StateEnum.ERROR_BPMN_ID_EMPTY_INSTANCE_RECOVERY_TASK.getCode(),
					StateEnum.ERROR_BPMN_ID_EMPTY_INSTANCE_RECOVERY_TASK.getText());
		}
		String[] ids = StringUtil.split(taskIds, ",");
		recoverProcInstExecutor(ids,force, optIp);
		return true;
	}

	/**
	 * Runs the batch resume on the handleBpmTaskExecutor pool, with the same context setup and
	 * cleanup as batchSuspendProcInstAsync.
	 */
	@Async("handleBpmTaskExecutor")
	public Future<Void> batchRecoverProcInstAsync(String optIp,ContextBaseModelVo vo,String taskIds, boolean force) {
		try {
			ContextUtil.setContextVo(vo);
			if (TenantUtil.isTenantEnabled()) {
				String dsAlias = TenantUtil.TenantSchemaUtil.getRealDsAlias(TenantContext.getCurrentTenantId(), TenantUtil.getProviderId());
				if (StringUtil.isNotBlank(dsAlias)) {
					DbContextHolder.setDataSource(dsAlias, DbUtil.getCurDBtype());
					TenantContext.setTenantDsAlias(dsAlias);
				}
			}
			if (StringUtil.isEmpty(taskIds)) {
				throw new BaseException(StateEnum.ERROR_BPMN_ID_EMPTY_INSTANCE_RECOVERY_TASK.getCode(),
						StateEnum.ERROR_BPMN_ID_EMPTY_INSTANCE_RECOVERY_TASK.getText());
			}
			String[] ids = StringUtil.split(taskIds, ",");
			recoverProcInstExecutor(ids, force, optIp);
		} catch (Exception e) {
			logger.error("{}", e.getMessage(), e);
			// Errors carrying the executor's aggregated RECOVER code are not published again. All
			// other errors are published for every given task id.
			Pair<Integer, String> pair = ExceptionUtil.analysisCauseWithState(e);
			if (StateEnum.ERROR_BPMN_INST_RECOVER_PROC_EXECUTOR.getCode() != pair.getFirst()) {
				BpmAsyncUtil.publishBpmTaskErrorByTaskIds("task", ActionType.RECOVER.getKey(), taskIds, e, BpmnAsyncStatus.FAILURE, null, false, optIp, false, false);
			}
		} finally {
			DbContextHolder.clearDataSource();
			RequestContextHolder.resetRequestAttributes();
			RequestContext.clearHttpReqResponse();
			ContextUtil.cleanAll();
			ThreadContextUtil.cleanAll();
			TenantContext.clear();
			RequestLocal.remove();
			TransactionHelper.clearTransactionData();
			BpmnContextUtil.cleanAll();
		}
		return new AsyncResult<>(null);
	}

	/**
	 * Resume counterpart of suspendProcInstExecutor, with the same grouping, merge handling and
	 * error aggregation, using recover runners.
	 */
	private void recoverProcInstExecutor(String[] ids, boolean force, String optIp) {
		if(BeanUtils.isEmpty(ids)) return;
		ExecutorService executorService = null;
		MultiTaskExecutor executor = null;
		StringJoiner errorJoiner = new StringJoiner("");
		try {

			String name = "recoverProcInst";
			// One pool thread for every given id, as in the suspend executor.
			executorService = MultiTaskExcutorUtil.getDefaultExcutorService(ids.length);
			executor = new MultiTaskExecutor(name,executorService);
			ContextBaseModelVo contextVo = ContextUtil.getContextVo();
			RequestAttributes requestAttributes = RequestContextHolder.getRequestAttributes();
			Map<String, String> mdcMap = LogUtil.getMDC();
			//@childprocess
			Map<String,List<String>> subProccessTaskSet = new LinkedHashMap<>();
			BpmUtil.batchSubProccesValid(batchType,subProccessTaskSet,ids,errorJoiner);

			//@sign
			Map<String, List<String>> signTaskSet = new LinkedHashMap<>();
			BpmUtil.batchSignValid(batchType,signTaskSet,ids,errorJoiner,subProccessTaskSet);

			//@parallelGateway inclusiveGateway
			Map<String,List<String>> parallelOrInclusiveGatewayTaskSet = new LinkedHashMap<>();
			BpmUtil.batchParallelOrInclusiveGatewayValid(batchType,parallelOrInclusiveGatewayTaskSet,ids,errorJoiner,subProccessTaskSet);

			//校验callActivity
			Map<String, List<String>> callActivityTaskSet = new LinkedHashMap<>();
			BpmUtil.batchCallActivityValid(batchType,callActivityTaskSet,ids,errorJoiner);

			boolean hasTask = false;
			for(String taskId:ids) {
				if(BpmUtil.isBatchSubProcces(subProccessTaskSet,taskId) || BpmUtil.isBatchSign(signTaskSet,taskId) || BpmUtil.isBatchParallelOrInclusiveGateway(parallelOrInclusiveGatewayTaskSet,taskId)
						|| BpmUtil.isBatchCallActivity(callActivityTaskSet,taskId)){
					continue;
				}
				hasTask = true;
				executor.addTask(taskId,new ProccessTaskRecoverRunner(this,contextVo,requestAttributes,mdcMap,taskId,asyncRedissonManager,asyncConfig,businessAsync, force,delete, optIp), new BpmFunctionCleaner());
			}
			if ("merge".equals(batchType)){
				Set<Map.Entry<String, List<String>>> subProccessEntries = subProccessTaskSet.entrySet();
				Iterator<Map.Entry<String, List<String>>> subProccessIt = subProccessEntries.iterator();
				while (subProccessIt.hasNext()){
					hasTask = true;
					List<String> values = subProccessIt.next().getValue();
					executor.addTask(values.toString(),new ProccessTasksRecoverRunner(this,contextVo,requestAttributes,mdcMap,values,asyncRedissonManager,asyncConfig,businessAsync, force,delete,optIp), new BpmFunctionCleaner());
				}

				Set<Map.Entry<String, List<String>>> signEntries = signTaskSet.entrySet();
				Iterator<Map.Entry<String, List<String>>> signIt = signEntries.iterator();
				while (signIt.hasNext()){
					hasTask = true;
					List<String> values = signIt.next().getValue();
					executor.addTask(values.toString(),new ProccessTasksRecoverRunner(this,contextVo,requestAttributes,mdcMap,values,asyncRedissonManager,asyncConfig,businessAsync, force,delete,optIp), new BpmFunctionCleaner());
				}

				Set<Map.Entry<String, List<String>>> gatewayEntries = parallelOrInclusiveGatewayTaskSet.entrySet();
				Iterator<Map.Entry<String, List<String>>> gatewayIt = gatewayEntries.iterator();
				while (gatewayIt.hasNext()){
					hasTask = true;
					List<String> values = gatewayIt.next().getValue();
					executor.addTask(values.toString(),new ProccessTasksRecoverRunner(this,contextVo,requestAttributes,mdcMap,values,asyncRedissonManager,asyncConfig,businessAsync, force,delete,optIp), new BpmFunctionCleaner());
				}

				Set<Map.Entry<String, List<String>>> callActEntries = callActivityTaskSet.entrySet();
				Iterator<Map.Entry<String, List<String>>> callActIt = callActEntries.iterator();
				while (callActIt.hasNext()){
					hasTask = true;
					List<String> values = callActIt.next().getValue();
					executor.addTask(values.toString(),new ProccessTasksRecoverRunner(this,contextVo,requestAttributes,mdcMap,values,asyncRedissonManager,asyncConfig,businessAsync, force,delete,optIp), new BpmFunctionCleaner());
				}
			}

			// Only queued work starts the executor. Validator messages alone still lead to the
			// aggregated exception below.
			if (hasTask) {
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
			if(errorJoiner.length() > 0){
				// Uses the RECOVER executor code, which batchRecoverProcInstAsync checks to avoid
				// publishing this error twice.
				throw new NotRequiredI18nException(StateEnum.ERROR_BPMN_INST_RECOVER_PROC_EXECUTOR.getCode(), errorJoiner.toString());
			}
		} catch (Exception e) {
			throw e;
		}finally{
			executor = null;
			executorService = null;
		}
	}

	/**
	 * Resumes the instance that owns a task. It fails on a missing task, on an instance already
	 * running, and on a missing engine instance id.
	 */
	@Override
	public void recoverProcInstInner(String taskId) {
		BpmTaskPo task = bpmTaskRepository.get(taskId);
		if(BeanUtils.isEmpty(task)){
			throw new BaseException(StateEnum.ERROR_BPMN_INSTANCE_RECOVERY_FAILED.getCode(),
					StateEnum.ERROR_BPMN_INSTANCE_RECOVERY_FAILED.getText());
		}
		String procInstId = task.getProcInstId(); //流程实例ID
		BpmInstPo instPo = bpmInstRepository.get(procInstId);
		// An instance already running is rejected with the task subject in the message. A missing
		// instance record does not stop the resume.
		if(BeanUtils.isNotEmpty(instPo) && ProcInstStatus.STATUS_RUNNING.getKey().equals(instPo.getStatus())){
			//重复激活实例
			throw new BaseException(StateEnum.ERROR_BPMN_INSTANCE_RECOVERY_FAILED_SECOND.getCode(),
					String.format(StateEnum.ERROR_BPMN_INSTANCE_RECOVERY_FAILED_SECOND.getText(), task.getSubject()),
					task.getSubject());
		}

		String bpmnInstId = task.getBpmnInstId();
		if (StringUtil.isEmpty(bpmnInstId)) {
			throw new BaseException(StateEnum.ERROR_BPMN_INST_ID.getCode(), StateEnum.ERROR_BPMN_INST_ID.getText());
		}

		// Any failure is replaced by a fixed RECOVERY_FAILED_FIN error. The caught exception's
		// message is not kept in it.
		try{
			recoverProcInst(taskId,bpmnInstId);
		}catch(Exception e){
			//激活实例异常
			throw new BaseException(StateEnum.ERROR_BPMN_INSTANCE_RECOVERY_FAILED_FIN.getCode(),
					StateEnum.ERROR_BPMN_INSTANCE_RECOVERY_FAILED_FIN.getText());
		}
	}

	/**
	 * Looks only at the runtime instance record. An ended instance that exists only in history is
	 * reported as not existing.
	 */
	@Override
	public boolean isSuspendByInst(String processInstId) {

		if (StringUtil.isEmpty(processInstId)) {
			throw new BaseException(StateEnum.ERROR_BPMN_INST_ID.getCode(), StateEnum.ERROR_BPMN_INST_ID.getText());
		}

		BpmInstPo inst = bpmInstRepository.get(processInstId);
		if (BeanUtils.isEmpty(inst)) {
			throw new BaseException(StateEnum.ERROR_BPMN_INSTANCE_NOT_EXIST.getCode(),
					StateEnum.ERROR_BPMN_INSTANCE_NOT_EXIST.getText());
		}

		return ProcInstStatus.STATUS_SUSPEND.getKey().equals(inst.getStatus());
	}

	/**
	 * Ends an instance directly. It marks the end fields, deletes the pending tasks, archives and
	 * then deletes the approvals, archives and then deletes the instance record, and finally ends
	 * the engine instance.
	 */
	public boolean endProcInst(String processInstId) {
		if (StringUtil.isEmpty(processInstId)) {
			throw new BaseException(StateEnum.ERROR_BPMN_INST_ID.getCode(), StateEnum.ERROR_BPMN_INST_ID.getText());
		}
		BpmInstPo inst = bpmInstRepository.get(processInstId);
		if (BeanUtils.isEmpty(inst)) {
			throw new BaseException(StateEnum.ERROR_BPMN_INSTANCE_NOT_EXIST.getCode(),
					StateEnum.ERROR_BPMN_INSTANCE_NOT_EXIST.getText());
		}

		inst.setStatus(ProcInstStatus.STATUS_END.getKey());
		// Duration is measured from the stored create time up to now. A null create time throws at
		// this point.
		inst.setDuration(getDuration(inst.getCreateTime()));
		inst.setResultType("ebdProcess");
		inst.setEndTime(new Date());
		List<BpmTaskPo> tasks = bpmTaskRepository.findByInstId(processInstId);
		// 删除待办任务
		bpmTask.delByRelateTaskId(tasks);

		// createHistory and delete below receive only the id, not inst. The end fields set above
		// reach storage only through this update, which runs before them.
		this.bpmInst.update(inst);
		// 归档流程审批信息
		bpmApprove.archiveHistory(processInstId);
		// 删除审批信息
		bpmApprove.delByInstId(processInstId);
		// 归档流程实例
		bpmInst.createHistory(processInstId);
		// 删除[bpm_inst]流程实例
		bpmInst.delete(processInstId);

		// 结束bpmn流程实例，此处使用bpmn流程ID；
		this.natProInstService.endProcInst(inst.getBpmnInstId());
		return true;
	}

	/**
	 * Subtracts the creation time in epoch milliseconds from SystemClock.now(). Example: created
	 * at 1,000,000 with now at 1,090,000 gives 90,000.
	 */
	private Long getDuration(Date createTime) {
		return SystemClock.now() - createTime.getTime();
	}

	/**
	 * Returns whatever the repository finds for the id, which may be null. History is not checked.
	 */
	@Override
	public IBpmProcInst getProcInst(String processInstId) {
		if (StringUtil.isEmpty(processInstId)) {
			throw new BaseException(StateEnum.ERROR_BPMN_INST_ID.getCode(), StateEnum.ERROR_BPMN_INST_ID.getText());
		}
		return bpmInstRepository.get(processInstId);
	}

	/**
	 * Looks up the runtime record by engine instance id first, then falls back to history. If
	 * neither exists, the result is null.
	 */
	@Override
	public IBpmProcInst getProcInstByBpmnInst(String bpmnInstId) {
		if (StringUtil.isEmpty(bpmnInstId)) {
			throw new BaseException(StateEnum.ERROR_BPMN_INST_ID.getCode(), StateEnum.ERROR_BPMN_INST_ID.getText());
		}
		BpmInstPo bpmInstPo = bpmInstRepository.getByInstId(bpmnInstId);
		if (BeanUtils.isEmpty(bpmInstPo)) {
			bpmInstPo = bpmInstRepository.getHistoryByInstId(bpmnInstId);
		}

		return bpmInstPo;
	}

	/**
	 * The id is passed on without checks, and the top-level lookup is left entirely to the
	 * repository.
	 */
	@Override
	public IBpmProcInst getTopBpmProcInst(String instId) {
		return bpmInstRepository.getTopBpmProcInst(instId);
	}

	/**
	 * Both the user id and a non-empty group list are required. Either one missing throws before
	 * the query runs.
	 */
	public List<IBpmProcInst> getByTaskUser(String userId, List<String> groupList) {
		if (StringUtil.isEmpty(userId)) {
			throw new BaseException(StateEnum.ILLEGAL_ACCOUNT_ID_EMPTY.getCode(),
					StateEnum.ILLEGAL_ACCOUNT_ID_EMPTY.getText());
		}
		if (BeanUtils.isEmpty(groupList)) {
			throw new BaseException(StateEnum.ILLEGAL_ACCOUNT_USER_GROUP_LIST_ID_EMPTY.getCode(),
					StateEnum.ILLEGAL_ACCOUNT_USER_GROUP_LIST_ID_EMPTY.getText());
		}
		List<BpmInstPo> rs = bpmInstRepository.findByUserIdGroupList(userId, groupList);
		return trans(rs);
	}

	/**
	 * Paged variant with the same checks. The page is passed straight to the repository.
	 */
	public List<IBpmProcInst> getByTaskUser(String userId, List<String> groupList, Page page) {
		if (StringUtil.isEmpty(userId)) {
			throw new BaseException(StateEnum.ILLEGAL_ACCOUNT_ID_EMPTY.getCode(),
					StateEnum.ILLEGAL_ACCOUNT_ID_EMPTY.getText());
		}
		if (BeanUtils.isEmpty(groupList)) {
			throw new BaseException(StateEnum.ILLEGAL_ACCOUNT_USER_GROUP_LIST_ID_EMPTY.getCode(),
					StateEnum.ILLEGAL_ACCOUNT_USER_GROUP_LIST_ID_EMPTY.getText());
		}
		List<BpmInstPo> rs = bpmInstRepository.queryByUserIdGroupList(userId, groupList, page);
		return trans(rs);
	}

	/**
	 * Filtered variant with the same checks.
	 */
	public List<IBpmProcInst> getByTaskUser(String userId, List<String> groupList, QueryFilter queryFilter) {
		if (StringUtil.isEmpty(userId)) {
			throw new BaseException(StateEnum.ILLEGAL_ACCOUNT_ID_EMPTY.getCode(),
					StateEnum.ILLEGAL_ACCOUNT_ID_EMPTY.getText());
		}
		if (BeanUtils.isEmpty(groupList)) {
			throw new BaseException(StateEnum.ILLEGAL_ACCOUNT_USER_GROUP_LIST_ID_EMPTY.getCode(),
					StateEnum.ILLEGAL_ACCOUNT_USER_GROUP_LIST_ID_EMPTY.getText());
		}
		List<BpmInstPo> rs = bpmInstRepository.queryByUserIdGroupList(userId, groupList, queryFilter);
		return trans(rs);
	}

	/**
	 * Rejects an empty key and then removes the test instances of that definition through the
	 * domain object.
	 */
	public void delTestInstByDefKey(String defKey) {
		if (StringUtil.isEmpty(defKey)) {
			throw new BaseException(StateEnum.ERROR_BPMN_DEFINITION_KEY_EMPTY.getCode(),
					StateEnum.ERROR_BPMN_DEFINITION_KEY_EMPTY.getText());
		}

		bpmInst.removeTestInstByDefKey(defKey);
	}

	/**
	 * Revokes the user's first revokable task in the instance and notifies that task's assignees
	 * of the cause. If nothing is revokable, it returns a failure message that carries the
	 * instance id.
	 */
	public ResultMessage revokeInst(String instanceId, String informType, String cause, String curUser) {
		if (StringUtil.isEmpty(instanceId)) {
			throw new BaseException(StateEnum.ERROR_BPMN_INST_ID.getCode(), StateEnum.ERROR_BPMN_INST_ID.getText());
		}
		// 用户在该实例可撤回的任务：撤回其后待处理的任务
		DefaultQueryFilter filter = new DefaultQueryFilter();
		// The filter limits the revokable query to this instance. The query runs for curUser.
		filter.addFilterWithRealValue("PROC_INST_ID_", instanceId, instanceId, QueryOP.EQUAL);
		List<BpmTaskRevokablePo> revokables = bpmInstRepository.queryRevokeInsts(curUser, filter, true);
		if (BeanUtils.isEmpty(revokables)) {
			return ResultMessage.fail(StateEnum.ERROR_BPMN_REJECT_TASK.getText(), instanceId);
		}
		IbpsTaskFinishCmd cmd = new IbpsTaskFinishCmd();
		cmd.setInstId(instanceId);
		// Only the first revokable entry is used, even if the query returns more than one.
		cmd.setTaskId(revokables.get(0).getTaskId());
		cmd.setActionName(ActionType.REVOKE.getKey());
		cmd.setCurUser(curUser);
		cmd.setApprovalOpinion(cause);
		// The receivers are taken from this task record before the finish call runs.
		BpmTaskPo task = bpmTaskRepository.getTaskId(cmd.getTaskId());
		List<String> receivers = new ArrayList<String>();
		for (BpmIdentity user : task.getIdentityList()) {
			receivers.add(user.getId());
		}
		// The finish is run through the BpmTaskActionService bean with the REVOKE action and the
		// cause as the approval opinion.
		AppUtil.getBean(BpmTaskActionService.class).finishTaskInner(cmd, cmd.getTaskId());
		// 按通知类型把撤回原因告知被撤回任务的执行人
		String subject = StringUtil.build("任务【", task.getSubject(), "】已撤回");
		// The same subject, cause, receivers and informType go to every channel. Each send call
		// receives informType along with the message.
		BpmSystemMgsUtil.send2JMS(subject, cause, receivers, informType);
		BpmSystemMgsUtil.send2SMS(subject, cause, receivers, informType);
		BpmSystemMgsUtil.send2Mail(subject, cause, receivers, informType);
		BpmSystemMgsUtil.send2Wechat(subject, cause, receivers, informType);
		BpmSystemMgsUtil.send2DingTalk(subject, cause, receivers, informType);
		return ResultMessage.success(ActionType.REVOKE.getValue());
	}

	/**
	 * Returns the nodes that have an approval with an auditor, each node once, ordered by its most
	 * recent approval. An instance with no approvals gives an immutable empty list.
	 */
	public List<IBpmNodeDefine> findApprovalNodes(String processInstId) {
		if (StringUtil.isEmpty(processInstId)) {
			throw new BaseException(StateEnum.ERROR_BPMN_INST_ID.getCode(), StateEnum.ERROR_BPMN_INST_ID.getText());
		}
		List<BpmApprovePo> approvals = bpmApproveRepository.getByInstId(processInstId);
		if (BeanUtils.isEmpty(approvals)) {
			return Collections.emptyList();
		}
		List<IBpmNodeDefine> result = new ArrayList<IBpmNodeDefine>();

		IBpmNodeDefine node = null;
		for (BpmApprovePo po : approvals) {
			if (StringUtil.isEmpty(po.getAuditor()))
				continue;

			// Approvals without an auditor, and nodes the reader cannot find, are skipped.
			node = bpmDefineReader.getNode(po.getProcDefId(), po.getTaskKey());
			if (BeanUtils.isEmpty(node))
				continue;

			// remove followed by add moves a node that is already present to the end, judged by
			// equals. Example: approvals on nodes A, B, A give [B, A].
			result.remove(node);
			result.add(node);
		}

		return result;
	}

	/**
	 * Looks in the runtime records first and then in history. It throws only when neither has an
	 * instance for the key.
	 */
	public IBpmProcInst getInfoByBizKey(String bizKey) {
		if (StringUtil.isEmpty(bizKey)) {
			throw new BaseException(StateEnum.ERROR_BPMN_BUSINESS_PRIMARY_KEY_EMPTY.getCode(),
					StateEnum.ERROR_BPMN_BUSINESS_PRIMARY_KEY_EMPTY.getText());
		}
		IBpmProcInst inst = bpmInstRepository.getInfoByBizKey(bizKey);
		if (BeanUtils.isEmpty(inst)) {
			inst = bpmInstRepository.getHistoryByBizKey(bizKey);
			if (BeanUtils.isEmpty(inst)) {
				throw new BaseException(StateEnum.ERROR_BPMN_INSTANCE_DATA_EMPTY_PLEASE_CONFIRM.getCode(),
						StateEnum.ERROR_BPMN_INSTANCE_DATA_EMPTY_PLEASE_CONFIRM.getText());

			}
		}
		return inst;
	}

	/**
	 * Both keys are passed on unchecked. The result may be null.
	 */
	public IBpmProcInst getByDefKeyBizKey(String defKey, String bizKey) {
		return bpmInstRepository.getByDefKeyBizKey(defKey, bizKey);
	}

	/**
	 * 当前用户的草稿流程实例
	 * @param userId
	 * @param queryFilter
	 * @return
	 */
	public String queryDrafts(String userId, QueryFilter queryFilter) {
		// Returns the draft records as a JSON string instead of as objects.
		List<BpmInstPo> list = bpmInstRepository.queryDrafts(userId, queryFilter);
		return JacksonUtil.toJsonString(list);
	}

	/**
	 * Completed instances come from the history repository, unlike the request and handled queries
	 * below.
	 */
	public String queryCompleted(String userId, QueryFilter queryFilter) {
		List<BpmInstHisPo> list = bpmInstHisRepository.queryCompleted( userId, queryFilter);
		return JacksonUtil.toJsonString(list);
	}

	/**
	 * Requested instances are read from the runtime repository and returned as JSON.
	 */
	public String queryRequest(String userId, QueryFilter queryFilter) {
		List<BpmInstPo> list = bpmInstRepository.queryRequest(userId, queryFilter);
		return JacksonUtil.toJsonString(list);
	}

	/**
	 * Handled instances are read from the runtime repository and returned as JSON.
	 */
	public String queryHandled(String userId, QueryFilter queryFilter) {
		List<BpmInstPo> list = bpmInstRepository.queryHandled(userId, queryFilter);
		return JacksonUtil.toJsonString(list);
	}

	/**
	 * Ended instances the user handled are read from the history repository and returned as JSON.
	 */
	public String queryEndHandled(String userId, QueryFilter queryFilter) {
		List<BpmInstHisPo> list = bpmInstHisRepository.queryEndHandled(userId, queryFilter);
		return JacksonUtil.toJsonString(list);
	}

}
