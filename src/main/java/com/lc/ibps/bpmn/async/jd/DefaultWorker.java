/*
 * Adapts BpmAsyncUtil.exec to the Async library's worker contract. The constructor captures the
 * tenant token service, repositories, process and task services, a delete flag and a retry limit.
 * action casts the worker's input to a list of BpmExecErrPo and hands it, with every captured
 * value, to that single static call. Both action and defaultValue return null, so downstream
 * wrappers receive no data from this worker, and its work happens inside exec.
 */
package com.lc.ibps.bpmn.async.jd;

import com.jd.platform.async.callback.IWorker;
import com.jd.platform.async.wrapper.WorkerWrapper;
import com.lc.ibps.base.saas.token.ITenantTokenService;
import com.lc.ibps.bpmn.api.service.BpmProcInstService;
import com.lc.ibps.bpmn.api.service.BpmTaskActionService;
import com.lc.ibps.bpmn.persistence.entity.BpmExecErrPo;
import com.lc.ibps.bpmn.repository.BpmExecErrRepository;
import com.lc.ibps.bpmn.repository.BpmExecParamsRepository;
import com.lc.ibps.bpmn.repository.BpmInstRepository;
import com.lc.ibps.bpmn.repository.BpmTaskRepository;
import com.lc.ibps.bpmn.utils.BpmAsyncUtil;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 队列worker，拿到上线文后做一些事
 *
 */
public class DefaultWorker<T, R> implements IWorker<DefaultEntity<T, R>, R>, Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * 支持多租户
	 */
	private ITenantTokenService tokenService;
	
	/**
	 * 异常执行仓库方法
	 */
	private BpmExecErrRepository bpmExecErrRepository;
	
	/**
	 * 工作流参数仓库方法
	 */
    private BpmExecParamsRepository bpmExecParamsRepository;
	
	/**
	 * 流程实例服务
	 */
	private BpmProcInstService bpmProcInstService;
	
	/**
	 * 任务action执行
	 */
	private BpmTaskActionService bpmTaskActionService;
	
	/**
	 * 流程实例仓库
	 */
	private BpmInstRepository bpmInstRepository;
	
	/**
	 * 流程任务仓库
	 */
	private BpmTaskRepository bpmTaskRepository;
	
	/**
	 * 异常集合，删除表数据，传递给下一个执行
	 */
	private boolean delete;
	
	/**
	 * 最大重试次数
	 */
	private int maxRepeatTimes;
	
	/**
	 * All nine arguments are kept as given and forwarded unchanged on every action call; none is
	 * null-checked here.
	 */
	public DefaultWorker(ITenantTokenService tokenService, BpmExecErrRepository bpmExecErrRepository, BpmExecParamsRepository bpmExecParamsRepository, BpmProcInstService bpmProcInstService,
			BpmTaskActionService bpmTaskActionService, BpmInstRepository bpmInstRepository, BpmTaskRepository bpmTaskRepository, boolean delete, int maxRepeatTimes) {
		super();
		this.tokenService = tokenService;
		this.bpmExecErrRepository = bpmExecErrRepository;
		this.bpmExecParamsRepository = bpmExecParamsRepository;
		this.bpmProcInstService = bpmProcInstService;
		this.bpmTaskActionService = bpmTaskActionService;
		this.bpmInstRepository = bpmInstRepository;
		this.bpmTaskRepository = bpmTaskRepository;
		this.delete = delete;
		this.maxRepeatTimes = maxRepeatTimes;
	}


	@Override
	public R action(DefaultEntity<T, R> input, Map<String, WorkerWrapper> workerWrappers) {
	    // The cast is unchecked: a non-List input fails here with ClassCastException, while a List
	    // holding other element types fails only where those elements are used.
	    final List<BpmExecErrPo> entities = (List<BpmExecErrPo>)input.getInput();
		// delete and maxRepeatTimes go through exactly as set for this worker instance.
		BpmAsyncUtil.exec(tokenService, bpmExecErrRepository, bpmExecParamsRepository, bpmProcInstService, bpmTaskActionService, bpmInstRepository, bpmTaskRepository, entities, delete, maxRepeatTimes);
        return null;
	}

	/**
	 * 只有当前此worker出现异常时（执行action时抛出的异常），才会进入到此方法，只有action出现异常后，后续的worker才不会继续执行
	 * 如果想在出现异常后，记录日志，那么在此设置默认值
	 *
	 * 比如出现异常了，设置默认值 "-1"
	 */
	@Override
	public R defaultValue() {
		// Null is also the value used after a failed action, the same as action's own return.
		return null;
	}

}
