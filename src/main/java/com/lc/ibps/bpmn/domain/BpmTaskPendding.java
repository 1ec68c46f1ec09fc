/*
 * Keeps the pending-task table in step with the running tasks, on top of the generic
 * AbstractDomain persistence. syncTaskPendding first runs a statement that deletes rows of
 * finished tasks, then reads the current rows from BpmTaskPenddingRepository and passes them to
 * the inherited createBatch. The three-argument createBatch splits a list into pages and runs one
 * BpmTaskPenddingRunner per page on a thread pool, and collects the failures into one exception.
 * The other public methods delete or retag rows through named update statements, and each one does
 * nothing when its id input is empty.
 */
package com.lc.ibps.bpmn.domain;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.api.base.entity.ContextBaseModelVo;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.exception.NotRequiredI18nException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.executor.MultiTaskExecutor;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.utils.PageUtils;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.bpmn.func.BpmFunctionCleaner;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskPenddingDao;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskPenddingQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPenddingPo;
import com.lc.ibps.bpmn.repository.BpmTaskPenddingRepository;
import com.lc.ibps.bpmn.runner.BpmTaskPenddingRunner;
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
 * 待办数据信息
 */
@Service
public class BpmTaskPendding extends AbstractDomain<String, BpmTaskPenddingPo> {
	private final static Logger logger = LoggerFactory.getLogger(BpmTaskPendding.class);
	
	private static final long serialVersionUID = -6670092205201429082L;
	
	/**
	 * Handed to the base class through getInternalDao and getInternalQueryDao; nothing else in
	 * this class reads them directly.
	 */
	private BpmTaskPenddingDao bpmTaskPenddingDao;
	private BpmTaskPenddingQueryDao bpmTaskPenddingQueryDao;
	
	
	/**
	 * Used only by insertTaskPendding, to read the rows that should be in the table right now.
	 */
	private BpmTaskPenddingRepository bpmTaskPenddingRepository;
	
	@Autowired
	public void setBpmTaskPenddingDao(BpmTaskPenddingDao bpmTaskPenddingDao) {
		this.bpmTaskPenddingDao = bpmTaskPenddingDao;
	}
	@Autowired
	public void setBpmTaskPenddingQueryDao(BpmTaskPenddingQueryDao bpmTaskPenddingQueryDao) {
		this.bpmTaskPenddingQueryDao = bpmTaskPenddingQueryDao;
	}
	
	@Autowired
	public void setBpmTaskPenddingRepository(BpmTaskPenddingRepository bpmTaskPenddingRepository) {
		this.bpmTaskPenddingRepository = bpmTaskPenddingRepository;
	}
	@Override
	protected void init () {
	}

	@Override
	public Class<BpmTaskPenddingPo> getPoClass () {
	    return BpmTaskPenddingPo.class;
	}

	@Override
	protected IDao<String, BpmTaskPenddingPo> getInternalDao() {
		return bpmTaskPenddingDao;
	}

	@Override
	protected IQueryDao<String, BpmTaskPenddingPo> getInternalQueryDao() {
		return bpmTaskPenddingQueryDao;
	}
	@Override
	public String getInternalCacheName() {
		// The reminder and revokable domain classes in this package return the same cache name.
		return "ibps.bpm.running";
	}
	/**
	 * 根据任务ids删除数据
	 * @param ids
	 */
	public void removeByTaskId(String... ids) {
		// A null or empty array returns here, so the named statement never runs with an empty
		// list.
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
		// Only taskIds is checked; a null typeId is passed on to the statement unchanged.
		update("updateTypeIdByTaskId", null, b().a("typeId", typeId).a("list", taskIds).p());
	}
	public void removeByProcDefId(String... defId) {
		if (BeanUtils.isEmpty(defId)) {
			return;
		}
		update("removeByProcDefId", null, b().a("list", defId).p());
	}
	/**
	 * 同步待办数据
	 */
	public void syncTaskPendding(){
		// 先删除已经结束的任务待办数据
		removeOverTask();
		// 然后把运行中的任务待办数据添加到待办表
		insertTaskPendding();
	}
	/**
	 * 删除已经结束任务的待办数据
	 */
	public void removeOverTask(){
		if(logger.isDebugEnabled()){
			logger.debug("Starting to remove over task pendding datas.");
		}
		// The statement takes no parameters, so it is the same work on every call.
		update("removeOverTask", null, null);
		if(logger.isDebugEnabled()){
			logger.debug("Finish of remove over task pendding datas.");
		}
	}
	/**
	 * 把运行中的任务待办数据添加到待办表
	 */
	public void insertTaskPendding(){
		try {
			// The skip-cache flag is set before the read and cleared in the finally block, so a
			// failed read or insert still leaves the repository without it.
			bpmTaskPenddingRepository.setSkipCache();			
			List<BpmTaskPenddingPo> poList = bpmTaskPenddingRepository.findTaskPendding();
			if(logger.isDebugEnabled()){
				logger.debug("Starting to update task pendding datas.");
			}
			// Calls the inherited one-argument createBatch.
			this.createBatch(poList);
		}catch (Exception e) {
			// Every failure, checked or not, reaches the caller as a BaseException wrapping the
			// cause.
			throw new BaseException(e);
		} finally{			
			bpmTaskPenddingRepository.removeSkipCache();
			if(logger.isDebugEnabled()){
				logger.debug("Finish of update task pendding datas.");
			}
		}
	}
	
	/**
	 * 多线程分批创建数据
	 * @param batchCount
	 * @param poList
	 * @param dataSize
	 */
	protected void createBatch(int batchCount, List<BpmTaskPenddingPo> poList, int dataSize) {
		// An empty or null list returns before any thread pool or executor is made.
		if (BeanUtils.isEmpty(poList)) {
			return;
		}
		MultiTaskExecutor executor = null;
		ExecutorService executorService = null;
		try {
			StringJoiner errorJoiner = new StringJoiner(",");
			// 获取批处理线程池
			String name = "pendding-bpmn";
			// The pool is sized from dataSize; batchCount only affects how poList is paged.
			executorService = MultiTaskExcutorUtil.getDefaultExcutorService(dataSize);
			executor = new MultiTaskExecutor(name, executorService);
			
			// The caller's context is read once, on this thread, and the same object is given to
			// every runner.
			ContextBaseModelVo contextVo = ContextUtil.getContextVo();
			
			int index = 0;
			// Each runner gets the whole page list together with its own index i, not just its own
			// page.
			List<List<BpmTaskPenddingPo>> batchList = PageUtils.getAllPageDatas(batchCount, poList);
			int size = batchList.size();
			for (int i = 0; i < size; i++) {
				// index and i rise together, so three pages give the tasks pendding-bpmn.0,
				// pendding-bpmn.1 and pendding-bpmn.2.
				executor.addTask(StringUtil.build(name, ".", index++), new BpmTaskPenddingRunner(this, contextVo, batchList, i), new BpmFunctionCleaner());
			}
			executor.start(); // 启动任务
			executor.waitForTasks(); // 等待运行完成
			// The map is read only after waitForTasks returns; each task name maps to its
			// exception, or to null on success.
			Map<String, Exception> results = executor.getResults();
			if (logger.isDebugEnabled()) {
				logger.debug("executor results => {}", results);
			}
			// Every failed task is logged, and its message is added to the joiner; two failures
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
				// This exception is caught by the catch block below, so the caller sees a
				// BaseException that wraps it.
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
