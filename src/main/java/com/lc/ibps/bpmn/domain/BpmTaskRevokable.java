/*
 * Keeps the table of revokable tasks in step with the process instances that can still be revoked,
 * on top of the generic AbstractDomain persistence. syncTaskRevokable first runs a statement that
 * deletes rows of finished tasks. It then asks BpmInstRepository for instances matching revokable
 * "0" and passes them to the inherited createBatch. The three-argument createBatch splits a list
 * into pages and runs one BpmTaskRevokableRunner per page on a thread pool, and turns any task
 * failures into one exception. The other public methods delete or retag rows through named update
 * statements, and each one does nothing when its id input is empty.
 */
package com.lc.ibps.bpmn.domain;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.api.base.entity.ContextBaseModelVo;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.exception.NotRequiredI18nException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.db.model.DefaultQueryFilter;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.executor.MultiTaskExecutor;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.utils.PageUtils;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.bpmn.func.BpmFunctionCleaner;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskRevokableDao;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskRevokableQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskRevokablePo;
import com.lc.ibps.bpmn.repository.BpmInstRepository;
import com.lc.ibps.bpmn.runner.BpmTaskRevokableRunner;
import com.lc.ibps.bpmn.utils.MultiTaskExcutorUtil;

import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.concurrent.ExecutorService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 可撤销任务数据信息
 */
@Service
public class BpmTaskRevokable extends AbstractDomain<String, BpmTaskRevokablePo> {
	private final static Logger logger = LoggerFactory.getLogger(BpmTaskRevokable.class);
	
	private static final long serialVersionUID = -6670092205201429082L;
	
	/**
	 * Handed to the base class through getInternalDao and getInternalQueryDao.
	 */
	private BpmTaskRevokableDao bpmTaskRevokableDao;
	private BpmTaskRevokableQueryDao bpmTaskRevokableQueryDao;
	/**
	 * Used only by insertTaskRevokable, both for the instance query and for the skip-cache flag
	 * around it.
	 */
	private BpmInstRepository bpmInstRepository;
	
	@Autowired
	public void setBpmTaskRevokableDao(BpmTaskRevokableDao bpmTaskRevokableDao) {
		this.bpmTaskRevokableDao = bpmTaskRevokableDao;
	}
	@Autowired
	public void setBpmTaskRevokableQueryDao(BpmTaskRevokableQueryDao bpmTaskRevokableQueryDao) {
		this.bpmTaskRevokableQueryDao = bpmTaskRevokableQueryDao;
	}
	@Autowired
	public void setBpmInstRepository(BpmInstRepository bpmInstRepository) {
		this.bpmInstRepository = bpmInstRepository;
	}
	@Override
	protected void init () {
	}

	@Override
	public Class<BpmTaskRevokablePo> getPoClass () {
	    return BpmTaskRevokablePo.class;
	}

	@Override
	protected IDao<String, BpmTaskRevokablePo> getInternalDao() {
		return bpmTaskRevokableDao;
	}

	@Override
	protected IQueryDao<String, BpmTaskRevokablePo> getInternalQueryDao() {
		return bpmTaskRevokableQueryDao;
	}
	@Override
	public String getInternalCacheName() {
		// The same cache name as the pending and reminder domain classes in this package.
		return "ibps.bpm.running";
	}
	/**
	 * 根据任务ids删除数据
	 * @param ids
	 */
	public void removeByTaskId(String... ids) {
		// A null or empty array returns here, so removeByTaskId never runs with an empty list.
		if (BeanUtils.isEmpty(ids)) {
			return;
		}
		update("removeByTaskId", null, b().a("list", ids).p());
	}
	/**
	 * 更新任务类型id
	 * @param typeId
	 * @param taskIds
	 */
	public void updateTypeIdByTaskId(String typeId, List<String> taskIds) {
		if (BeanUtils.isEmpty(taskIds)) {
			return;
		}
		// Only taskIds is checked; a null typeId is passed on to the statement.
		update("updateTypeIdByTaskId", null, b().a("typeId", typeId).a("list", taskIds).p());
	}
	public void removeByProcDefId(String... defId) {
		if (BeanUtils.isEmpty(defId)) {
			return;
		}
		// Removes rows for every definition id given; an empty or null array was already turned
		// away above.
		update("removeByProcDefId", null, b().a("list", defId).p());
	}
	/**
	 * 同步可撤销任务数据
	 */
	public void syncTaskRevokable(){
		// 先删除已经结束任务的可撤销数据
		removeOverTask();
		// 然后把可撤销的流程实例数据添加到可撤销表
		insertTaskRevokable();
	}
	/**
	 * 删除已经结束任务的可撤销数据
	 */
	public void removeOverTask(){
		if(logger.isDebugEnabled()){
			logger.debug("Starting to remove over task revokable datas.");
		}
		// Runs without parameters, so each call does the same cleanup.
		update("removeOverTask", null, null);
		if(logger.isDebugEnabled()){
			logger.debug("Finish of remove over task revokable datas.");
		}
	}
	/**
	 * 把可撤销的流程实例数据添加到可撤销表
	 */
	public void insertTaskRevokable(){
		try {
			// The flag is set before the query and cleared in the finally block, so it is removed
			// even when the query or the batch insert throws.
			bpmInstRepository.setSkipCache();		
			DefaultQueryFilter defaultQueryFilter = new DefaultQueryFilter();
			// The query is limited by the revokable parameter set to "0"; the first argument of
			// queryRevokeInsts is left null.
			defaultQueryFilter.addParamsFilter("revokable", "0");
			List<BpmTaskRevokablePo> poList = bpmInstRepository.queryRevokeInsts(null, defaultQueryFilter, true);		
			if(logger.isDebugEnabled()){
				logger.debug("Starting to update task revokable datas.");
			}
			// Calls the inherited one-argument createBatch.
			this.createBatch(poList);
		}catch (Exception e) {
			// Every failure, checked or not, reaches the caller as a BaseException wrapping the
			// cause.
			throw new BaseException(e);
		} finally{			
			bpmInstRepository.removeSkipCache();
			if(logger.isDebugEnabled()){
				logger.debug("Finish of update task revokable datas.");
			}
		}
	}
	
	/**
	 * 多线程分批创建数据
	 * @param batchCount
	 * @param poList
	 * @param dataSize
	 */
	protected void createBatch(int batchCount, List<BpmTaskRevokablePo> poList, int dataSize) {
		// An empty or null list returns before any thread pool is made.
		if (BeanUtils.isEmpty(poList)) {
			return;
		}
		MultiTaskExecutor executor = null;
		ExecutorService executorService = null;
		try {
			StringJoiner errorJoiner = new StringJoiner(",");
			// 获取批处理线程池
			String name = "revokable-bpmn";
			// The pool is sized from dataSize, while batchCount controls how poList is split into
			// pages.
			executorService = MultiTaskExcutorUtil.getDefaultExcutorService(dataSize);
			executor = new MultiTaskExecutor(name, executorService);
			
			// The caller's context is read once, on the calling thread, and the same object goes
			// to every runner.
			ContextBaseModelVo contextVo = ContextUtil.getContextVo();
			
			int index = 0;
			// Each runner gets the full page list and its own page index i, not a copy of one
			// page.
			List<List<BpmTaskRevokablePo>> batchList = PageUtils.getAllPageDatas(batchCount, poList);
			int size = batchList.size();
			for (int i = 0; i < size; i++) {
				// index and i rise together, so two pages give the tasks revokable-bpmn.0 and
				// revokable-bpmn.1.
				executor.addTask(StringUtil.build(name, ".", index++), new BpmTaskRevokableRunner(this, contextVo, batchList, i), new BpmFunctionCleaner());
			}
			executor.start(); // 启动任务
			executor.waitForTasks(); // 等待运行完成
			// Read only after waitForTasks returns; each task name maps to its exception, or to
			// null on success.
			Map<String, Exception> results = executor.getResults();
			if (logger.isDebugEnabled()) {
				logger.debug("executor results => {}", results);
			}
			// Each failure is logged in full, and its message is added to the joiner; failures
			// with messages a and b give "a,b".
			results.forEach((k, v) -> {
				if (null != v) {
					if (logger.isErrorEnabled()) {
						logger.error("{}", v.getMessage(), v);
					}
					errorJoiner.add(v.getMessage());
				}
			});
			if (errorJoiner.length() > 0) {
				// This exception is caught by the catch block below, so the caller sees it wrapped
				// in a BaseException.
				throw new NotRequiredI18nException(StateEnum.ERROR_BPMN_TASK_CREATE_BATCH.getCode(), errorJoiner.toString());
			}
		} catch (Exception e) {
			throw new BaseException(e);
		} finally {
			executorService = null;
			executor = null;
		}
	}

}
